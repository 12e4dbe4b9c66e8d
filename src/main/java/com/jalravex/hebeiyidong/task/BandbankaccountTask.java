/*
 * Binds a bank account to the store by sending six positional fields in the order listed in the
 * doc comment below. It then sends 35 with the raw reply, or 0 when none came back.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class BandbankaccountTask extends PublicAsyncTask{

	public BandbankaccountTask(Context ctx,Handler handler){
		this.mContext = ctx;
		this.mHandler = handler;
	}
	/**
	 * 绑定银行卡信息
	 * realname:真实姓名。bankaccount:银行账号。bankname:开户行。
	 * province:省份。city:城市。area:区域
	 */
	@Override
	protected String doInBackground(String... arg0) {
		String strResult = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			// If fewer than six values are passed, the first missing index throws before any
			// request is made, and the caller receives code 0.
			paramsMap.put("realname", arg0[0]);
			paramsMap.put("bankaccount", arg0[1]);
			paramsMap.put("bankname", arg0[2]);
			paramsMap.put("province", arg0[3]);
			paramsMap.put("city", arg0[4]);
			paramsMap.put("area", arg0[5]);
			strResult = HttpUtil.getHttp("/StoreServer/Store/Bandbankaccount", paramsMap);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	protected void onPostExecute(String result) {
		if(result == null) {
			sendMessage(0, null, 0, 0);
		}else {
			sendMessage(35, result, 0, 0);
		}
	}

}
