/*
 * Changes the store master's bound phone number using the new number and a verification code. It
 * extends AsyncTask directly and posts the Message itself: 97 when any reply arrives and 98 when
 * the result is null, with the reply text or null in obj.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 修改绑定手机
 *
 */
public class ChangePhoneNumTask extends AsyncTask<String, Void, String> {

	private Context mContext = null;
	private Handler mHandler = null;
	
	public ChangePhoneNumTask(Context ctx,Handler handler){
		this.mContext = ctx;
		this.mHandler = handler;
	}
	@Override
	protected String doInBackground(String... arg0) {
		String strResult = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("newPhoneNumber", arg0[0]);
			paramsMap.put("verifyCode", arg0[1]);
			
			strResult = HttpUtil.getHttp("/StoreServer/StoreMasterInfo/ChangePhoneNumber", paramsMap);
			
		} catch (Exception e) {
			
		}
		// Exceptions are swallowed here, so a failed request reaches onPostExecute as null and
		// produces 98.
		return strResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = mHandler.obtainMessage();
		if(result == null) {
			msg.what = 98;
		}else {
			msg.what = 97;
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		mHandler.sendMessageDelayed(msg, 0);
	}
}
