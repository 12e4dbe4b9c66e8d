/*
 * Checks an activation code (params[0]) for a phone number (params[1]) with the SMS service. The
 * raw reply goes to the handler as code 7, or as code 0 when it is null.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;
import com.jalravex.hebeiyidong.util.Log;

import java.util.HashMap;

/**
 * 自定义异步Task 验证激活码
 */
public class VerifySignCodeTask extends PublicAsyncTask {
	public VerifySignCodeTask(Context ctx, Handler handler) {
		super();
		this.mContext = ctx;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("signcode", params[0]);
			hm.put("phonenumber", params[1]);
			// Reads the phone number back out of the map only to log it; the request does not
			// depend on this.
			String str1 = (String) hm.get("phonenumber");
			Log.i("devlog", " str1:"+str1);
			result = HttpUtil.getHttp("/SmsServer/SMS/VerifySignCode", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(7, result, 0, 0);
		}
	}
}
