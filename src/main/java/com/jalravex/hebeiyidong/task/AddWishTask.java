/*
 * Posts a wishing-wall entry with a title and content and tells the Handler whether a reply came
 * back. onPostExecute does not inspect the body: null gives 148 and anything else gives 147, and
 * in both cases obj holds the result as received.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class AddWishTask extends AsyncTask<String, Void, String>{
	Context context = null;
	Handler handler = null;
	public AddWishTask(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}
	@Override
	protected String doInBackground(String... arg) {
		String strResult = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("title",arg[0]);
			paramsMap.put("content",arg[1]);
			strResult = HttpUtil.getHttp("/WishingWallServer/Wish/AddWishing", paramsMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Null here means either the request threw or HttpUtil returned nothing; the two cases are
		// not told apart downstream.
		return strResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = handler.obtainMessage();
		if(result == null) {
			msg.what = 148;
		}else {
			msg.what = 147;
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		handler.sendMessageDelayed(msg, 0);
	}


}
