/*
 * Creates a store product group from a title, product id and description, using
 * HttpUtil.getHttpObject with a method name and the Context instead of a URL path. The reply is
 * not parsed: any non-null result is sent as 128 with the text, and null is sent as 129.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class AddStoreProductGroupTask extends PublicAsyncTask {
	public AddStoreProductGroupTask(Context ctx,Handler handler){
		this.mContext = ctx;
		this.mHandler = handler;
	}
	@Override
	protected String doInBackground(String... arg0) {
		String strResult = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("title", arg0[0]);
			paramsMap.put("productId", arg0[1]);
			paramsMap.put("description", arg0[2]);
			strResult = HttpUtil.getHttpObject("AddStoreProductGroup",paramsMap, mContext);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
	@Override
	protected void onPostExecute(String result) {
		if(result == null) {
			sendMessage(129, null, 0, 0);
		}else {
			sendMessage(128, result, 0, 0);
		}
	}

}
