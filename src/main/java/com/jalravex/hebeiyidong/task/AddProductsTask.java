/*
 * Adds a batch of products passed as a single productIds string and reports whether the server
 * accepted it. The request and raw reply are logged through the app's Log helper, and
 * onPostExecute maps ResultCode "1000" to 124, any other code to 125, and a null or unparsable
 * reply to 0.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;
import com.jalravex.hebeiyidong.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class AddProductsTask extends PublicAsyncTask{
	public AddProductsTask(Context context,Handler handler){
		this.mContext = context;
		mHandler = handler;
	}
	@Override
	protected String doInBackground(String... arg) {
		String strResult = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			// All ids travel in the one first argument; this task does not split or validate them.
			paramsMap.put("productIds",arg[0]);
			Log.i("appdebug",arg[0]);
			strResult = HttpUtil.getHttp("/ProductServer/Product/AddProducts", paramsMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(result == null) {
			sendMessage(0, null, 0, 0);
		}else {
			try {
				Log.i("appdebug", result);
				JSONObject json = new JSONObject(result);
				String status = json.getString("ResultCode");
				if(status.equals("1000")){
					
					
					sendMessage(124,result, 0, 0);
				}
				else{
					sendMessage(125,result, 0, 0);
				}
				
				
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
			
		}
		
	}
}
