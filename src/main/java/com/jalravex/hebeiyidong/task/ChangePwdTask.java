/*
 * Changes the store password from the old and new values described below. It sends 43 with the raw
 * reply when one arrives and 0 when the result is null; the body itself is not checked here.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class ChangePwdTask extends PublicAsyncTask{

	public ChangePwdTask(Context ctx,Handler handler){
		this.mContext = ctx;
		this.mHandler = handler;
	}
	/**
	 * 修改密码
	 * oldPwd:旧密码。newPwd:新密码。
	 */
	@Override
	protected String doInBackground(String... arg0) {
		String strResult = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("oldPwd", arg0[0]);
			paramsMap.put("newPwd", arg0[1]);
			strResult = HttpUtil.getHttp("/StoreServer/StoreSet/ChangePassword", paramsMap);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	protected void onPostExecute(String result) {
		if(result == null) {
			sendMessage(0, null, 0, 0);
		}else {
			sendMessage(43, result, 0, 0);
		}
	}
}
