/*
 * Shows one staff member's sales for the last seven days as five small bar charts, built from a
 * JSON profile passed in the intent. onCreate binds the top bar and the five chart blocks, then
 * initValue fills the header from the profile and starts ShopperDailySaleStatisticList with the
 * handler. The handler checks ResultCode 1000 and passes code-230 messages to dailyData. dailyData
 * keeps the Data object in allDataJson and builds seven day keys from today backwards; for each
 * series, addDrawValue collects one value per day and the series maximum, and drawView then sizes
 * the bars. Tapping a block's detail text opens SaleDetailActivity with the series named by that
 * view's tag, which does nothing until allDataJson is set. The task is cancelled and dropped after
 * the timeout and data messages and on destroy.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.ShopperDailySaleStatisticList;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.MUtil;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.WeiApplication;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySaleRankDetailActivity extends FragmentActivity {
	private TextView tv_shopkeeper_rank;
	private TextView tv_staff_rank;
	private TextView tv_other_rank;
	private TextView tv_show_all_rank;
	private TextView tvRank;
	private TextView tvStaffMoney;
	private TextView tvShopperFinish;
	private Context mContext = null;

	// item组件
	private LinearLayout item_view = null;
	// 日期
	private TextView date_view = null;
	// 日期text
	private TextView text_view = null;
	// 日期图片
	private TextView image_view = null;
	/**
	 * Holds the Data object of the last successful response; null until dailyData runs, and the
	 * click listener does nothing while it is null.
	 */
	private JSONObject allDataJson = null;
	/**
	 * These five strings are both the keys of arrays inside Data and the tags on the detail views,
	 * so a renamed server field needs the constant changed for both uses.
	 */
	private String dailyOrderNumList = "DailyOrderNumList";
	private String dailyOrderAmountList = "DailyOrderAmountList";
	private String dailyVisitAmountList = "DailyVisitAmountList";
	private String dailyShareVisitAmountList = "DailyShareVisitAmountList";
	private String dailyOrderGrossAmountList = "DailyOrderGrossAmountList";
	LinearLayout Top;
	LinearLayout ll_back;
	private TextView tvTopTitle;
	SharedPreferencesHelper sharedPreferencesHelper = null;
	private ImageView iv_myhead = null;
	private LinearLayout ll_mysale_rank;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_sale_statistic_detail);
		mContext = this;
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		// The order matters: initValue writes to tvTopTitle, set by initTopBar, and to
		// ll_mysale_rank, set by initView.
		initTopBar();
		initView();
		initValue();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels and drops the statistics task if the activity still holds it.
		stopAllTask();
	}

	private void initTopBar() {
		Top = (LinearLayout) findViewById(R.id.title_layout);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		FontManager.setFont(tvTopTitle, this, "fonts/zhunyuan.ttf");
		ll_back = (LinearLayout) findViewById(R.id.ll_back);

		ll_back.setOnClickListener(clickListener);
		ll_back.setVisibility(View.VISIBLE);

	}

	private LinearLayout order_view;
	private LinearLayout amount_view;
	private LinearLayout visit_view;
	private LinearLayout amount_view1;
	private LinearLayout visit_view1;
	private LinearLayout profit_view;
	private LinearLayout share_view;

	private TextView title;

	/**
	 * All five chart blocks share the same inner ids, so every lookup is scoped to its block;
	 * title is reused as a scratch variable for each block's heading and then its detail text.
	 * Each detail text gets one series key as its tag plus the shared listener, which is how
	 * onClick tells the blocks apart.
	 */
	private void initView() {
		ll_mysale_rank = (LinearLayout) findViewById(R.id.ll_mysale_rank);
		order_view = (LinearLayout) findViewById(R.id.ll_my_sales_order);
		order_view.setBackgroundColor(getResources().getColor(R.color.white));
		title = (TextView) order_view.findViewById(R.id.ll_my_sales_title);
		FontManager.setFont(title, mContext, "fonts/zhunyuan.ttf");
		setImageViewIcon((ImageView) order_view.findViewById(R.id.iv_my_sales_title), R.drawable.myinfo_daily_order);
		title.setText(getString(R.string.SaleActivity_order_title));
		title = (TextView) order_view.findViewById(R.id.ll_my_sales_detail);
		FontManager.setFont(title, mContext, "fonts/xiyuan.ttf");
		title.setText(getString(R.string.SaleActivity_order_all));
		title.setTag(dailyOrderNumList);
		title.setOnClickListener(clickListener);
		amount_view = (LinearLayout) findViewById(R.id.ll_my_sales_amount);
		amount_view.setBackgroundColor(getResources().getColor(R.color.color_daily_trade));
		title = (TextView) amount_view.findViewById(R.id.ll_my_sales_title);
		FontManager.setFont(title, mContext, "fonts/zhunyuan.ttf");
		setImageViewIcon((ImageView) amount_view.findViewById(R.id.iv_my_sales_title), R.drawable.myinfo_daily_trade);
		title.setText(getString(R.string.SaleActivity_amount_title));
		title = (TextView) amount_view.findViewById(R.id.ll_my_sales_detail);
		FontManager.setFont(title, mContext, "fonts/xiyuan.ttf");
		title.setText(getString(R.string.SaleActivity_amount_all));
		title.setTag(dailyOrderAmountList);
		title.setOnClickListener(clickListener);
		visit_view = (LinearLayout) findViewById(R.id.ll_my_sales_visit);
		visit_view.setBackgroundColor(getResources().getColor(R.color.color_daily_access));
		title = (TextView) visit_view.findViewById(R.id.ll_my_sales_title);
		FontManager.setFont(title, mContext, "fonts/zhunyuan.ttf");
		setImageViewIcon((ImageView) visit_view.findViewById(R.id.iv_my_sales_title), R.drawable.myinfo_daily_access);
		title.setText(getString(R.string.SaleActivity_visit_title));
		title = (TextView) visit_view.findViewById(R.id.ll_my_sales_detail);
		FontManager.setFont(title, mContext, "fonts/xiyuan.ttf");
		title.setText(getString(R.string.SaleActivity_visit_all));
		title.setTag(dailyVisitAmountList);
		title.setOnClickListener(clickListener);
		// The fourth and fifth blocks reuse the trade and access colours and icons but show the
		// share-visit and gross-profit series.
		amount_view1 = (LinearLayout) findViewById(R.id.ll_my_daily_share);
		amount_view1.setBackgroundColor(getResources().getColor(R.color.color_daily_trade));
		title = (TextView) amount_view1.findViewById(R.id.ll_my_sales_title);
		FontManager.setFont(title, mContext, "fonts/zhunyuan.ttf");
		setImageViewIcon((ImageView) amount_view1.findViewById(R.id.iv_my_sales_title), R.drawable.myinfo_daily_trade);
		title.setText(getString(R.string.daily_share));
		title = (TextView) amount_view1.findViewById(R.id.ll_my_sales_detail);
		FontManager.setFont(title, mContext, "fonts/xiyuan.ttf");
		title.setText(getString(R.string.daily_share));
		title.setTag(dailyShareVisitAmountList);
		title.setOnClickListener(clickListener);
		visit_view1 = (LinearLayout) findViewById(R.id.ll_daily_profit);
		visit_view1.setBackgroundColor(getResources().getColor(R.color.color_daily_access));
		title = (TextView) visit_view1.findViewById(R.id.ll_my_sales_title);
		FontManager.setFont(title, mContext, "fonts/zhunyuan.ttf");
		setImageViewIcon((ImageView) visit_view1.findViewById(R.id.iv_my_sales_title), R.drawable.myinfo_daily_access);
		title.setText(getString(R.string.litle_profit));
		title = (TextView) visit_view1.findViewById(R.id.ll_my_sales_detail);
		FontManager.setFont(title, mContext, "fonts/xiyuan.ttf");
		title.setText(getString(R.string.litle_profit));
		title.setTag(dailyOrderGrossAmountList);
		title.setOnClickListener(clickListener);
	}

	private void initValue() {
		// When the extra is true the rank section is hidden; a missing extra counts as false and
		// leaves it shown.
		boolean shopkeeperrank = getIntent().getBooleanExtra("shopkeeperrank", false);
		if (shopkeeperrank) {
			ll_mysale_rank.setVisibility(View.GONE);
		} else {
			ll_mysale_rank.setVisibility(View.VISIBLE);
		}
		try {
			// Reads the staff profile from the info extra; a missing or malformed value throws,
			// and the empty catch below leaves the screen without a name, picture or request.
			JSONObject jo = new JSONObject(getIntent().getStringExtra("info"));
			TextView tv_staff_name = (TextView) findViewById(R.id.tv_staff_name);
			tv_staff_name.setText(jo.getString("SName") + "的销售毛利");
			String storeid = jo.getString("StoreId");
			tvTopTitle.setText(jo.getString("SName"));
			iv_myhead = (ImageView)findViewById(R.id.iv_myhead);
			WeiApplication.getInstance().showImagge(this, jo.getString("ImageUrl"), iv_myhead);
			// The null guard stops a second request from starting while one is held; the
			// parameters are the fixed "2", the staff SId and the StoreId, in that order.
			if (shopperDailySaleStatisticList == null) {
				shopperDailySaleStatisticList = new ShopperDailySaleStatisticList(mContext, handler);
				String[] p = { String.valueOf("2"), jo.getString("SId"), storeid };
				shopperDailySaleStatisticList.execute(p);

			}
		} catch (Exception e) {

		}
	}

	private void setImageViewIcon(ImageView iv, int res) {
		Drawable img = getResources().getDrawable(res);
		iv.setBackgroundDrawable(img);
	}

	private void dailyData(JSONObject value) {
		System.out.println("dailyData=" + value);
		try {
			// A missing Data object, or a null argument when the handler got no message body, ends
			// in the catch below with the data-error toast.
			JSONObject jsonObject = value.getJSONObject("Data");
			this.allDataJson = jsonObject;
			TextView tv_show_data = (TextView) findViewById(R.id.tv_show_data);
			// The headline shows SaleGrossAmount when the response has it and falls back to
			// SaleCompleteProcess otherwise.
			if (jsonObject.has("SaleGrossAmount")) {
				tv_show_data.setText(jsonObject.getString("SaleGrossAmount"));
			} else {
				tv_show_data.setText(jsonObject.getString("SaleCompleteProcess"));
			}

			// drawkey holds the seven day strings; each drawvalue list holds one series in the
			// same day order, and each max tracks that series' largest value, starting at 0.
			ArrayList<String> drawkey = new ArrayList<String>();
			ArrayList<String> drawvalue = new ArrayList<String>();
			ArrayList<String> drawvalue1 = new ArrayList<String>();
			ArrayList<String> drawvalue2 = new ArrayList<String>();
			ArrayList<String> drawvalue3 = new ArrayList<String>();
			ArrayList<String> drawvalue4 = new ArrayList<String>();

			Date t = new Date();
			Double max = Double.valueOf(0);
			Double max1 = Double.valueOf(0);
			Double max2 = Double.valueOf(0);
			Double max3 = Double.valueOf(0);
			Double max4 = Double.valueOf(0);
			// 最近7天，从今天往前
			for (int i = 0; i <= 6; i++) {

				// Each pass steps back i whole days of 86400000 ms, so i = 0 is today and i = 6 is
				// six days ago; the string is reparsed with the same yyyy-MM-dd pattern used for
				// SaleDate, so the equals check in addDrawValue compares dates built the same way.
				String temp = MUtil.getStringDate(new Date(t.getTime() - 86400000L * i).getTime());
				Date tempdate = MUtil.strDate2ObjDate("yyyy-MM-dd", temp);
				drawkey.add(temp);
				max = addDrawValue(drawvalue, jsonObject, dailyOrderNumList, tempdate, max);
				max1 = addDrawValue(drawvalue1, jsonObject, dailyOrderAmountList, tempdate, max1);
				max2 = addDrawValue(drawvalue2, jsonObject, dailyVisitAmountList, tempdate, max2);
				max3 = addDrawValue(drawvalue3, jsonObject, dailyShareVisitAmountList, tempdate, max3);
				max4 = addDrawValue(drawvalue4, jsonObject, dailyOrderGrossAmountList, tempdate, max4);
			}

			// Series and blocks are paired by position: order count, trade amount, visits, share
			// visits and gross profit.
			drawView(order_view, drawkey, drawvalue, max);
			drawView(amount_view, drawkey, drawvalue1, max1);
			drawView(visit_view, drawkey, drawvalue2, max2);
			drawView(amount_view1, drawkey, drawvalue3, max3);
			drawView(visit_view1, drawkey, drawvalue4, max4);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.SaleActivity_data_error), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Appends the day's value for one series to drawvalue and returns the updated maximum. "0" is
	 * appended when the series array is missing, no entry matches, or reading it fails.
	 */
	private Double addDrawValue(ArrayList<String> drawvalue, JSONObject jsonObject, String key, Date date, Double max)
			throws Exception {
		boolean iscontain = false;
		String containvalue = "";
		try {
			// A missing series array throws here and the catch records "0" for the day, leaving
			// max unchanged.
			JSONArray orderjsonarray = jsonObject.getJSONArray(key);
			for (int i = 0; i < orderjsonarray.length(); i++) {
				JSONObject itemjson = orderjsonarray.getJSONObject(i);
				String orderdate = itemjson.getString("SaleDate");

				Date objorderdate = MUtil.strDate2ObjDate("yyyy-MM-dd", orderdate);
				// Only the first entry whose SaleDate equals the day is used; later entries for
				// the same day are ignored.
				if (date.equals(objorderdate)) {
					iscontain = true;
					containvalue = itemjson.getString("SaleAmount");
					break;
				}
			}

			if (iscontain) {
				drawvalue.add(containvalue);
				// Example: with max 3.0 and a matched SaleAmount of "7.5", max becomes 7.5 and the
				// next day is compared against that.
				if (max < Double.parseDouble(containvalue)) {
					max = Double.parseDouble(containvalue);
				}
				return max;
			} else {
				drawvalue.add("0");
				return max;
			}
		} catch (Exception e) {
			drawvalue.add("0");
			e.printStackTrace();
		}
		return max;
	}

	/**
	 * Fills the seven bar slots of one block from parallel key and value lists, scaling each bar
	 * against max. Any exception is only printed, so slots after the failing one keep whatever
	 * they showed before.
	 */
	private void drawView(LinearLayout v, ArrayList<String> key, ArrayList<String> value, Double max) {
		try {
			int valuesize = value.size();

			item_view = (LinearLayout) v.findViewById(R.id.ll_my_sales_item);
			item_view.setVisibility(View.VISIBLE);
			// 日期text 日期date 日期image
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text1);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date1);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image1);
			int Height;

			// 柱状图高度按最大值等比缩放
			Height = (int) (v.getHeight() * 0.54);
			String drawvalue;

			// Slot 1 shows index 0, which is today, so the bars run from today in the first slot
			// back to six days ago in the seventh; a value list shorter than the slot count is
			// padded with "0".
			drawvalue = value.size() >= 1 ? value.get(0) : "0";
			text_view.setText(drawvalue);
			// The axis label drops the first five characters of the day string, and key must hold
			// seven entries or get throws and the remaining slots are left as they were.
			date_view.setText(key.get(0).substring(5));

			// Only a bar equal to the series maximum keeps its layout background; every other bar
			// is recoloured with default_text_description.
			if (Double.parseDouble(drawvalue) != max.doubleValue()) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			// Example: a block 500 px tall gives Height 270, and a value of 5 with max 10 gives
			// 135 px. When the whole series is 0, 0.0 / 0.0 is NaN and the cast gives 0, so all
			// bars are flat.
			int h = (int) (Height * Double.parseDouble(drawvalue) / max);
			ViewGroup.LayoutParams p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			// The remaining six slots repeat the same steps with ids ending 2 to 7 and list
			// indices 1 to 6.
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text2);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date2);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image2);

			drawvalue = value.size() >= 2 ? value.get(1) : "0";

			text_view.setText(drawvalue);
			date_view.setText(key.get(1).substring(5));

			if (Double.parseDouble(drawvalue) != max.doubleValue()) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}

			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			drawvalue = value.size() >= 3 ? value.get(2) : "0";

			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text3);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date3);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image3);

			text_view.setText(drawvalue);

			date_view.setText(key.get(2).substring(5));

			if (Double.parseDouble(drawvalue) != max.doubleValue()) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			drawvalue = value.size() >= 4 ? value.get(3) : "0";

			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text4);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date4);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image4);

			text_view.setText(drawvalue);

			date_view.setText(key.get(3).substring(5));

			if (Double.parseDouble(drawvalue) != max.doubleValue()) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			drawvalue = value.size() >= 5 ? value.get(4) : "0";

			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text5);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date5);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image5);

			text_view.setText(drawvalue);

			date_view.setText(key.get(4).substring(5));

			if (Double.parseDouble(drawvalue) != max.doubleValue()) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}

			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			drawvalue = value.size() >= 6 ? value.get(5) : "0";

			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text6);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date6);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image6);

			text_view.setText(drawvalue);

			date_view.setText(key.get(5).substring(5));

			if (Double.parseDouble(drawvalue) != max.doubleValue()) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			drawvalue = value.size() >= 7 ? value.get(6) : "0";

			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text7);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date7);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image7);

			text_view.setText(drawvalue);

			date_view.setText(key.get(6).substring(5));

			if (Double.parseDouble(drawvalue) != max.doubleValue()) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * One listener instance serves the back button and all five detail texts, branching on view
	 * id.
	 */
	private View.OnClickListener clickListener = new MyClickListener();

	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Every block's detail text has this id, so the tag set in initView picks the series.
			case R.id.ll_my_sales_detail:
				try {
					if (allDataJson != null) {
						// The whole JSON array of that series is passed as text, with the tapped
						// view's label as the title; before any response allDataJson is null and
						// the tap does nothing.
						String data = allDataJson.getJSONArray(v.getTag().toString()).toString();
						Intent intentSaleDetail = new Intent(mContext, SaleDetailActivity.class);
						intentSaleDetail.putExtra("title", ((TextView) v).getText());
						intentSaleDetail.putExtra("data", data);
						startActivity(intentSaleDetail);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case R.id.ll_back:
				onBackPressed();
				break;
			}
		}
	}

	ShopperDailySaleStatisticList shopperDailySaleStatisticList = null;

	/**
	 * Clearing the reference after cancelling lets handleMessage and onDestroy both call this
	 * without acting twice.
	 */
	private void stopAllTask() {
		if (shopperDailySaleStatisticList != null) {
			shopperDailySaleStatisticList.cancel(true);
			shopperDailySaleStatisticList = null;
		}
	}

	/**
	 * Created while the activity is constructed, so it uses that thread's looper and handleMessage
	 * runs there, where the views may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed first, even for an error result or an unknown
			// message code.
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject jsonObject = null;

			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
					int resultCode = jsonObject.getInt("ResultCode");
					// Any ResultCode other than 1000 shows the server Message and returns early,
					// before the task is stopped.
					if (resultCode != 1000) {
						Toast.makeText(MySaleRankDetailActivity.this.mContext, jsonObject.getString("Message"),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// what 230 carries the statistics and what 0 means the request timed out; other
				// codes are ignored after the dialog is dismissed.
				switch (msg.what) {
				case 230:
					dailyData(jsonObject);
					stopAllTask();
					break;
				case 0:
					Toast.makeText(MySaleRankDetailActivity.this.mContext,
							getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A body that is not JSON or lacks ResultCode lands here and is reported with the
				// same timeout message.
				Toast.makeText(MySaleRankDetailActivity.this.mContext, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};
}
