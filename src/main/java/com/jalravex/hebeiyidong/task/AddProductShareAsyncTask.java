/*
 * Records a product share by sending store, product, integral and share-type ids, then posts the
 * outcome straight to the Handler rather than through a shared base class. The message code
 * reflects only whether a reply arrived: the body is not parsed here, so the receiver gets the raw
 * text in obj.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class AddProductShareAsyncTask  extends AsyncTask<String, Void, String>{
	
	Context context = null;
	Handler handler = null;
	
	public AddProductShareAsyncTask(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}
	@Override
	protected String doInBackground(String... arg0) {
		String strResult = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("storeid", arg0[0]);
			paramsMap.put("productid", arg0[1]);
			paramsMap.put("integralid", arg0[2]);
			paramsMap.put("sharetype", arg0[3]);
			strResult = HttpUtil.getHttp("/ProductServer/Product/AddProductShare", paramsMap);
			
		} catch (Exception e) {
		}
		// Any exception, including fewer than four arguments, is swallowed, so the result stays
		// null and onPostExecute sends 63 with a null obj.
		return strResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = handler.obtainMessage();
		if(result == null) {
			msg.what = 63;
		}else {
			msg.what = 62;
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		handler.sendMessageDelayed(msg, 0);
	}
}
