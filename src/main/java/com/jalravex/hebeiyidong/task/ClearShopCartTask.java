/*
 * Asks the server to clear the whole shop cart and reports the result. The request carries an
 * empty parameter map, and the task ignores any arguments passed to execute. ResultCode "1000"
 * sends 202, other codes send 203, and a null or unparsable reply sends 0.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ClearShopCartTask extends PublicAsyncTask {

	public ClearShopCartTask(Context context,Handler handler){
		this.mContext = context;
		mHandler = handler;
	}
	@Override
	protected String doInBackground(String... arg0) {
		String strResult = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			strResult = HttpUtil.getHttp("/ProductServer/ShopCart/ClearShopCart", paramsMap);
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
					sendMessage(202,result, 0, 0);
				}
				else{
					sendMessage(203,result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
			
		}
		
	}
}
