/*
 * Fetches daily order data off the UI thread and reports to the handler with code 22 and the
 * response, or 1022 when the request yields null.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 日营业额
 */
public class DailyTuenoverAsyncTask extends PublicAsyncTask{

	public DailyTuenoverAsyncTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Arguments are not read; paging is fixed at page 1, size 100, matching the daily
			// order task's request.
			hashMap.put("pageindex", 1);
			hashMap.put("pagesize", 100);
			result = HttpUtil.getHttp("/OrderServer/Order/DailyOrders", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(1022, null, 0, 0);
		} else {
			sendMessage(22, result, 0, 0);
		}
	}
	
}
