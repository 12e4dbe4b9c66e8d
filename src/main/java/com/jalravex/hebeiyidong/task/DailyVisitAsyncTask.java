/*
 * Requests daily visit figures in the background and passes the raw response to the handler as
 * code 21, or code 1021 with no payload when the result is null.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 日访客
 */
public class DailyVisitAsyncTask extends PublicAsyncTask{

	public DailyVisitAsyncTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			// The parameter map stays empty, so arguments passed to execute are ignored.
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/ReportServer/Report/DailyTVisits", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(1021, null, 0, 0);
		} else {
			sendMessage(21, result, 0, 0);
		}
	}

}
