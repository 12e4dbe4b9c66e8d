/*
 * Keeps orderType, the selected tab's type, in step with the tab colours and the single
 * OrderFragment. onCreate picks the starting type from the "selected" extra and hands it to the
 * fragment as an argument. onStart loads that type once if needed, and tab clicks call resumeView
 * on the same fragment rather than creating a new one.
 */
package com.jalravex.hebeiyidong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.util.FontManager;

/**
 * 我的订单：上面五个状态页签，下面是 OrderFragment。
 * 页签的订单类型（OrderFragment 的 "sort"）：1 待付款，2 待发货，3 待收货，4 交易完成，5 退货。
 * 银联支付由 OrderFragment 通过 getActivity() 发起，结果（requestCode 10）在这里转给它。
 */
public class OrderActivity extends FragmentActivity implements View.OnClickListener {

	/** 银联支付的 requestCode，与 ConfirmOrderActivity 相同 */
	private static final int RESULT_UNIPAY = 10;

	private OrderFragment orderFragment = null;

	private TextView[] tabs = null;

	/**
	 * Always from 1 to 5. tabs[orderType - 1] is the highlighted label.
	 */
	private int orderType = 1;

	/** 第一次显示时，非待付款的页签要由 resumeView 加载（OrderFragment 只自动加载待付款） */
	private boolean isFirstShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.order_activity_name));
		FontManager.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");

		tabs = new TextView[] { (TextView) findViewById(R.id.tv_order_not_paid),
				(TextView) findViewById(R.id.tv_order_paid), (TextView) findViewById(R.id.tv_order_ship),
				(TextView) findViewById(R.id.tv_order_close), (TextView) findViewById(R.id.tv_order_return) };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
			FontManager.setFont(tabs[i], this, "fonts/xiyuan.ttf");
		}

		// Without the extra, the default is rl_wait_paid, which getOrderType maps to 1.
		orderType = getOrderType(getIntent().getIntExtra("selected", R.id.rl_wait_paid));
		selectTab(orderType);

		// After recreation the FragmentManager has already restored the fragment into fl_order.
		// Looking it up avoids adding a second fragment on top.
		if (savedInstanceState != null) {
			orderFragment = (OrderFragment) getSupportFragmentManager().findFragmentById(R.id.fl_order);
		}
		if (orderFragment == null) {
			orderFragment = new OrderFragment();
			Bundle args = new Bundle();
			args.putInt("sort", orderType);
			orderFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.fl_order, orderFragment).commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// super.onStart 之后 OrderFragment 的界面已经建好
		if (isFirstShow) {
			isFirstShow = false;
			if (orderType != 1) {
				orderFragment.resumeView(orderType);
			}
		}
	}

	/** 我的页面传来的 R.id 对应的订单类型 */
	private int getOrderType(int selected) {
		// Any id not listed, including rl_wait_paid, falls through to type 1.
		if (selected == R.id.rl_wait_deliver) {
			return 2;
		} else if (selected == R.id.rl_wait_receive) {
			return 3;
		} else if (selected == R.id.rl_trade) {
			return 4;
		} else if (selected == R.id.rl_return) {
			return 5;
		}
		return 1;
	}

	private void selectTab(int type) {
		for (int i = 0; i < tabs.length; i++) {
			// Type 3 highlights tabs[2] (tv_order_ship). Every other label gets the default
			// colour.
			tabs[i].setTextColor(getResources().getColor(
					i == type - 1 ? R.color.top_background_red : R.color.default_text_content));
		}
	}

	private void changeTab(int type) {
		// Tapping the tab that is already selected does nothing, so the list is not reloaded.
		if (type != orderType) {
			orderType = type;
			selectTab(type);
			orderFragment.resumeView(type);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_order_not_paid:
			changeTab(1);
			break;
		case R.id.tv_order_paid:
			changeTab(2);
			break;
		case R.id.tv_order_ship:
			changeTab(3);
			break;
		case R.id.tv_order_close:
			changeTab(4);
			break;
		case R.id.tv_order_return:
			changeTab(5);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 银联支付结果："pay_result" 为 success、fail 或 cancel
		if (requestCode == RESULT_UNIPAY) {
			String result = null;
			// The payment screen may return no data or no extras. result then stays null and is
			// still passed to the fragment.
			if (data != null && data.getExtras() != null) {
				result = data.getExtras().getString("pay_result");
			}
			orderFragment.runUnionPayCallBack(result);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
