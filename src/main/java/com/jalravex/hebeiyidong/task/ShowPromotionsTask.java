/*
 * Loads the content of one promotion, selected by the id in params[0], through the
 * "showPromotions" call. A non-null reply goes to the handler as code 118 with its text. A null
 * reply, including one left after any caught error, becomes code 119.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 自定义异步Task 获取促销活动内容
 */
public class ShowPromotionsTask extends PublicAsyncTask {

	public ShowPromotionsTask(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("promotionId", params[0]);
			result = HttpUtil.getHttpObject("showPromotions", hm, mContext);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			sendMessage(118, result, 0, 0);
		} else {
			sendMessage(119, null, 0, 0);
		}
	}

}
