/*
 * Fetches an activity list in the background with no parameters and forwards the response to the
 * handler as code 169.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class GainActivitiesWithBaoKuanOrTeHuiTask extends PublicAsyncTask{

	String page = null;
	
	public GainActivitiesWithBaoKuanOrTeHuiTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/ProductServer/Artivities/GainActivitiesWithBaoKuanOrTeHui", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Both null and empty text count as failure and send 0; any other response is passed on as
		// 169 without parsing.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			cancel(true);
		} else {
			sendMessage(169, result, 0, 0);
		}
	}
	
}
