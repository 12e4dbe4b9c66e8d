/*
 * Asks the SMS service to send a verification code, taking the SMS type from params[0] and the
 * phone number from params[1]. Any non-null reply goes to the handler unparsed as code 5. A null
 * reply, including one left after a caught error, becomes code 0.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 自定义异步Task, 发送短信获得验证码
 */
public class VerifyPhoneNumberTask extends PublicAsyncTask {
	public VerifyPhoneNumberTask(Context ctx, Handler handler) {
		super();
		this.mContext = ctx;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("smstype", params[0]);
			hm.put("phonenumber", params[1]);
			result = HttpUtil.getHttp("/SmsServer/SMS/SendSmsCode", hm);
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
			sendMessage(5, result, 0, 0);
		}
	}
}
