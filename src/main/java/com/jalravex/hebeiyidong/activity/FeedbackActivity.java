/*
 * Shows the feedback screen: a title bar with a back button, and a contact block whose tap opens
 * the phone dialer with the service number taken from string resources. Clicks on the back button
 * and on the contact block both go through the one onClick switch by view id.
 */
package com.jalravex.hebeiyidong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.VpAux;

/**
 * 意见反馈：客服电话和微信
 */
public class FeedbackActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initTitleBar();
		findViewById(R.id.ll_feedback).setOnClickListener(this);
		FontManager.changeFonts((LinearLayout) findViewById(R.id.ll_info), this, "fonts/xiyuan.ttf");
	}

	private void initTitleBar() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.feedback_title);
		FontManager.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_feedback: {
			// 拨打客服电话
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.feedback_phone_num)));
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, while the activity is still alive.
		VpAux.destroyView(this);
		super.onDestroy();
	}
}
