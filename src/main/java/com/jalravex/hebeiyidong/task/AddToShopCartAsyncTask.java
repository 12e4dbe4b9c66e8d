/*
 * Adds a product SKU to the shop cart for a store and reports the result to the Handler. The five
 * positional arguments are product id, SKU id, store id, isReturnDataList and quantity, and all
 * are forwarded as strings.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class AddToShopCartAsyncTask extends PublicAsyncTask{
	public AddToShopCartAsyncTask(Context context,Handler handler){
		this.mContext = context;
		mHandler = handler;
	}	
	@Override
	protected String doInBackground(String... arg0) {
		String strResult = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("productId", arg0[0]);
			paramsMap.put("skuid", arg0[1]);
			paramsMap.put("storeId",arg0[2]);
			paramsMap.put("isReturnDataList",arg0[3]);
			paramsMap.put("Num", arg0[4]);
			strResult = HttpUtil.getHttp("/ProductServer/ShopCart/AddToShopCart", paramsMap);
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
				JSONObject json = new JSONObject(result);
				String status = json.getString("ResultCode");
				// "1000" gives 206 and any other ResultCode gives 207, both carrying the raw
				// reply; null or non-JSON replies give 0 with no body.
				if(status.equals("1000")){
					sendMessage(206,result, 0, 0);
				}
				else{
					sendMessage(207,result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
			
		}
	}
}
