/*
 * Fetches one page of an activity listing on a background thread and posts the raw reply to the
 * handler. The page is fixed at construction, while id, Type and pagesize come from execute() in
 * that order.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class GainActivityByPageAndIdTask extends PublicAsyncTask{

	/**
	 * The default of 1 is replaced by the value the constructor receives.
	 */
	private int page = 1;

	/**
	 * 0:id
	 * 1:Type
	 * 2:pagesize
	 */
	public GainActivityByPageAndIdTask(Context context, Handler handler, int page) {
		this.mContext = context;
		this.mHandler = handler;
		this.page = page;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("id", params[0]);
			hashMap.put("Type", params[1]);
			hashMap.put("pagesize", params[2]);
			hashMap.put("page", page);
			result = HttpUtil.getHttp("/ProductServer/Artivities/GainActivityByPageAndId", hashMap);
		} catch (Exception e) {
			// A failed request leaves result null, which onPostExecute turns into message 0 with
			// no body.
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Any reply goes out as 238 unparsed; the receiver checks ResultCode and Data.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(238, result, 0, 0);
		}
	}
	
}
