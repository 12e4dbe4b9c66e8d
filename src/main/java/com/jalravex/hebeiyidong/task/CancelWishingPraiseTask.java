/*
 * Withdraws a user's like on a wishing-wall entry by sending the wall id and user id, and logs the
 * raw reply before classifying it. ResultCode "1000" maps to 210, other codes map to 211, and a
 * null or malformed reply maps to 0.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;
import com.jalravex.hebeiyidong.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class CancelWishingPraiseTask extends PublicAsyncTask {
	public CancelWishingPraiseTask(Context context,Handler handler){
		this.mContext = context;
		mHandler = handler;
	}
	@Override
	protected String doInBackground(String... arg) {
		String strResult =null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("wallId",arg[0]);
			// Both ids are required in order; passing only one throws inside the try and the
			// caller receives code 0.
			paramsMap.put("currentUserId",arg[1]);
			strResult = HttpUtil.getHttp("/WishingWallServer/Wish/CancelWishingPraise", paramsMap);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i("appdebug", "取消赞result:"+result);
		if(result == null) {
			sendMessage(0, null, 0, 0);
		}else {
			try {
				JSONObject json = new JSONObject(result);
				String status = json.getString("ResultCode");
				if(status.equals("1000")){
					sendMessage(210,result, 0, 0);
				}
				else{
					sendMessage(211,result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
			
		}
	}

}
