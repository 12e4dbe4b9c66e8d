/*
 * Requests an SMS verification code for a contract flow. doInBackground posts the phone number
 * (params[0]) and the virtual type (params[1]), together with a fixed passMode of 0 and smstype of
 * 4, to the SendSMSCode endpoint. onPostExecute maps the reply to a handler code. Both params must
 * be present.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class SendSMSCodeContractTask extends PublicAsyncTask {
	private static final String TAG = "SendSMSCodeTask";

	public SendSMSCodeContractTask(Context context, Handler handler) {
		super();
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;

		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("telphone", params[0]);
			map.put("passMode", "0");
			map.put("smstype", "4");
			map.put("pVirtualType", params[1]);
			result = HttpUtil.getHttp("/VeriCodeServer/VeriCode/SendSMSCode",
					map);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null and empty replies are treated alike: the handler gets code 0 with no payload, then
		// the task is marked cancelled.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			this.cancel(true);
		} else {
			try {
				sendMessage(236, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
				this.cancel(true);
			}
		}
	}

}
