/*
 * Updates store settings in the background from six positional arguments and forwards any non-null
 * response to the handler as code 37, or 0 when none came back.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class EditStoreTask extends PublicAsyncTask{

	/**
	 * 修改店铺，0:storeName,1:StoreLogo,2:weixinNum,3:themeId,4:isShowPhoneNo,5:otherContacts
	 */
	public EditStoreTask(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... str) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Every value, including themeId and isShowPhoneNo, is sent as the string passed in;
			// none is parsed or checked here.
			hashMap.put("storeName", str[0]);
			hashMap.put("StoreLogo", str[1]);
			hashMap.put("weixinNum", str[2]);
			hashMap.put("themeId", str[3]);
			hashMap.put("isShowPhoneNo", str[4]);
			hashMap.put("otherContacts", str[5]);
			result = HttpUtil.getHttp("/StoreServer/Store/EditStore", hashMap);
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
			sendMessage(37, result, 0, 0);
		}
	}
	
}
