/*
 * Sends profile changes for a passport and reports the result to the Handler. It extends AsyncTask
 * directly and builds its Message by hand instead of using PublicAsyncTask.sendMessage.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class ModifyProfileTask extends AsyncTask<String, Void, String> {

	private Handler mHandler;
	private Context mContext;

	public ModifyProfileTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String data = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// The order of params is passport, gender, birthday, incomeRange, nickname.
			hm.put("passport", params[0]);
			hm.put("gender", params[1]);
			hm.put("birthday", params[2]);
			hm.put("incomeRange", params[3]);
			hm.put("nickname", params[4]);
			data = HttpUtil.getHttp("/StoreServer/StoreMasterInfo/ModifyProfile", hm);
		} catch (Exception e) {

		}
		// Exceptions are dropped without printing, so a failure shows only as a null result.
		return data;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = mHandler.obtainMessage();
		if (result == null)
			msg.what = 0;
		else
			msg.what = 96;
		// obj is set to the result in both branches, so on failure the message carries what 0 and
		// a null obj.
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		mHandler.sendMessageDelayed(msg, 0);
	}
}
