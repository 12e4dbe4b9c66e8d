/*
 * Submits an order to the same CommitOrder path as the contract variant but without a saleType
 * parameter, then reports the result to the handler as a message code.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CommitOrderTask extends PublicAsyncTask{

	//0:orderdata,1:idCard,2:contract_tel
	
	public CommitOrderTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// An argument array shorter than three throws here; the catch leaves result null,
			// which onPostExecute turns into code 0.
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("orderdata", params[0]);
			hashMap.put("idCard", params[1]);
			hashMap.put("contract_tel", params[2]);
			System.out.println("params oderdata=" +params[0]+" idCard="+params[1]+" contract_tel="+params[2]);
			result = HttpUtil.getHttp("/OrderServer/Order/CommitOrder", hashMap);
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
			try {
				JSONObject jo = new JSONObject(result);
				String resultCode = jo.getString("ResultCode");
				// Unlike the contract variant, only "1000" sends 208; "6033" or any other code
				// sends 209.
				if (resultCode.equals("1000")) {
					sendMessage(208, result, 0, 0);
				} else {
					sendMessage(209, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
