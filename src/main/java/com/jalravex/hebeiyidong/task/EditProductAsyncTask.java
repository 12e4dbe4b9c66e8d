/*
 * Updates a product's description in the background via HttpUtil.getHttpObject, which is also
 * given the context, and forwards any non-null response to the handler as code 38.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class EditProductAsyncTask extends PublicAsyncTask{

	/**
	 * 0：商品id
	 * 1：商品描述
	 */
	public EditProductAsyncTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... str) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("productid", str[0]);
			hashMap.put("description", str[1]);
			result = HttpUtil.getHttpObject("EditProduct", hashMap, mContext);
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
			// The response is not parsed, so any server answer arrives as code 38; only a null
			// result sends 0.
			sendMessage(38, result, 0, 0);
		}
	}
}
