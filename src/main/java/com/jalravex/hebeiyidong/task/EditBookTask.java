/*
 * Saves one consignee (delivery address) record in the background from fourteen positional
 * arguments, then reports the server's ResultCode to the handler as a message code. The argument
 * order must match the index list below exactly, since each index is bound to a fixed key.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class EditBookTask extends PublicAsyncTask{

	/**
	 * 0:consignee_id
	 * 1:pay_username
	 * 2:pay_usertel
	 * 3:isdefult
	 * 4:receiveUserName
	 * 5:receiveUserTel
	 * 6:provice
	 * 7:provicecode
	 * 8:city
	 * 9:citycode
	 * 10:deliveryArea
	 * 11:deliveryAreacode
	 * 12:deliveryAddress
	 * 13:deliveryZip
	 */
	
	public EditBookTask(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}
	
	@Override
	protected String doInBackground(String... str) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("consignee_id", str[0]);
			hashMap.put("pay_username", str[1]);
			hashMap.put("pay_usertel", str[2]);
			// Only isdefult is parsed to an Integer, e.g. "1" becomes 1; a non-numeric value
			// throws NumberFormatException, caught below, so result is null and code 0 is sent.
			hashMap.put("isdefult", Integer.parseInt(str[3]));
			hashMap.put("receiveUserName", str[4]);
			hashMap.put("receiveUserTel", str[5]);
			hashMap.put("provice", str[6]);
			hashMap.put("provicecode", str[7]);
			hashMap.put("city", str[8]);
			hashMap.put("citycode", str[9]);
			hashMap.put("deliveryArea", str[10]);
			hashMap.put("deliveryAreacode", str[11]);
			hashMap.put("deliveryAddress", str[12]);
			hashMap.put("deliveryZip", str[13]);
			result = HttpUtil.getHttp("/StoreServer/Store/EditBook", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				String resultCode = jo.getString("ResultCode");
				// Only "1000" sends 192 with the response; other codes send 193, and a body that
				// fails to parse sends 0.
				if (resultCode.equals("1000")) {
					sendMessage(192, result, 0, 0);
				} else {
					sendMessage(193, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
	
}
