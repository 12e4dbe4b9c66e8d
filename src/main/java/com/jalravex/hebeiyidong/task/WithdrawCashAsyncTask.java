/*
 * Submits a cash withdrawal request through getHttpObject with an empty parameter map and the
 * context; any params passed to execute are ignored. A non-null reply goes to the handler as code
 * 135, and a null reply as code 136.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 自定义异步Task，申请提现
 */
public class WithdrawCashAsyncTask extends PublicAsyncTask {

	public WithdrawCashAsyncTask(Context c, Handler h) {
		this.mContext = c;
		this.mHandler = h;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttpObject("/StoreServer/Store/WithdrawCash",
					hm, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(136, null, 0, 0);
		} else {
			sendMessage(135, result, 0, 0);
		}

	}

}
