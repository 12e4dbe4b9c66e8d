/*
 * Deletes products in the background and reports to the handler, checking the response's
 * ResultCode to choose between a success and a failure message code.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class DeleteProductAsyncTask extends PublicAsyncTask{

	/**
	 * 0：商品id
	 */
	public DeleteProductAsyncTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... str) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// The single argument is sent under the key productIds; the shown code passes it
			// through unchanged.
			hashMap.put("productIds", str[0]);
			result = HttpUtil.getHttp("/ProductServer/Product/DeleteProduct", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				String resultCode = jo.getString("ResultCode");
				// "1000" sends 40; other codes send 170; unparseable text or a missing ResultCode
				// sends 0.
				if (resultCode.equals("1000")) {
					sendMessage(40, result, 0, 0);
				} else {
					sendMessage(170, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
	
}
