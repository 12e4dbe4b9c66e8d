/*
 * Looks up a phone number from a code in the background and forwards the response to the handler
 * as code 239.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class FindPhoneByCodeTask extends PublicAsyncTask{

	public FindPhoneByCodeTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("code", params[0]);
			result = HttpUtil.getHttp("/HebeiydServer/HebeiydApi/FindPhoneByCode", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// TextUtils.isEmpty treats both null and an empty string as failure, so an empty response
		// also sends 0.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(239, result, 0, 0);
		}
	}
	
}
