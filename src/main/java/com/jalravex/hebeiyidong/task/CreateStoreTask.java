/*
 * Creates a store in the background from a name and sign passed as arguments, and hands any
 * non-null response to the handler as code 19 without inspecting it.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class CreateStoreTask extends PublicAsyncTask{

	private byte[] mStoreLogo;
	
	//0:storeName,1:microSign
	public CreateStoreTask(Context ctx, Handler handler, byte[] storeLogo) {
		this.mContext = ctx;
		this.mHandler = handler;
		this.mStoreLogo = storeLogo;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("storeName", params[0]);
			hashMap.put("microSign", params[1]);
			result = HttpUtil.getHttp("createStore", hashMap);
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
			// No ResultCode check is done, so server-side failures also arrive as code 19 with
			// their response text.
			sendMessage(19, result, 0, 0);
		}
	}

}
