/*
 * Requests one page of comments for a wall entry off the UI thread, then reports to the handler
 * given to the constructor. doInBackground returns the raw response or null, and onPostExecute
 * maps it to a message code.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CommentTask extends PublicAsyncTask{

	/**
	 * 0:wallId
	 * 1:startIndex
	 * 2:endIndex
	 */
	
	public CommentTask(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}
	
	@Override
	protected String doInBackground(String... str) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("wallId", str[0]);
			hashMap.put("startIndex", str[1]);
			hashMap.put("endIndex", str[2]);
			result = HttpUtil.getHttp("/WishingWallServer/Wish/GetCommentListByPage", hashMap);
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
				// Only ResultCode "1000" sends 160; other codes send 161, while non-JSON text or a
				// missing ResultCode is caught and sends 0.
				if (resultCode.equals("1000")) {
					sendMessage(160, result, 0, 0);
				} else {
					sendMessage(161, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
	
}
