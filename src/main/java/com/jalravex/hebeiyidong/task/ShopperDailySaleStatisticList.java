/*
 * Fetches a shopper's daily sales statistics for a store, identified by identityid, storemasterid
 * and storeid passed in that order. The raw reply goes to the handler as code 230. Nothing is
 * parsed here, so the handler receives the text exactly as returned.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class ShopperDailySaleStatisticList extends PublicAsyncTask {
	public ShopperDailySaleStatisticList(Context c, Handler h) {
		this.mContext = c;
		this.mHandler = h;
	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("identityid", args[0]);
			hm.put("storemasterid", args[1]);
			hm.put("storeid", args[2]);
			result = HttpUtil
					.getHttp(
							"/StatisticServer/Statistic/ShopperDailySaleStatisticList",
							hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			this.cancel(true);
			// Returning early keeps the empty case from also reaching code 230.
			return;
		}
		try {
			sendMessage(230, result, 0, 0);
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
