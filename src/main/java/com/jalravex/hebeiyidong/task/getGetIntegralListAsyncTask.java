/*
 * Fetches the points-gain list with no request parameters. Because it extends AsyncTask directly,
 * it builds the handler message itself: what is 61 for a null reply and 60 otherwise, obj holds
 * the reply, and both args are 0.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class getGetIntegralListAsyncTask extends AsyncTask<Void, Void, String> {
	Context context = null;
	Handler handler = null;

	public getGetIntegralListAsyncTask(Context c, Handler h) {

		context = c;
		handler = h;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/ProductServer/Integral/GainIntegralList", hm);

		} catch (Exception e) {

		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = handler.obtainMessage();
		if (result == null) {
			msg.what = 61;
		} else {
			msg.what = 60;
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		// A zero delay queues the message the same way a plain sendMessage call would.
		handler.sendMessageDelayed(msg, 0);
	}

}
