/*
 * Registers a store by sending the phone number, SMS code, new password and its repeat, taken from
 * params[0] to params[3]. The reply is forwarded unparsed as code 1, or as code 0 when it is null.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 自定义异步Task，提交手机号、验证码和新密码注册门店
 */
public class VerifyPasswordTask extends PublicAsyncTask {
	public VerifyPasswordTask(Context ctx, Handler handler) {
		super();
		this.mContext = ctx;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("phonenumber", params[0]);
			hm.put("smscode", params[1]);
			hm.put("newPassword", params[2]);
			// Both password entries are sent as given; they are not compared before the request.
			hm.put("repeatNewPassword", params[3]);
			result = HttpUtil.getHttp("/StoreServer/Store/RegisterStore", hm);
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
			sendMessage(1, result, 0, 0);
		}
	}
}
