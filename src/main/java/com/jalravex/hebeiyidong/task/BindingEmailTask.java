/*
 * Changes the store's bound email and reports back through a Handler. The class declares its own
 * private mContext and mHandler, which hide inherited fields of those names, so onPostExecute
 * builds and posts the Message itself instead of calling sendMessage.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 绑定邮箱
 *
 */
public class BindingEmailTask extends PublicAsyncTask{
	
	private Context mContext = null;
	private Handler mHandler = null;
	
	public BindingEmailTask(Context ctx,Handler handler){
		this.mContext = ctx;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String strResult = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("email", params[0]);
			strResult = HttpUtil.getHttp("/StoreServer/StoreSet/ChangeEmail", paramsMap);
		} catch (Exception e) {
			
		}
		return strResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = mHandler.obtainMessage();
		// Null, including the result of a swallowed exception, gives 0; any reply at all gives 99,
		// unparsed.
		if(result == null) {
			msg.what = 0;
		}else {
			msg.what = 99;
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		mHandler.sendMessageDelayed(msg, 0);
	}

}
