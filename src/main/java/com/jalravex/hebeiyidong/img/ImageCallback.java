/*
 * Keeps a single shared map from image URL to Handler so that a finished download can be reported
 * back. registCallback stores the handler. notifyCallback removes it and sends it an
 * IMAGE_DOWNLOAD_OK message whose obj is the URL, so each registration gets at most one message.
 */
package com.jalravex.hebeiyidong.img;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Hashtable;

/**
 * 图片下载回调
 *
 */
public class ImageCallback {
	public static final int IMAGE_DOWNLOAD_OK = 1;
	
	private static ImageCallback callbacker = new ImageCallback();
	private final Hashtable<String, Handler> callbackMap = new Hashtable<String, Handler>();
	private final String LOG_TAG = "ImageCallback";
	
	private ImageCallback(){}


	public static ImageCallback getCacallbacker(){
     return callbacker;
	}
	/**
	 * 注册回调
	 * @param iv
	 * @param url
	 */
	public synchronized void registCallback(Handler iv,String ...url){
		
		if(url==null || url.length==0){
			return;
		}
			for(String s:url){
		  	// A later registration for the same URL replaces the earlier handler, so only the last
		  	// view asking for that URL is told.
		  	callbackMap.put(s, iv);
			}
	}
	/**
	 * 获取回调
	 * @param url
	 */
	public Handler getImageCallbackHandler(String url){
		return callbackMap.get(url);
	 }
	/**
	 *发送回调 
	 * @param url
	 */
	public synchronized void notifyCallback(String  url){
	   Log.v(LOG_TAG,"notifyCallback imageUrl="+url);
		Handler iv =callbackMap.remove(url);
		   if(iv!=null){
			   Message m  = new Message();
			   m.what = IMAGE_DOWNLOAD_OK;
			   m.obj = url;
			   iv.sendMessage(m);
		   }
	}
	

}
