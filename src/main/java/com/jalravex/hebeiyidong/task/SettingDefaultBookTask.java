/*
 * Marks one consignee (args[0]) as the default address-book entry on the server and reports the
 * result. A ResultCode of "1000" in the JSON reply yields code 196, and any other ResultCode
 * yields 197. A null reply or unparsable JSON yields 0. Codes 196 and 197 both carry the raw
 * reply.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingDefaultBookTask extends PublicAsyncTask {

	public SettingDefaultBookTask(Context c, Handler h) {
		this.mContext = c;
		this.mHandler = h;
	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("consignee_id", args[0]);
			result = HttpUtil
					.getHttp("/StoreServer/Store/SettingDefaultBook", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only null is checked here; an empty string reaches the JSON parser and fails into code
		// 0.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				String code = json.getString("ResultCode");
				if (code.equals("1000")) {
					sendMessage(196, result, 0, 0);
				} else {
					sendMessage(197, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
