/*
 * Posts an activity check on a background thread and reports the outcome to the caller's Handler.
 * doInBackground sends the activity id, mobile and products to a separate activity base URL and
 * returns the raw reply, or null on any exception; onPostExecute then picks a message code from
 * that reply.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityCheckTask extends PublicAsyncTask {
	public ActivityCheckTask(Context context,Handler handler){
		this.mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... arg) {
		String strResult = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("ActivityId",arg[0]);
			paramsMap.put("Mobile",arg[1]);
			paramsMap.put("Products",arg[2]);
			strResult = HttpUtil.getHttpWithUrl(Contents.ACTIVITY_URL_HTTP,"/ActivitiesCheck/ActivityCheck", paramsMap,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result == null) {
			sendMessage(0, null, 0, 0);
		}else {
			try {
				JSONObject json = new JSONObject(result);
				String status = json.getString("ResultCode");
				// Only a ResultCode of "1000" yields 218 and other codes yield 219; a body that is
				// not JSON or lacks ResultCode lands in the catch and yields 0.
				if(status.equals("1000")){
					sendMessage(218,result, 0, 0);
				}
				else{
					sendMessage(219,result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
