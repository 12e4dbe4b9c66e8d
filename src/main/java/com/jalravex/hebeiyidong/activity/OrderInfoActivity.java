/*
 * Shows one order's status, number, time, consignee, address, product, quantity and total.
 * onCreate reads the order number, order id and type from the intent, binds the views, then passes
 * the type to startFindOrder. The base class then calls isThisOrder on each listed entry and
 * showOrder on the match. The status label comes from the requested type, not from a field of the
 * found order.
 */
package com.jalravex.hebeiyidong.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.WeiApplication;

import org.json.JSONObject;

/**
 * 订单详情。调用方只给订单号（orderNo）、订单id（orderid，支付和推送时为 0）和订单类型（order_type），
 * 所以按类型一页页取订单列表找这张订单（OrderFindActivity），找到再显示。
 */
public class OrderInfoActivity extends OrderFindActivity implements View.OnClickListener {

	private Context mContext = null;

	/**
	 * Compared with each entry's id field only when no order number was given; defaults to 0.
	 */
	private int orderid = 0;
	/**
	 * Chooses both which list is searched and which status label is shown.
	 */
	private int order_type = 1;
	/**
	 * When non-empty, matching is by order number and orderid is ignored.
	 */
	private String orderNo = null;

	private LinearLayout ll_order_info;
	private TextView tv_no_order;
	private TextView tv_order_status;
	private TextView tv_order_no;
	private TextView tv_order_time;
	private TextView tv_consignee;
	private TextView tv_address;
	private ImageView iv_product;
	private TextView tv_product;
	private TextView tv_quantity;
	private TextView tv_total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		mContext = this;
		orderid = getIntent().getIntExtra("orderid", 0);
		order_type = getIntent().getIntExtra("order_type", 1);
		orderNo = getIntent().getStringExtra("orderNo");
		initView();
		// Must come after initView, because showOrder and the base class write into the views
		// looked up there.
		startFindOrder(order_type);
	}

	private void initView() {
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.n_top_order_info));
		FontManager.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");

		ll_order_info = (LinearLayout) findViewById(R.id.ll_order_info);
		tv_no_order = (TextView) findViewById(R.id.tv_no_order);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_consignee = (TextView) findViewById(R.id.tv_consignee);
		tv_address = (TextView) findViewById(R.id.tv_address);
		iv_product = (ImageView) findViewById(R.id.iv_product);
		tv_product = (TextView) findViewById(R.id.tv_product);
		tv_quantity = (TextView) findViewById(R.id.tv_quantity);
		tv_total = (TextView) findViewById(R.id.tv_total);

		FontManager.setFont(tv_no_order, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_order_status, this, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_order_no, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_order_time, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_consignee, this, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_address, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_product, this, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_quantity, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_total, this, "fonts/zhunyuan.ttf");
	}

	@Override
	boolean isThisOrder(JSONObject json) throws Exception {
		// Example: with orderNo "A1", only an entry whose orderNo is "A1" matches. With orderNo
		// null or empty and orderid 0, the entry whose id is 0 matches. A missing key throws, and
		// the base handler ends the search.
		return TextUtils.isEmpty(orderNo) ? json.getInt("id") == orderid : orderNo.equals(json.getString("orderNo"));
	}

	@Override
	void showOrder(JSONObject json) throws Exception {
		// The label is taken from the requested order_type through getStatusName.
		tv_order_status.setText(getString(R.string.layout_activityorderinfo_status) + getStatusName(order_type));
		tv_order_no.setText(getString(R.string.layout_activityorderinfo_ordernumber) + json.getString("orderNo"));
		tv_order_time.setText(getString(R.string.layout_activityorderinfo_ordertime) + json.getString("addtime"));
		tv_consignee.setText(json.getString("consignee") + "  " + json.getString("phoneNumber"));
		tv_address.setText(getString(R.string.layout_activityorderinfo_address) + json.getString("deliveryAddress"));
		tv_product.setText(json.getString("product"));
		tv_quantity.setText(getString(R.string.layout_vieworderinfogoods_quantity) + json.getString("quantity"));
		// Shows productPrice exactly as the server sent it, after the total label and currency
		// unit.
		tv_total.setText(getString(R.string.order_info_total) + getString(R.string.common_money_unit)
				+ json.getString("productPrice"));
		// Loads the product image into iv_product through the application's shared image helper.
		WeiApplication.getInstance().showImagge(mContext, json.getString("productImage"), iv_product);
		// The details block becomes visible only after every field above has been read. A missing
		// field throws before this line and leaves the block hidden.
		ll_order_info.setVisibility(View.VISIBLE);
	}

	/** 订单类型对应的状态名 */
	private String getStatusName(int type) {
		// Types 2 to 5 each have their own label. Type 1 and any other value fall back to the
		// unpaid label; for example, type 7 shows as unpaid.
		switch (type) {
		case 2:
			return getString(R.string.order_info_status_payment);
		case 3:
			return getString(R.string.order_info_status_deliver);
		case 4:
			return getString(R.string.order_info_status_close);
		case 5:
			return getString(R.string.order_info_status_return);
		default:
			return getString(R.string.order_info_status_unpayment);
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
