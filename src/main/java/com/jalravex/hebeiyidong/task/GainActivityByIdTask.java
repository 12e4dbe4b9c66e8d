/*
 * Fetches one activity by id and Type in the background and forwards any non-null response to the
 * handler as code 169, the same code the activity-list task sends.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class GainActivityByIdTask extends PublicAsyncTask{

	/**
	 * 0:id
	 * 1:Type
	 */
	public GainActivityByIdTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("id", params[0]);
			hashMap.put("Type", params[1]);
			result = HttpUtil.getHttp("/ProductServer/Artivities/GainActivityById", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Only null counts as failure here, so an empty response is still sent as 169, unlike the
		// list task's isEmpty check.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(169, result, 0, 0);
		}
	}
	
}
