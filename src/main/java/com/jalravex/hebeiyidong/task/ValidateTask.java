/*
 * Checks a phone number and SMS code pair (params[0] and params[1]) against the ValidateContract
 * endpoint. Any non-null reply is passed on unparsed as code 225, so the handler must read the
 * reply to learn the verdict. A null reply gives code 224.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class ValidateTask extends PublicAsyncTask {

	public ValidateTask(Context ctx, Handler handler) {
		super();
		this.mContext = ctx;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("telphone", params[0]);
			hm.put("smsCode", params[1]);
			result = HttpUtil.getHttp("/VeriCodeServer/VeriCode/ValidateContract",
					hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(224, null, 0, 0);
		} else {
			sendMessage(225, result, 0, 0);
		}
	}
}
