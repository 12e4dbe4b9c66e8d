/*
 * Validates an SMS code for a contract purchase by sending telphone, SkuID, smsCode and productID,
 * taken from args[0] to args[3] in that order. The raw reply goes to the handler as code 227, and
 * a null reply goes as code 0. Nothing is parsed here.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class ValidateContractTask extends PublicAsyncTask {

	public ValidateContractTask(Context c, Handler h) {
		this.mContext = c;
		this.mHandler = h;
	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("telphone", args[0]);
			hm.put("SkuID", args[1]);
			hm.put("smsCode", args[2]);
			hm.put("productID", args[3]);
			result = HttpUtil.getHttp(
					"/VeriCodeServer/VeriCode/ValidateContractYUPINHUI", hm);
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
			sendMessage(227, result, 0, 0);
		}
	}
}
