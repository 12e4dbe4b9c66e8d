/*
 * Shows a browse-only storefront of hot activities and product categories. initValue starts two
 * tasks together under one progress dialog. The handler clears each task's field as that task's
 * reply arrives, and dismissIfDone closes the dialog only when both fields are null. Each
 * successful reply rebuilds its row container from the Data array and tags every row with its
 * index. onClick uses that index to look the entry back up and open SalesBestActivity for an
 * activity or SortSaleActivity for a category. The full category reply is kept and passed on to
 * that screen as its category list.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.GainActivitiesWithBaoKuanOrTeHuiTask;
import com.jalravex.hebeiyidong.task.GetCategoryTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.VpAux;
import com.jalravex.hebeiyidong.util.WeiApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小店预览（未登录漫游）：热销活动和商品分类，分别进入活动商品列表和分类商品列表
 */
public class RoamActivity extends FragmentActivity implements View.OnClickListener {
	private Context mContext = null;
	private LinearLayout ll_hot = null;
	private LinearLayout ll_type = null;
	/** 热销活动 */
	private JSONArray hotJsonArray = new JSONArray();
	/** 分类接口的完整回复，传给分类商品列表做菜单 */
	private String categoryJson = null;
	/**
	 * Category entries; the tags on the category rows index into this array.
	 */
	private JSONArray typeJsonArray = new JSONArray();

	/**
	 * Each task field stays non-null until its own reply arrives; dismissIfDone depends on both
	 * fields.
	 */
	private GainActivitiesWithBaoKuanOrTeHuiTask gainActivitiesTask = null;
	private GetCategoryTask getCategoryTask = null;

	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			try {
				// Messages without an object skip parsing, and jsonObject then stays null.
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				// Code 0 from either task closes the dialog, shows the timeout toast and cancels
				// both tasks.
				case 0:
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 155:
					stopAllTask();
					break;
				case 169: // 热销活动
					gainActivitiesTask = null;
					// Checked before the reply is parsed, so the dialog closes once both replies
					// are in, even if this reply is then rejected.
					dismissIfDone();
					getActivitiesSuccess(jsonObject);
					break;
				case 72: // 商品分类
					getCategoryTask = null;
					dismissIfDone();
					// The raw reply text is passed along so it can be kept for SortSaleActivity.
					getCategorySuccess(jsonObject, msg.obj.toString());
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// A parse or field failure in either reply also cancels the other task and closes
				// the dialog.
				e.printStackTrace();
				ProgressDialogOperate.dismissProgressDialog();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roam);
		mContext = this;
		initTitleBar();
		ll_hot = (LinearLayout) findViewById(R.id.ll_hot);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		FontManager.setFont(findViewById(R.id.tv_type_title), mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(findViewById(R.id.tv_title), mContext, "fonts/zhunyuan.ttf");
		initValue();
	}

	private void initTitleBar() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.login_preview_title);
		FontManager.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	private void initValue() {
		ProgressDialogOperate.showProgressDialog(mContext, handler);
		gainActivitiesTask = new GainActivitiesWithBaoKuanOrTeHuiTask(mContext, handler);
		// Both requests run at the same time. The order of the replies does not matter, because
		// each reply clears only its own task field.
		gainActivitiesTask.execute(new String[] { "" });
		getCategoryTask = new GetCategoryTask(mContext, handler);
		getCategoryTask.execute(new String[] { "1", "1" });
	}

	private void dismissIfDone() {
		// Example: if the activities reply comes first, the category task is still non-null and
		// the dialog stays open. When the category reply then arrives, both fields are null and
		// the dialog closes.
		if (gainActivitiesTask == null && getCategoryTask == null) {
			ProgressDialogOperate.dismissProgressDialog();
		}
	}

	private void getActivitiesSuccess(JSONObject value) throws JSONException {
		// Accepts only ResultCode "1000" with a Data value whose text is non-empty and not "null".
		// Anything else shows the server's Message and leaves the rows unchanged.
		if (value.getString("ResultCode").equals("1000")
				&& value.getString("Data").length() > 0
				&& !value.getString("Data").equalsIgnoreCase("null")) {
			hotJsonArray = value.getJSONArray("Data");
			// Clears the old rows so a repeated reply does not duplicate them.
			ll_hot.removeAllViews();
			for (int i = 0; i < hotJsonArray.length(); i++) {
				JSONObject json = hotJsonArray.getJSONObject(i);
				View view = LayoutInflater.from(mContext).inflate(R.layout.item_roam_activity, null);
				ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_name.setText(json.optString("activityName"));
				FontManager.setFont(tv_name, mContext, "fonts/xiyuan.ttf");
				WeiApplication.getInstance().showImagge(mContext, json.optString("activityImage"), iv_image);
				LinearLayout ll_goods_main = (LinearLayout) view.findViewById(R.id.ll_goods_main);
				// This index tag is how onClick finds the entry in hotJsonArray.
				ll_goods_main.setTag(i);
				ll_goods_main.setOnClickListener(this);
				ll_hot.addView(view);
			}
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
		}
	}

	private void getCategorySuccess(JSONObject value, String reply) throws JSONException {
		if (value.getString("ResultCode").equals("1000")
				&& value.getString("Data").length() > 0
				&& !value.getString("Data").equalsIgnoreCase("null")) {
			// Stored only on success, so categoryJson stays null until a valid category reply
			// arrives.
			categoryJson = reply;
			typeJsonArray = value.getJSONArray("Data");
			ll_type.removeAllViews();
			for (int i = 0; i < typeJsonArray.length(); i++) {
				JSONObject json = typeJsonArray.getJSONObject(i);
				View view = LayoutInflater.from(mContext).inflate(R.layout.item_roam_category, null);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_name.setText(json.optString("Name"));
				FontManager.setFont(tv_name, mContext, "fonts/xiyuan.ttf");
				// The tap handler reads this index to look the category up in typeJsonArray.
				tv_name.setTag(i);
				tv_name.setOnClickListener(this);
				ll_type.addView(view);
			}
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// A missing field or a bad tag is only logged, so the tap does nothing.
		try {
			switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.ll_goods_main: {
				// 活动商品列表（漫游模式，商品打开网页预览）
				JSONObject json = hotJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString()));
				Intent intent = new Intent(mContext, SalesBestActivity.class);
				intent.putExtra("hot_view", json.getString("id"));
				intent.putExtra("isHotSale", json.getString("type"));
				intent.putExtra("isRoam", true);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			}
			case R.id.tv_name: {
				// 分类商品列表（国内商城模式），list 为分类菜单数据
				JSONObject json = typeJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString()));
				Intent intent = new Intent(mContext, SortSaleActivity.class);
				// The category id is sent as an int, while the title and the full reply are sent
				// as strings.
				intent.putExtra("id", json.getInt("Id"));
				intent.putExtra("title", json.getString("Name"));
				intent.putExtra("isRoamShop", true);
				intent.putExtra("list", categoryJson);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopAllTask() {
		if (gainActivitiesTask != null) {
			gainActivitiesTask.cancel(true);
			gainActivitiesTask = null;
		}
		if (getCategoryTask != null) {
			getCategoryTask.cancel(true);
			getCategoryTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Tasks are cancelled first so no reply reaches the activity while it tears down.
		stopAllTask();
		VpAux.destroyView(this);
		super.onDestroy();
	}
}
