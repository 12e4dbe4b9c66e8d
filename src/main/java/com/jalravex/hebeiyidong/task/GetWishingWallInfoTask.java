/*
 * Pages through wishing wall entries for the given user IDs and hands the raw response to the
 * Handler: 143 for any response and 144 for null.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class GetWishingWallInfoTask extends PublicAsyncTask{

	public GetWishingWallInfoTask(Context c, Handler h) {
		mContext = c;
		mHandler = h;
	}

	@Override
	protected String doInBackground(String... params) {
		String data = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("userIDs", params[0]);
			// startIndex and endIndex are sent as the strings given; the task does not check that
			// they form a valid range.
			hm.put("startIndex", params[1]);
			hm.put("endIndex", params[2]);
			data = HttpUtil.getHttp("/WishingWallServer/Wish/GetWishingWallInfoByPage", hm);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result!=null)
			sendMessage(143, result, 0, 0);
		else
			sendMessage(144, null, 0, 0);
	}

	

}
