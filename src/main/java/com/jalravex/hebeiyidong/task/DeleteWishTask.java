/*
 * Deletes a wall entry by id in the background and reports the outcome to the handler, using the
 * response's ResultCode to pick the message code.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class DeleteWishTask extends PublicAsyncTask{
	
	/**
	 * 0:wallId
	 */
	
	public DeleteWishTask(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}
	
	@Override
	protected String doInBackground(String... str) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// A missing argument throws inside the try, leaving result null so code 0 is sent.
			hashMap.put("wallId", str[0]);
			result = HttpUtil.getHttp("/WishingWallServer/Wish/DeleteWishing", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				String resultCode = jo.getString("ResultCode");
				// For ResultCode "1000" code 149 is sent; any other code sends 150, and invalid
				// JSON sends 0.
				if (resultCode.equals("1000")) {
					sendMessage(149, result, 0, 0);
				} else {
					sendMessage(150, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
