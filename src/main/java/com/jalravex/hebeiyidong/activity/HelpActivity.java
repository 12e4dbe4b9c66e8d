/*
 * Shows the help screen: it sets the title, shows a back button that finishes the activity, and on
 * destroy passes the activity to VpAux.destroyView and requests garbage collection before the
 * superclass teardown.
 */
package com.jalravex.hebeiyidong.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.util.VpAux;

/**
 * 帮助
 */
public class HelpActivity extends FragmentActivity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initTopBar();

	}
	@Override 
	protected void onDestroy() {
		destoryImageBackGround();
		System.gc();
		super.onDestroy();
	}
	private void destoryImageBackGround()
	{
		VpAux.destroyView(this);
	}
	/**
	 * 初始化顶部标题栏
	 */
	private void initTopBar() {
		((TextView)findViewById(R.id.tv_top_title)).setText(R.string.set_menu_help);			//标题
		LinearLayout ll_back = (LinearLayout)findViewById(R.id.ll_back);//返回键
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}
	/**
	 *设置各个按钮的事件
	 */
	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so it is the only id handled.
		switch(v.getId()){
		case R.id.ll_back:
			finish();
			break;
		}
	}
}
