/*
 * Feeds a list whose first row is a single cover image and whose later rows each show one product
 * from a JSON array. The data array and the cover URL are held in fields and can be replaced
 * through setters. getView sends row 0 to the cover builder and every later row to the product
 * builder, and each builder reuses a recycled view only when its ItemTag has the matching type. A
 * product row compares its SellStartTime and SellEndTime with CurrentTime to show one of three
 * states: upcoming, ended or on sale. Only the on-sale state attaches click listeners, which open
 * GoodsDetailActivity through onPreview.
 */
package com.jalravex.hebeiyidong.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.activity.GoodsDetailActivity;
import com.jalravex.hebeiyidong.activity.SaleFlashActivity;
import com.jalravex.hebeiyidong.task.UILApplication;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.TimeUtil;
import com.jalravex.hebeiyidong.widget.TimeView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 限时抢购的适配器，第一项为封面图，其余为商品
 */

public class SaleFlashAdapter extends BaseAdapter {

	/**
	 * Refers to the same object as mContext; both are set from the constructor argument.
	 */
	SaleFlashActivity activity;
	private static final String TAG = "SaleFlashAdapter";
	private Context mContext;

	/**
	 * May be null, in which case the list shows only the cover row.
	 */
	public JSONArray value = null;
	private int ActivityType = 0;
	/**
	 * Image URL for row 0; it stays null until setCoverImage is called.
	 */
	private String coverImge = null;
	private SharedPreferencesHelper sharedPreferencesHelper;

	public SaleFlashAdapter(SaleFlashActivity act, JSONArray val) {
		mContext = act;
		activity = act;
		value = val;

	}

	@Override
	public int getCount() {
		// Adds one row for the cover: three products give four rows, and a null array gives one.
		return value != null ? value.length() + 1 : 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setCoverImage(String coverImge) {
		this.coverImge = coverImge;
	}

	public void setActivityType(int ActivityType) {
		this.ActivityType = ActivityType;
	}

	public void setData(JSONArray jsonArray) {
		value = jsonArray;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row n maps to array index n-1, so row 3 shows the product at index 2.
		if (position == 0)
			return addCoverView(convertView);
		else
			return addGoodView(position - 1, convertView);
	}

	private View addCoverView(View convertView) {
		final goodCoverView itemView;
		// getViewTypeCount is not overridden, so the list may pass in a recycled product row here;
		// this check makes such a view be replaced by a new cover layout.
		if (convertView == null || !isTypeCorrect(convertView, 0)) {
			ItemTag tag = new ItemTag();
			itemView = new goodCoverView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_timebuy_head, null);
			itemView.im_salebest_cover = (ImageView) convertView
					.findViewById(R.id.img_sales);

			tag.type = ItemType.TYPE_COVER;
			tag.itemCover = itemView;
			// The tag carries both the row type and the holder, so isTypeCorrect and the reuse
			// branch can find them later.
			convertView.setTag(tag);
		} else {
			ItemTag tag = (ItemTag) convertView.getTag();
			itemView = tag.itemCover;
		}

		// 加载与处理图片
		DisplayImageOptions options = UILApplication.setOptions();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(coverImge, itemView.im_salebest_cover, options);

		return convertView;
	}

