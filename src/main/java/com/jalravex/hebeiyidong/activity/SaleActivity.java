/*
 * Shows a screen with a title bar, a back button, a rank line built from the ordernum extra, and a
 * MySalesFragment2 placed in fl_sale. The fragment is added once, found again after recreation,
 * and told it is visible the first time the activity starts.
 */
package com.jalravex.hebeiyidong.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.util.FontManager;

/**
 * 销售统计：上面是排名（extra "ordernum"，即销售数据里的 myorderrate），
 * 下面是 MySalesFragment2（每日统计，数据由它自己的 ShopperDailySaleStatisticList 取）。
 */
public class SaleActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set in onCreate, either newly added or looked up after recreation; onStart calls into it, so
	 * it must be set by then.
	 */
	private MySalesFragment2 salesFragment = null;

	/** MySalesFragment2 在变为可见（setUserVisibleHint）时才取数据，第一次显示时告诉它 */
	private boolean isFirstShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale);

		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.n_top_sales));
		FontManager.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");

		TextView tv_sale_rank = (TextView) findViewById(R.id.tv_sale_rank);
		String ordernum = getIntent().getStringExtra("ordernum");
		// The rank line is the begin text, the ordernum value, a percent sign and the end text; an
		// ordernum of 15 shows 15% between the two strings.
		tv_sale_rank.setText(getString(R.string.layout_activitysale_rankbegin) + ordernum + "%"
				+ getString(R.string.layout_activitysale_rankend));
		FontManager.setFont(tv_sale_rank, this, "fonts/xiyuan.ttf");

		if (savedInstanceState == null) {
			salesFragment = new MySalesFragment2();
			getSupportFragmentManager().beginTransaction().add(R.id.fl_sale, salesFragment).commit();
		} else {
			// After recreation the fragment manager has already restored the fragment, so it is
			// looked up here rather than added a second time.
			salesFragment = (MySalesFragment2) getSupportFragmentManager().findFragmentById(R.id.fl_sale);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// super.onStart 之后 MySalesFragment2 的界面已经建好
		if (isFirstShow) {
			isFirstShow = false;
			salesFragment.setUserVisibleHint(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}
}
