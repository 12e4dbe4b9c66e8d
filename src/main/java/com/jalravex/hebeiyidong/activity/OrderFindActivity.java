/*
 * Finds one order by paging through the order lists of a single type and hands the match to a
 * subclass. A subclass calls startFindOrder, which starts GetOrderListAsyncTask for the current
 * page. The handler parses each reply and passes its Data array to findOrder, which asks
 * isThisOrder about every entry and calls showOrder on the first match. Otherwise it requests the
 * next page while pages come back full, and shows tv_no_order after a short page.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.GetOrderListAsyncTask;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情（OrderInfoActivity）和订单分享（OrderShareActivity）共用：调用方只给订单号或订单id和订单类型，
 * 所以按类型一页页取订单列表（GetOrderListAsyncTask），找到这张订单再交给子类显示，找不到显示 tv_no_order。
 */
abstract class OrderFindActivity extends FragmentActivity {

	/** 订单列表每页条数，与 OrderFragment 相同 */
	private static final int PAGE_AMOUNT = 20;

	private int findType = 1;
	/**
	 * 1-based page number. It only grows, by one for each full page that held no match.
	 */
	private int page = 1;

	/**
	 * Non-null while a page request is in flight, so at most one request runs at a time.
	 */
	private GetOrderListAsyncTask task = null;

	/** 是不是要找的这张订单 */
	abstract boolean isThisOrder(JSONObject json) throws Exception;

	/** 显示找到的订单 */
	abstract void showOrder(JSONObject json) throws Exception;

	/** 在 orderType 类型的订单里从第一页找起 */
	void startFindOrder(int orderType) {
		findType = orderType;
		runGetOrderListTask();
	}

	/** 取第 page 页订单 */
	private void runGetOrderListTask() {
		// A call made while a request is still running is dropped, not queued.
		if (task == null) {
			ProgressDialogOperate.showProgressDialog(this, handler);
			task = new GetOrderListAsyncTask(this, handler, page, findType, page == 1 ? 0 : 1);
			task.execute();
		}
	}

	/** 在一页订单里找这张订单，没找到且这页是满的就取下一页 */
	private void findOrder(JSONArray ja) throws Exception {
		for (int i = 0; i < ja.length(); i++) {
			JSONObject json = ja.getJSONObject(i);
			if (isThisOrder(json)) {
				showOrder(json);
				return;
			}
		}
		// A page shorter than PAGE_AMOUNT is taken as the last one. For example, 20 unmatched
		// entries lead to a request for the next page, while 7 unmatched entries end the search.
		if (ja.length() >= PAGE_AMOUNT) {
			page++;
			runGetOrderListTask();
		} else {
			findViewById(R.id.tv_no_order).setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message; runGetOrderListTask shows the dialog again if another
			// page is fetched.
			ProgressDialogOperate.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 12:
				case 66: {
					// Cleared before findOrder runs, so findOrder can start the next page request
					// from inside this same callback.
					task = null;
					JSONObject json = new JSONObject(msg.obj.toString());
					// Any ResultCode other than 1000 shows the server's Message and ends the
					// search with nothing shown.
					if (json.getInt("ResultCode") != 1000) {
						Toast.makeText(OrderFindActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
						break;
					}
					JSONArray ja = json.optJSONArray("Data");
					// A missing Data array counts as an empty page, so the search ends and
					// tv_no_order is shown.
					findOrder(ja == null ? new JSONArray() : ja);
					break;
				}
				case 155:// 请求取消
					stopAllTask();
					break;
				case 0:
				case 67:
					Toast.makeText(OrderFindActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Parse failures and exceptions thrown by isThisOrder or showOrder land here and
				// end the search like a timeout.
				e.printStackTrace();
				Toast.makeText(OrderFindActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	private void stopAllTask() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any running page request so its reply does not reach a finished activity.
		stopAllTask();
		super.onDestroy();
	}
}
