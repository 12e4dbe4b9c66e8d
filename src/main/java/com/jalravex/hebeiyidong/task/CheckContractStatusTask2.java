/*
 * Calls the same contract-status endpoint as CheckContractStatusTask but for an order: it sends
 * the phone, verification code, order number and pVirtualType, with Id fixed at "0" and productID
 * fixed at "1". It logs under the same tag string as that class, so their entries share one
 * filter. Its onPostExecute handles replies the same way, sending 0 for an empty reply and 237
 * otherwise.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class CheckContractStatusTask2 extends PublicAsyncTask{
	private static final String TAG = "CheckContractStatusTask";
	
	public CheckContractStatusTask2(Context context,Handler handler){
		this.mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... arg) {
		String strResult = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("telphone", arg[0]);
			paramsMap.put("veriCode", arg[1]);
			paramsMap.put("Id", "0");
			paramsMap.put("productID", "1");
			paramsMap.put("orderNo", arg[2]);
			paramsMap.put("pVirtualType", arg[3]);
			// only the parameter names are logged, the verification code stays out of the log
			Log.e(TAG,"==========map===：   "+paramsMap.keySet().toString());


			strResult = HttpUtil.getHttp("/VeriCodeServer/VeriCode/CheckContractStatus", paramsMap);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		return strResult;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			cancel(true);
		}else {
			try {
				sendMessage(237,
						result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
				cancel(true);
			}
		}
	}
}
