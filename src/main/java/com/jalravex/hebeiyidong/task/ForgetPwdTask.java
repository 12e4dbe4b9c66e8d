/*
 * Requests an SMS code for a phone number in the background, logs the request values and the
 * response, and forwards any non-null response to the handler as code 41.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;
import com.jalravex.hebeiyidong.util.Log;

import java.util.HashMap;

public class ForgetPwdTask extends PublicAsyncTask{

	/*
	 * 0:smstype
	 * 1:phonenumber
	 */
	public ForgetPwdTask(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... str) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("smstype", str[0]);
			hashMap.put("phonenumber", str[1]);
			// The two values are read back from the map only for the log line below; the request
			// uses the map as built.
			String str0 = (String) hashMap.get("smstype");
			String str1 = (String) hashMap.get("phonenumber");
			Log.i("devB", "str0:" + str0 + "str1:" + str1);
			result = HttpUtil.getHttp("/SmsServer/SMS/SendSmsCode", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		Log.i("devB", "the result is " + result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(41, result, 0, 0);
		}
	}

}
