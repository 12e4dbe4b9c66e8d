/*
 * Submits an order with identity and contact fields in the background, adding a fixed saleType of
 * "3", and reports the server's answer to the handler by message code.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CommitOrderContractTask extends PublicAsyncTask{

	//0:orderdata,1:idCard,2:contract_tel
	
	public CommitOrderContractTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("orderdata", params[0]);
			hashMap.put("idCard", params[1]);
			hashMap.put("contract_tel", params[2]);
			// saleType is set here rather than taken from the arguments, so callers pass only the
			// three values listed above.
			hashMap.put("saleType", "3");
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
				// Both "1000" and "6033" count as success and send 208; any other ResultCode sends
				// 209, and unparseable text sends 0.
				if (resultCode.equals("1000")||resultCode.equals("6033")) {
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
