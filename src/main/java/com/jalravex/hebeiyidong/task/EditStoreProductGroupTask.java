/*
 * Updates a store product group's title, products and description in the background via
 * HttpUtil.getHttpObject and reports code 130 with the response, or 131 when the result is null.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class EditStoreProductGroupTask extends PublicAsyncTask{

	/**
	 * 0：分组Id
	 * 1：标题
	 * 2：商品
	 * 3：描述
	 */
	
	public EditStoreProductGroupTask(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... str) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Arguments are positional: group id, title, product id value, description; fewer than
			// four throws and is caught, giving code 131.
			hashMap.put("groupId", str[0]);
			hashMap.put("title", str[1]);
			hashMap.put("productId", str[2]);
			hashMap.put("description", str[3]);
			result = HttpUtil.getHttpObject("EditStoreProductGroup", hashMap, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(131, null, 0, 0);
		} else {
			sendMessage(130, result, 0, 0);
		}
	}

}
