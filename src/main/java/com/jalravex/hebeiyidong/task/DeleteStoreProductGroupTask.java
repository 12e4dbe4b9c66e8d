/*
 * Deletes a store product group by id in the background through HttpUtil.getHttpObject, which also
 * receives the context, and reports code 132 with the response or 133 when it is null.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class DeleteStoreProductGroupTask extends PublicAsyncTask{

	/**
	 * 0：分组id
	 */
	public DeleteStoreProductGroupTask(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... str) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("groupId", str[0]);
			result = HttpUtil.getHttpObject("DeleteStoreProductGroup", hashMap, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			// Failure uses its own code 133 rather than the 0 most of these tasks send.
			sendMessage(133, null, 0, 0);
		} else {
			sendMessage(132, result, 0, 0);
		}
	}
	
}
