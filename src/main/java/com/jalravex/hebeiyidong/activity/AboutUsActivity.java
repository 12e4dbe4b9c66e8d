/*
 * Shows an about screen with the installed version name and a button that starts an immediate
 * update check. onCreate sets up the title bar, then finds the views, then fills in the version
 * text. A single click listener handles both the check button and the back button. onDestroy hands
 * the activity and three of its views to VpAux before the superclass teardown runs.
 */
package com.jalravex.hebeiyidong.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.download.DownloadSharedPreferences;
import com.jalravex.hebeiyidong.util.GSApplication;
import com.jalravex.hebeiyidong.util.UpdateOperation;
import com.jalravex.hebeiyidong.util.VpAux;

public class AboutUsActivity extends FragmentActivity implements View.OnClickListener {

	private TextView check_view;
	private TextView version_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitleBar();
		initView();
		// initValue writes to version_view, so it must run after initView has looked that view up.
		initValue();
	}

	private void initTitleBar() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.set_menu_aboutus);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	private void initView() {
		check_view = (TextView) findViewById(R.id.check_view);
		version_view = (TextView) findViewById(R.id.about_version);
		check_view.setOnClickListener(this);
	}

	private void initValue() {
		// The version text is the localized prefix string followed directly by the version name,
		// with no separator added here.
		version_view.setText(this.getString(R.string.common_version)+GSApplication.getInstance().getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.check_view:{
				// Sets the usercheck flag to true in the download preferences before the check
				// starts, so the flag is already stored when checkUpdateNow runs.
				DownloadSharedPreferences.getInstance(this).putBooleanValue("usercheck", true);
				UpdateOperation updateOperation = new UpdateOperation(this);
				updateOperation.checkUpdateNow();
				break;
			}
			case R.id.ll_back:{
				onBackPressed();
				break;
			}

			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// This runs before super.onDestroy, while findViewById still returns this activity's
		// views.
		destoryImageBackGround();
		super.onDestroy();
	}
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.ll_about));
		VpAux.destroyView(findViewById(R.id.aboutapp_app_icon));
		VpAux.destroyView(findViewById(R.id.check_view));
	}
}
