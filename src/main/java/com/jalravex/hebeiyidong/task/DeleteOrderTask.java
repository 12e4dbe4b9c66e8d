/*
 * Deletes one order by id in the background and forwards any non-null response to the handler as
 * code 44, or sends 0 when nothing came back.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class DeleteOrderTask extends PublicAsyncTask{

	/**
	 * 0:orderId
	 */
	
	public DeleteOrderTask(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("orderId", params[0]);
			result = HttpUtil.getHttp("/OrderServer/Order/DeleteOrder", hashMap);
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
			// The response body is not checked here, so a refused delete also arrives as code 44.
			sendMessage(44, result, 0, 0);
		}
	}
	
}
