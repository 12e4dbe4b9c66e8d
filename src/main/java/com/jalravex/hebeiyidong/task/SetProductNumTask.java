/*
 * Sets the quantity of one cart item on the server and classifies the answer by its JSON
 * ResultCode. The arguments are productId, num and skuid in that order. onPostExecute sends 204
 * when ResultCode is "1000", 205 for any other code, and 0 when there is no reply.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SetProductNumTask extends PublicAsyncTask {

	public SetProductNumTask(Context c, Handler h) {
		this.mContext = c;
		this.mHandler = h;

	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("productId", args[0]);
			hm.put("num", args[1]);
			hm.put("skuid", args[2]);
			result = HttpUtil.getHttp("/ProductServer/ShopCart/SetPrpductNum",
					hm);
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
				JSONObject json = new JSONObject(result);
				String code = json.getString("ResultCode");
				if (code.equals("1000")) {
					sendMessage(204, result, 0, 0);
				} else {
					sendMessage(205, result, 0, 0);
				}
			} catch (Exception e) {
				// A reply that is not a JSON object, or has no ResultCode, lands here and is
				// reported the same way as a missing reply.
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
