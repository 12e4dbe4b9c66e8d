/*
 * Shows one product for browsing without an account. onCreate reads the "id" extra, turning a
 * missing one into an empty string, and starts GetProductByIdTask. On success, the handler parses
 * Data into a product object. handleGetProductInfo then fills the header fields, gift line and
 * image and keeps the object in mJsonObject. Tapping the praise area opens a dialog that offers to
 * go to LoginActivity and close this screen. The more button opens the product's Url in
 * WebActivity, but only after the product has loaded.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.GetProductByIdTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.VpAux;
import com.jalravex.hebeiyidong.util.WeiApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未登录时的商品详情（推送新品），只浏览不购买
 */
public class RoamGoodsDetailActivity extends FragmentActivity implements View.OnClickListener {
	private Context mContext = null;
	private String id = null;
	/**
	 * Set by handleGetProductInfo before any field is read; tv_getmore does nothing while this is
	 * null.
	 */
	private JSONObject mJsonObject = null;
	/**
	 * Non-null while the product request runs. It is cleared on a reply, on codes 0 and 123, and
	 * on a cancel.
	 */
	private GetProductByIdTask mGetProductByIdTask = null;

	private ImageView iv_goodinfo;
	private TextView tv_header_title, tv_header_price, tv_header_oldprice, tv_header_stock,
			tv_header_sold, tv_header_praisnum, tv_gift, tv_getmore;

	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message, including cancels and unknown codes.
			ProgressDialogOperate.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 0:
				// Codes 0 and 123 clear the task and show the timeout toast, leaving the screen
				// empty.
				case 123:
					mGetProductByIdTask = null;
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 155:
					stopAllTask();
					break;
				case 122: {
					mGetProductByIdTask = null;
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// Data 是商品对象或其文本
					handleGetProductInfo(new JSONObject(jsonObject.getString("Data")));
					break;
				}
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roam_goods_detail);
		mContext = this;
		initView();
		id = getIntent().getStringExtra("id");
		// A missing id becomes an empty string so the task always gets a non-null argument.
		if (id == null) {
			id = "";
		}
		ProgressDialogOperate.showProgressDialog(mContext, handler);
		mGetProductByIdTask = new GetProductByIdTask(mContext, handler);
		mGetProductByIdTask.execute(new String[] { id });
	}

	private void initView() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.goods_detail_roam);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);

		iv_goodinfo = (ImageView) findViewById(R.id.iv_goodinfo);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		tv_header_price = (TextView) findViewById(R.id.tv_header_price);
		tv_header_oldprice = (TextView) findViewById(R.id.tv_header_oldprice);
		tv_header_stock = (TextView) findViewById(R.id.tv_header_stock);
		tv_header_sold = (TextView) findViewById(R.id.tv_header_sold);
		tv_header_praisnum = (TextView) findViewById(R.id.tv_header_praisnum);
		tv_gift = (TextView) findViewById(R.id.tv_gift);
		tv_getmore = (TextView) findViewById(R.id.tv_getmore);
		tv_getmore.setOnClickListener(this);
		findViewById(R.id.ll_goodpraise).setOnClickListener(this);

		FontManager.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_header_title, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_header_price, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_header_oldprice, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_header_stock, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_header_sold, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_header_praisnum, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_gift, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_getmore, mContext, "fonts/zhunyuan.ttf");
	}

	private void handleGetProductInfo(JSONObject json) throws JSONException {
		mJsonObject = json;
		tv_header_title.setText(json.getString("ProductName"));
		tv_header_price.setText(getString(R.string.common_money_unit) + json.getString("SellPrice"));
		String oldprice = getString(R.string.GoodsDetailActivity_oldprice);
		SpannableString ss = new SpannableString(oldprice + json.getString("MarketPrice"));
		// The strike starts after the label. Example: with a 3-character label and price "99",
		// characters 3 to 5 are struck, so only the price appears crossed out.
		ss.setSpan(new StrikethroughSpan(), oldprice.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_header_oldprice.setText(ss);
		tv_header_stock.setText(getString(R.string.GoodsDetailActivity_stock) + json.getString("Stock"));
		tv_header_sold.setText(getString(R.string.GoodsDetailActivity_sales) + json.getString("Sales"));
		tv_header_praisnum.setText(json.getString("Superb"));

		JSONArray gifts = json.optJSONArray("Gifts");
		// Gift names are joined with line breaks, with no break after the last one. Example: gifts
		// A and B give the label followed by "A\nB". With no gifts, the line is hidden.
		if (gifts != null && gifts.length() > 0) {
			StringBuilder giftString = new StringBuilder(getString(R.string.GoodsDetailActivity_gift));
			for (int i = 0; i < gifts.length(); i++) {
				giftString.append(gifts.getJSONObject(i).getString("ProductName"));
				if (i != gifts.length() - 1) {
					giftString.append("\n");
				}
			}
			tv_gift.setText(giftString.toString());
			tv_gift.setVisibility(View.VISIBLE);
		} else {
			tv_gift.setVisibility(View.GONE);
		}

		String image = json.optString("Image_300_300");
		JSONArray albums = json.optJSONArray("Albums");
		// The first album's original_path is used only when Image_300_300 is empty and Albums is
		// non-empty. If both are empty, an empty string goes to the image loader.
		if ((image == null || image.length() == 0) && albums != null && albums.length() > 0) {
			image = albums.getJSONObject(0).getString("original_path");
		}
		WeiApplication.getInstance().showImagge(mContext, image, iv_goodinfo);
	}

	/** 未登录：提示去登录 */
	private void showLoginDialog(int message) {
		// The positive button opens LoginActivity and finishes this screen. The negative button
		// only closes the dialog.
		new AlertDialog.Builder(mContext)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_ok_roam, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				})
				.setNegativeButton(R.string.dialog_cancel_roam, null)
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_goodpraise:
			// Praising needs an account, so this tap only offers the login dialog.
			showLoginDialog(R.string.goods_praise_roam);
			break;
		case R.id.tv_getmore:
			// Ignored until the product has loaded; a missing Url gives WebActivity an empty
			// string.
			if (mJsonObject != null) {
				Intent webIntent = new Intent(mContext, WebActivity.class);
				webIntent.putExtra("url", mJsonObject.optString("Url"));
				startActivity(webIntent);
			}
			break;
		default:
			break;
		}
	}

	private void stopAllTask() {
		if (mGetProductByIdTask != null) {
			mGetProductByIdTask.cancel(true);
			mGetProductByIdTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any running product request so its reply does not reach a finished activity.
		stopAllTask();
		VpAux.destroyView(this);
		super.onDestroy();
	}
}