	private View addGoodView(int position, View convertView) {
		// Any missing JSON key or bad value stops the binding partway through. The exception is
		// only printed, and the row keeps whatever fields were already set, including leftovers
		// from a recycled row.
		try {
			final BestGoodItemView itemView;
			if (convertView == null || !isTypeCorrect(convertView, 1)) {
				ItemTag tag = new ItemTag();
				itemView = new BestGoodItemView();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_sale_flash, null);

				itemView.ll_time_title = (LinearLayout) convertView
						.findViewById(R.id.ll_time_title);
				itemView.iv_sale = (ImageView) convertView
						.findViewById(R.id.iv_sale);
				itemView.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				itemView.tv_price_ori = (TextView) convertView
						.findViewById(R.id.tv_price_ori);
				itemView.tv_time = (TimeView) convertView
						.findViewById(R.id.tv_time);
				itemView.tv_des = (TextView) convertView
						.findViewById(R.id.tv_des);
				itemView.tv_sale = (TextView) convertView
						.findViewById(R.id.tv_sale);
				itemView.tv_time_tip = (TextView) convertView
						.findViewById(R.id.tv_time_tip);
				itemView.tv_start_time = (TextView) convertView
						.findViewById(R.id.tv_start_time);

				// Fonts are applied only when the layout is inflated; recycled views keep them.
				FontManager.setFont(itemView.tv_price, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_price_ori, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_des, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_time, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_sale, mContext,
						"fonts/zhunyuan.ttf");

				tag.type = ItemType.TYPE_GOOD;
				tag.itemGood = itemView;
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = tag.itemGood;
			}

			// position is already the zero-based array index because getView subtracted the cover
			// row.
			final JSONObject jo = value.getJSONObject(position);
			itemView.tv_price.setText(mContext
					.getString(R.string.common_money_unit)
					+ jo.getString("sell_price"));
			itemView.tv_price_ori.setText(mContext
					.getString(R.string.GoodsDetailActivity_oldprice)
					+ jo.getString("market_price"));
			itemView.tv_des.setText(jo.getString("title"));
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(jo.getString("img_url"), itemView.iv_sale,
					options);

			// 根据服务器时间CurrentTime与开始时间SellStartTime、结束时间SellEndTime判断销售状态
			String startTime = jo.getString("SellStartTime");
			String endTime = jo.getString("SellEndTime");
			String currentTime = jo.getString("CurrentTime");
			// Example: with current 1500, start 1000 and end 2000, the countdown is -500 and the
			// remaining time is 500, so the row is on sale.
			Long CountDownSeconds = TimeUtil.getTime(startTime)
					- TimeUtil.getTime(currentTime); // 时间戳差值
			Long remindSecondsLong = TimeUtil.getTime(endTime)
					- TimeUtil.getTime(currentTime); // 时间戳差值
			// 即将销售
			if (CountDownSeconds > 0.0001) {
				itemView.tv_time.setVisibility(View.GONE);
				itemView.tv_start_time.setVisibility(View.VISIBLE);
				itemView.ll_time_title
						.setBackgroundResource(R.drawable.bt_grayline_focus);
				itemView.tv_sale.setClickable(false);
				itemView.tv_sale
						.setBackgroundResource(R.drawable.bt_gray_normal);
				itemView.tv_time_tip.setText(mContext
						.getString(R.string.sale_flash_start_distance));
				itemView.tv_time_tip.setTextColor(mContext.getResources()
						.getColor(R.color.default_text_content));
				itemView.iv_sale.setClickable(false);
				// The countdown view still receives the server and end times, but it is hidden
				// here; tv_start_time shows the raw start string instead.
				itemView.tv_time.setTimeBuyFlag(true);
				itemView.tv_time.setServerTime(TimeUtil.getTime(currentTime));
				itemView.tv_time.setEndTime(TimeUtil.getTime(endTime));
				itemView.tv_sale.setText(mContext.getString(R.string.sale_will));
				itemView.tv_start_time.setText(startTime);
				// These tags sit on the child views, not on convertView, so they do not clash with
				// ItemTag. The click listeners read them and pass them to onPreview as isStartBuy.
				itemView.tv_sale.setTag(false);
				itemView.iv_sale.setTag(false);

				String preview = mContext.getString(R.string.sale_will);
			} else {
				// 结束销售
				if (remindSecondsLong < 0.0001) {
					itemView.tv_time.setVisibility(View.GONE);
					itemView.tv_start_time.setVisibility(View.GONE);
					itemView.ll_time_title
							.setBackgroundResource(R.drawable.bt_grayline_focus);
					itemView.tv_time_tip.setText(mContext
							.getString(R.string.sale_flash_stop));
					itemView.tv_time_tip.setTextColor(mContext.getResources()
							.getColor(R.color.default_color_red));
					itemView.tv_sale
							.setBackgroundResource(R.drawable.bt_gray_normal);
					itemView.tv_sale.setClickable(false);
					itemView.iv_sale.setClickable(false);
					itemView.tv_sale.setText(mContext.getString(R.string.sale_end));
					itemView.tv_sale.setTag(false);
					itemView.iv_sale.setTag(false);
					String preview = mContext.getString(R.string.sale_end);
				} else {
					// 正式销售，可以点击进入
					itemView.tv_time.setVisibility(View.VISIBLE);
					itemView.tv_start_time.setVisibility(View.GONE);
					itemView.ll_time_title
							.setBackgroundResource(R.drawable.bt_redline_focus);
					itemView.tv_sale.setClickable(true);
					itemView.tv_time_tip.setText(mContext
							.getString(R.string.sale_flash_time));
					itemView.tv_time_tip.setTextColor(mContext.getResources()
							.getColor(R.color.default_color_red));
					itemView.tv_sale
							.setBackgroundResource(R.drawable.bt_red_focus);
					itemView.iv_sale.setClickable(true);
					itemView.tv_time.setTimeBuyFlag(true);
					itemView.tv_time.setServerTime(TimeUtil
							.getTime(currentTime));
					itemView.tv_time.setEndTime(TimeUtil.getTime(endTime));
					itemView.tv_sale.setText(mContext.getString(R.string.sale_flash_button));
					itemView.tv_sale.setTag(true);
					itemView.iv_sale.setTag(true);
					// Each on-sale binding replaces the listener, so a recycled row opens the
					// product it currently shows. The listener captures this binding's jo.
					itemView.tv_sale.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onPreview(jo, (Boolean) v.getTag());
						}
					});
					itemView.iv_sale.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onPreview(jo, (Boolean) v.getTag());
						}
					});
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Passes productId as the detail screen's id and the numeric id as activityId. If any lookup
	 * or parse throws, the exception is printed and no screen is started.
	 */
	public void onPreview(JSONObject json, Boolean isStartBuy) {
		try {
			Log.i("devlog", "SaleFlashAdapter ACTIVITY_ID = " + json.getString("id"));
			Log.i("devlog", "SaleFlashAdapter json = "+json.toString());
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			intent.putExtra("id", json.getString("productId"));
			intent.putExtra("isHotSale", true); 
			intent.putExtra("isStartBuy",isStartBuy);
			// A non-numeric id throws NumberFormatException here, before startActivity runs.
			intent.putExtra("activityId", Integer.parseInt(json.getString("id"))); // 秒杀活动ID
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false for a null or untagged view. Every view inflated by this adapter gets an
	 * ItemTag, so the cast below holds for them.
	 */
	private boolean isTypeCorrect(View convertView, int type) {
		if (convertView == null)
			return false;

		if (convertView.getTag() == null)
			return false;

		ItemTag tag = (ItemTag) convertView.getTag();
		return (tag.type == type) ? true : false;
	}

	/** view类型值 */
	private class ItemType {
		/**
		 * These values match the type arguments 0 and 1 passed to isTypeCorrect.
		 */
		public final static int TYPE_COVER = 0;
		public final static int TYPE_GOOD = 1;

	}

	/** view类型和具体内容的包装类 */
	private class ItemTag {
		/**
		 * Only the holder that matches type is filled; the other one stays null.
		 */
		int type;
		BestGoodItemView itemGood;
		goodCoverView itemCover;

	}

	/** 商品的view */
	private class BestGoodItemView {
		LinearLayout ll_time_title;
		ImageView iv_sale;
		TextView tv_price;
		TextView tv_price_ori;
		TextView tv_des;
		TextView tv_time_tip;
		/**
		 * Countdown view driven by the server time and end time set during binding.
		 */
		TimeView tv_time;
		TextView tv_sale;
		TextView tv_start_time;
	}

	class goodCoverView {
		ImageView im_salebest_cover;
	}

}
