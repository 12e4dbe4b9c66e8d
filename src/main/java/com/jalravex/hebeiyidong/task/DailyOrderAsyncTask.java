/*
 * Loads daily orders in the background and reports to the handler, using 20 for a response and
 * 1020 when none came back, instead of 0.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class DailyOrderAsyncTask extends PublicAsyncTask{

	public DailyOrderAsyncTask(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}
	
	@Override
	protected String doInBackground(String... str) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Arguments are ignored; the request always asks for page 1 with a page size of 100,
			// stored as Integer values.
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
			sendMessage(1020, null, 0, 0);
		} else {
			sendMessage(20, result, 0, 0);
		}
	}

}
