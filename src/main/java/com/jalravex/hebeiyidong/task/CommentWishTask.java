/*
 * Posts a comment or reply to a wall entry in the background and reports the outcome to the
 * handler. The four arguments become request parameters, and the response's ResultCode selects the
 * message code.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;
import com.jalravex.hebeiyidong.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class CommentWishTask extends PublicAsyncTask{
	
	/**
	 * 0:wallId
	 * 1:content
	 * 2:replyType
	 * 3:toUser
	 */
	
	public CommentWishTask(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}
	
	@Override
	protected String doInBackground(String... str) {
		String result = null;
		try {
			// Fewer than four arguments throw inside the try, so result stays null and code 0 is
			// sent.
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("wallId", str[0]);
			hashMap.put("content", str[1]);
			hashMap.put("replyType", str[2]);
			hashMap.put("toUser", str[3]);
			result = HttpUtil.getHttp("/WishingWallServer/Wish/CommentWishing", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i("devA", "添加评论result:" + result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				String resultCode = jo.getString("ResultCode");
				// For {"ResultCode":"1000"} code 151 is sent with the full response; any other
				// code sends 152.
				if (resultCode.equals("1000")) {
					sendMessage(151, result, 0, 0);
				} else {
					sendMessage(152, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
