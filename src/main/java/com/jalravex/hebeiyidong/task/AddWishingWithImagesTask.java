/*
 * Posts a wishing-wall entry with a title, content and a JSON string of images. Unlike the other
 * tasks, onPostExecute sends code 212 whatever happened, so the receiving Handler must check obj
 * for null to tell failure from success.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class AddWishingWithImagesTask extends AsyncTask<String, Void, String> {
	Context context = null;
	Handler handler = null;
	
	public AddWishingWithImagesTask(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}
    @Override  
    protected String doInBackground(String... arg) {  
        String strResult = null;  
        try {  
        	HashMap<String, Object> paramsMap = new HashMap<String, Object>();  
			paramsMap.put("Title",arg[0]);
			paramsMap.put("Content",arg[1]);
			// The third argument is passed through as one string, so the caller must have
			// serialised the image list already.
			paramsMap.put("imagesJson",arg[2]);
			strResult = HttpUtil.getHttp("/WishingWallServer/Wish/AddWishingWithImages", paramsMap); 
        } catch (Exception e) {  
        	e.printStackTrace();
        }  
        return strResult;  
    }  
      
    @Override  
    protected void onPostExecute(String result) {  
    	super.onPostExecute(result);
		Message msg = handler.obtainMessage();
		msg.what = 212;
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		handler.sendMessageDelayed(msg, 0);
    }  
}
