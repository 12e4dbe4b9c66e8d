/*
 * Shows the total profit and a list of monthly profits, both taken from the JSON string in the
 * "sales_json" extra. initValue runs once in onCreate. It parses the string, formats the total and
 * copies the monthSummary entries into monthArray in reverse order. MonthAdapter then renders one
 * row per entry from that array. If parsing fails, a toast appears and the list is still attached,
 * holding whatever entries were copied before the failure.
 */
package com.jalravex.hebeiyidong.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.util.FontManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 累计收益：extra "sales_json" 是 MyProfit 返回的 Data（profit 总收益，monthSummary 每月收益）。
 */
public class ProfitActivity extends FragmentActivity implements View.OnClickListener {

	private Context mContext = null;

	private TextView tv_profit_total;
	private ListView lv_profit_month;

	/** 每月收益，最近的月份在前 */
	private JSONArray monthArray = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profit);
		mContext = this;
		initView();
		initValue();
	}

	private void initView() {
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.ProfitActivity_title));
		FontManager.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");

		tv_profit_total = (TextView) findViewById(R.id.tv_profit_total);
		lv_profit_month = (ListView) findViewById(R.id.lv_profit_month);
		FontManager.setFont(tv_profit_total, this, "fonts/zhunyuan.ttf");
		FontManager.setFont(findViewById(R.id.tv_profit_total_title), this, "fonts/xiyuan.ttf");
		FontManager.setFont(findViewById(R.id.tv_time_title), this, "fonts/xiyuan.ttf");
		FontManager.setFont(findViewById(R.id.tv_profit_title), this, "fonts/xiyuan.ttf");
		FontManager.setFont(findViewById(R.id.tv_profit_des), this, "fonts/xiyuan.ttf");
	}

	private void initValue() {
		try {
			// A missing extra or malformed text throws here and goes to the catch.
			JSONObject profitJson = new JSONObject(getIntent().getStringExtra("sales_json"));
			String profit = profitJson.getString("profit");
			// 与我的销售页一样，"0" 显示为 0.0
			if (TextUtils.equals(profit, "0")) {
				profit = "0.0";
			}
			// Example: profit "0" shows as the unit followed by 0.0, while "12.5" shows unchanged.
			tv_profit_total.setText(getString(R.string.menu_sliding_unit) + profit);

			// monthSummary 按字符串取出再解析，数组或数组的文本都可以
			JSONArray ja = new JSONArray(profitJson.getString("monthSummary"));
			for (int i = ja.length() - 1; i >= 0; i--) {
				monthArray.put(ja.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.common_network_data_fail), Toast.LENGTH_SHORT).show();
		}
		// Set after the try so the list always gets an adapter, which is empty when parsing failed
		// early.
		lv_profit_month.setAdapter(new MonthAdapter());
	}

	/**
	 * Reads monthArray directly. The array is filled before this adapter is created and is not
	 * changed afterwards.
	 */
	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return monthArray.length();
		}

		@Override
		public Object getItem(int position) {
			return monthArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			if (convertView == null) {
				itemView = new ItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_profit_month, null);
				itemView.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
				itemView.tv_month_profit = (TextView) convertView.findViewById(R.id.tv_month_profit);
				FontManager.setFont(itemView.tv_month, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_month_profit, mContext, "fonts/xiyuan.ttf");
				// The holder stored on the tag lets recycled rows skip the view lookups and font
				// setup.
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			JSONObject json = monthArray.optJSONObject(position);
			// optString returns an empty string for a missing key, and that value is shown as 0.0.
			// Example: an entry with no monthProfit shows the unit followed by 0.0.
			String monthProfit = json.optString("monthProfit");
			itemView.tv_month.setText(json.optString("month"));
			itemView.tv_month_profit.setText(getString(R.string.menu_sliding_unit)
					+ (TextUtils.isEmpty(monthProfit) ? "0.0" : monthProfit));
			return convertView;
		}

		class ItemView {
			TextView tv_month;
			TextView tv_month_profit;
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
