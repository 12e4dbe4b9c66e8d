/*
 * Shows one order's product, image and price and lets the user share the order's payment link.
 * onCreate reads the order number from the "orderid" extra and the type from "order_type", with a
 * default of 2, then starts the base class search. showOrder keeps the matched order in ORDER_INFO
 * and reveals the block. Tapping tv_share builds the share text from that stored order and opens
 * the OnekeyShare dialog. A callback here handles the dialog's copy-link and preview buttons.
 */
package com.jalravex.hebeiyidong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.demo.ShareContentCustomizeDemo;
import com.jalravex.hebeiyidong.onekeyshare.MySharePlatformView;
import com.jalravex.hebeiyidong.onekeyshare.OnekeyShare;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.WeiApplication;

import org.json.JSONObject;

/**
 * 订单分享（推送 status 2 打开）：extra "orderid" 是订单号，"order_type" 是订单类型。
 * 从该类型的订单列表里找到这张订单（OrderFindActivity），显示商品和金额，分享它的付款链接（payurl）。
 */
public class OrderShareActivity extends OrderFindActivity implements View.OnClickListener {

	private Context mContext = null;

	/**
	 * Holds the string from the "orderid" extra and is compared with each entry's orderNo.
	 */
	private String orderNo = null;
	private int order_type = 2;

	/** 找到的订单 */
	private JSONObject ORDER_INFO = null;

	private LinearLayout ll_order_share;
	private TextView tv_no_order;
	private ImageView iv_product;
	private TextView tv_product;
	private TextView tv_price;
	private TextView tv_hint;
	private TextView tv_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_share);
		mContext = this;
		// The extra named orderid carries the order number, not a numeric id.
		orderNo = getIntent().getStringExtra("orderid");
		order_type = getIntent().getIntExtra("order_type", 2);
		initView();
		startFindOrder(order_type);
	}

	private void initView() {
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.Activity_ordershare_share));
		FontManager.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");

		ll_order_share = (LinearLayout) findViewById(R.id.ll_order_share);
		tv_no_order = (TextView) findViewById(R.id.tv_no_order);
		iv_product = (ImageView) findViewById(R.id.iv_product);
		tv_product = (TextView) findViewById(R.id.tv_product);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_share.setOnClickListener(this);

		FontManager.setFont(tv_no_order, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_product, this, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_price, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_hint, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_share, this, "fonts/zhunyuan.ttf");
	}

	@Override
	boolean isThisOrder(JSONObject json) throws Exception {
		// A null orderNo never matches. The search then runs to the last, short page and shows
		// tv_no_order.
		return json.getString("orderNo").equals(orderNo);
	}

	@Override
	void showOrder(JSONObject json) throws Exception {
		// Stored before any view is filled; the share button does nothing until this is non-null.
		ORDER_INFO = json;
		tv_product.setText(json.getString("product"));
		tv_price.setText(getString(R.string.Activity_ordershare_price) + getString(R.string.common_money_unit)
				+ json.getString("productPrice"));
		WeiApplication.getInstance().showImagge(mContext, json.getString("productImage"), iv_product);
		ll_order_share.setVisibility(View.VISIBLE);
	}

	/** 分享订单付款链接，内容与订单列表里的分享一样 */
	private void shareOrder() {
		try {
			// Every field read here throws JSONException if the field is missing. The catch at the
			// end only logs it, so no dialog appears.
			final String consignee = ORDER_INFO.getString("consignee") + " " + ORDER_INFO.getString("addtime");
			// The message is built in this order: honorific, consignee and add time, purchase
			// text, product, price text, productPrice, count text, quantity, then the pay prompt.
			// Each part is either a string resource or an order field.
			final String info = getString(R.string.Order_honorific) + consignee + getString(R.string.Order_buy_info)
					+ ORDER_INFO.getString("product") + getString(R.string.Order_price)
					+ ORDER_INFO.getString("productPrice") + getString(R.string.Order_total_num)
					+ ORDER_INFO.getString("quantity") + getString(R.string.Order_click_pay);
			final String img = ORDER_INFO.getString("productImage");
			final String url = ORDER_INFO.getString("payurl");

			OnekeyShare oks = new OnekeyShare();
			oks.setShareDialogOnClickListener(new MySharePlatformView.ShareDialogOnClickListener() {
				@Override
				public void onClick(int itembtn) {
					// Button 5 copies the payment link and confirms with a toast. Button 6 opens
					// WebActivity with the link, image and message text. Any other button does
					// nothing here.
					switch (itembtn) {
					case 5:// 复制链接
						ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(url);
						Toast.makeText(mContext, getString(R.string.Order_copy_link_success), Toast.LENGTH_SHORT).show();
						break;
					case 6:// 预览
						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("img", img);
						intent.putExtra("info", info);
						startActivity(intent);
						break;
					default:
						break;
					}
				}
			});
			oks.setMyShopActvity(mContext);
			oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
			// The title and the share text both carry the full message. The text also has the link
			// appended directly after it.
			oks.setTitle(info);
			oks.setTitleUrl(url);
			oks.setText(info + url);
			// An empty image URL, or one ending in .gif, is replaced with a fixed fallback image
			// URL.
			if (!TextUtils.isEmpty(img) && !img.endsWith(".gif")) {
				oks.setImageUrl(img);
			} else {
				oks.setImageUrl("http://share.example/images/ic_launcher.png");
			}
			// The payment link is used as the title URL, the share URL and the site URL.
			oks.setUrl(url);
			oks.setPhone(ORDER_INFO.getString("phoneNumber"));
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl(url);
			oks.setComment(getString(R.string.MyShopActivity_share_des));
			oks.setSilent(false);
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
			oks.setQzoneHidden(false);
			oks.setWechatMovmentHidden(false);
			// These setters configure the order variant of the share dialog, including its title
			// and which extra buttons are shown.
			oks.setShareOrder(true);
			oks.setTvShareTitle(getString(R.string.Order_choose_type));
			oks.setBtnCopyInfoHidden(false);
			oks.setBtnPreHidden(false);
			oks.setBtnEditHidden(false);
			oks.setBtnDelHidden(false);
			oks.show(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_share:
			// Ignored until showOrder has stored a matched order.
			if (ORDER_INFO != null) {
				shareOrder();
			}
			break;
		default:
			break;
		}
	}
}
