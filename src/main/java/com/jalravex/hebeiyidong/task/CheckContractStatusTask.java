/*
 * Checks a contract's status using the phone, verification code, check code, product id and SKU
 * id, plus a fixed passMode of "1". Unlike the null checks elsewhere, onPostExecute uses
 * TextUtils.isEmpty, so an empty string also counts as failure and sends 0. Any other reply goes
 * out as 237 without parsing.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class CheckContractStatusTask extends PublicAsyncTask{
	private static final String TAG = "CheckContractStatusTask";
	
	public CheckContractStatusTask(Context context,Handler handler){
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
			paramsMap.put("checkCode", arg[2]);
			paramsMap.put("productID", arg[3]);
			paramsMap.put("SkuID", arg[4]);
			paramsMap.put("passMode", "1");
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
				// The try guards only sendMessage; if that call throws, the fallback sends 0 and
				// cancels the task.
				sendMessage(237,
						result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
				cancel(true);
			}
		}
	}
}
