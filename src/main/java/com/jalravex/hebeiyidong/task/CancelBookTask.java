/*
 * Cancels a booking identified by a consignee id and reports the server's verdict to the Handler.
 * onPostExecute parses the reply as JSON and chooses 190 for ResultCode "1000" and 191 for any
 * other code. It sends 0 with no body when the reply is null or cannot be read.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CancelBookTask extends PublicAsyncTask {

	public CancelBookTask(Context context,Handler handler){
		this.mContext = context;
		mHandler = handler;
	}
	@Override
	protected String doInBackground(String... arg) {
		String strResult = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("consignee_id",arg[0]);
			strResult = HttpUtil.getHttp("/StoreServer/Store/CancelBook", paramsMap);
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
				if(status.equals("1000")){
					sendMessage(190,result, 0, 0);
				}
				else{
					sendMessage(191,result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
			
		}
	}

}
