/*
 * Shows the profit for one month and lets the user request a withdrawal. onCreate takes the month
 * from the "month" extra, falling back to the current month. initValue then scans the monthSummary
 * array in the cached "profit_json" preference for an entry whose normalized month matches. The
 * withdraw button runs WithdrawCashAsyncTask. The task field blocks a second request until the
 * handler receives a reply, a timeout, a cancel or an error, and onDestroy cancels any request
 * still running.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.WithdrawCashAsyncTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.MUtil;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 月收益：extra "month"（yyyy-MM）那个月的收益，取自我的销售页缓存的 "profit_json"（MyProfit 的 Data）。
 * 下面的按钮申请提现（WithdrawCashAsyncTask）。
 */
public class ProfitDetailActivity extends FragmentActivity implements View.OnClickListener {

	private Context mContext = null;

	/**
	 * The target month, compared as text with each normalized month string in the cache, such as
	 * "2015-05".
	 */
	private String month = null;

	private TextView tv_month_title;
	private TextView tv_month_profit;
	private TextView tv_withdraw;

	/**
	 * Non-null while a withdrawal request runs.
	 */
	private WithdrawCashAsyncTask withdrawCashAsyncTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profit_detail);
		mContext = this;
		month = getIntent().getStringExtra("month");
		// 我的销售页还没拿到收益数据时 month 为空，这时就是本月
		if (month == null) {
			month = MUtil.getStringMonth();
		}
		initView();
		initValue();
	}

	private void initView() {
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.ProfitDetailActivity_title));
		FontManager.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");

		tv_month_title = (TextView) findViewById(R.id.tv_month_title);
		tv_month_profit = (TextView) findViewById(R.id.tv_month_profit);
		tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
		tv_withdraw.setOnClickListener(this);
		FontManager.setFont(tv_month_title, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_month_profit, this, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_withdraw, this, "fonts/zhunyuan.ttf");
		FontManager.setFont(findViewById(R.id.tv_tip), this, "fonts/xiyuan.ttf");
	}

	private void initValue() {
		tv_month_title.setText(getString(R.string.ProfitDetailActivity_start) + month
				+ getString(R.string.ProfitDetailActivity_end));
		// Stays null when the cache is missing, cannot be parsed or has no matching month; the
		// no-profit text is then shown.
		String monthProfit = null;
		try {
			String profit = SharedPreferencesHelper.getInstance(mContext).getStringValue("profit_json");
			JSONObject profitJson = new JSONObject(profit);
			JSONArray ja = new JSONArray(profitJson.getString("monthSummary"));
			for (int i = 0; i < ja.length(); i++) {
				JSONObject j = ja.getJSONObject(i);
				String m = j.getString("month");
				// 与我的销售页一样，"2015-5" 补成 "2015-05"
				if (m.length() < 7) {
					m = m.substring(0, 5) + "0" + m.substring(5);
				}
				// If several entries share the same month, the last one wins, because later
				// matches overwrite earlier ones.
				if (m.equals(month)) {
					monthProfit = j.getString("monthProfit");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty monthProfit string also counts as no profit.
		if (TextUtils.isEmpty(monthProfit)) {
			tv_month_profit.setText(getString(R.string.ProfitDetailActivity_no_profit_thismonth));
		} else {
			tv_month_profit.setText(getString(R.string.menu_sliding_unit) + monthProfit);
		}
	}

	/** 申请提现 */
	private void runWithdrawCashTask() {
		// A tap while a request is running only shows a toast; no second request starts.
		if (withdrawCashAsyncTask != null) {
			Toast.makeText(mContext, getString(R.string.ProfitDetailActivity_task_exist), Toast.LENGTH_SHORT).show();
			return;
		}
		ProgressDialogOperate.showProgressDialog(mContext, handler);
		withdrawCashAsyncTask = new WithdrawCashAsyncTask(mContext, handler);
		withdrawCashAsyncTask.execute();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message, before the message is handled.
			ProgressDialogOperate.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 135:
					// Both the reply case and the timeout case clear the task so the button works
					// again. The reply's Message is shown without any check of its result code.
					withdrawCashAsyncTask = null;
					Toast.makeText(mContext, new JSONObject(msg.obj.toString()).getString("Message"),
							Toast.LENGTH_SHORT).show();
					break;
				case 136:
					withdrawCashAsyncTask = null;
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 155:// 请求取消
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// A reply without a parsable Message ends up here. The task field is already null
				// at this point, so the call that follows has nothing to cancel.
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	private void stopAllTask() {
		if (withdrawCashAsyncTask != null) {
			withdrawCashAsyncTask.cancel(true);
			withdrawCashAsyncTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_withdraw:
			runWithdrawCashTask();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any running withdrawal request so its reply does not reach a finished activity.
		stopAllTask();
		super.onDestroy();
	}
}
