/*
 * Asks the server to clear cart entries for one product id and reports the answer to the Handler.
 * onPostExecute reads ResultCode from the JSON reply: "1000" sends 200 with the reply and other
 * codes send 201. A null or unreadable reply sends 0 with no body.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ClearShopCartByProductIdTask extends PublicAsyncTask {
	public ClearShopCartByProductIdTask(Context context,Handler handler){
		this.mContext = context;
		mHandler = handler;
	}
	@Override
	protected String doInBackground(String... arg0) {
		String strResult = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			// Only the first argument is read; any further values are ignored.
			paramsMap.put("productid", arg0[0]);
			strResult = HttpUtil.getHttp("/ProductServer/ShopCart/ClearShopCartByProductId", paramsMap);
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
					sendMessage(200,result, 0, 0);
				}
				else{
					sendMessage(201,result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
			
		}
		
	}
}
