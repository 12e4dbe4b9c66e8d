/*
 * Uploads a device-info string off the main thread and reports the outcome to the handler passed
 * in. The string in params[0] goes to the "sendDeviceInfo" call. A null reply becomes code 96, and
 * any other reply becomes code 95 carrying the text.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 自定义异步Task，上传设备信息
 */
public class SendDeviceInfoTask extends PublicAsyncTask {
	private static final String DEVICEINFO = "device_info";
	String mdeinfo = null;

	public SendDeviceInfoTask(Handler handler, Context context) {
		super();
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put(DEVICEINFO, params[0]);

			result = HttpUtil.getHttpObject("sendDeviceInfo", hm, mContext);
		} catch (Exception e) {

			// Any failure, including a missing params[0], is only printed, so result stays null
			// and code 96 follows.
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(96, null, 0, 0);
		} else {
			sendMessage(95, result, 0, 0);

		}
	}
}
