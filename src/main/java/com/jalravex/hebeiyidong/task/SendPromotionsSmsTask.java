/*
 * Asks the server, through the "sendPromotionsSms" call, to text a promotion to the phone number
 * given as params[0], then reports back through the handler: code 84 with the reply when one
 * arrives, code 85 otherwise.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 自定义异步Task 发送促销短信给手机客户
 */
public class SendPromotionsSmsTask extends PublicAsyncTask {

	public SendPromotionsSmsTask(Handler handler, Context context) {
		super();
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("mobilePhone", params[0]);

			result = HttpUtil.getHttpObject("sendPromotionsSms", hm, mContext);

		} catch (Exception e) {
			// Errors are swallowed after printing, which leaves result null, so the caller sees
			// code 85.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			sendMessage(84, result, 0, 0);
		} else {
			sendMessage(85, null, 0, 0);

		}

	}
}
