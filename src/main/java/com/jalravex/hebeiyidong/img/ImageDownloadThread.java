/*
 * Downloads one image URL with HTTP GET and decodes it scaled down toward the limit size. It puts
 * the bitmap in the application cache, then notifies the handler registered for that URL. Decoding
 * reads the stream twice: first for bounds only, then again after a reset for the pixels. Whatever
 * the outcome, run ends by taking the URL off the executor's downloading list.
 */
package com.jalravex.hebeiyidong.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jalravex.hebeiyidong.util.GSApplication;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载线程
 *
 */
public class ImageDownloadThread implements Runnable {

	private int limitWith = 50;
	private int limitHeight = 50;
	private int density = 160;
	private String LOG_TAG =  "ImageDownloadThread";
	private String imageUrl;
	
	public ImageDownloadThread(String imageUrl){
		this.imageUrl = imageUrl;
	}
	public ImageDownloadThread(String imageUrl,int limitWith,int limitHeight){
		this(imageUrl);
		this.limitHeight = limitHeight;
		this.limitWith = limitWith;
	}
	

	@Override
	public void run() {
		Log.i(LOG_TAG, "run="+imageUrl);
		Bitmap bitmap = download();
		if(bitmap!=null){
			GSApplication.getInstance().getCache().put(imageUrl, bitmap);
			ImageCallback.getCacallbacker().notifyCallback(imageUrl);
		}
		// This runs outside the null check, so a failed download also frees its URL for a later
		// retry.
		ImageDownloadExecutor.getInstance().removefromDownloadingList(imageUrl);
	}
	
	Bitmap download(){
		 HttpURLConnection conn = null;
		try {
		     URL url =  new URL(imageUrl);
		     conn = (HttpURLConnection)url.openConnection();
	           conn.setConnectTimeout(30000);
	           conn.setReadTimeout(10000);
	           conn.setRequestMethod("GET");
	            conn.setDoInput(true);
	            conn.setDoOutput(false);
	            
	     Bitmap bitmap =getBitmapformInputStream(conn.getInputStream(), url.toString());
	     return bitmap;
			
		} catch (Exception e) {
			Log.e(LOG_TAG, "run e="+e);
			e.printStackTrace();
		}finally{
		  if(conn!=null){
			  conn.disconnect();
		  }
		}
		return null;
	}
	 private void close(Closeable c){
	       if(c!=null){
	    	   try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	       }
	   }
	 Bitmap getBitmapformInputStream(InputStream ins,String url) throws IOException{
		 
		 Bitmap bitmap=null;
		 ImageBufferedInputStream bis = null;
		 try {
			 bis = new ImageBufferedInputStream(ins,url);
			 // Marks the start of the stream so the reset two steps later can rewind to it after
			 // the bounds-only decode.
			 bis.mark(0);
			 BitmapFactory.Options opts = new BitmapFactory.Options();
			 opts.inJustDecodeBounds = true;
			 BitmapFactory.decodeStream(bis, null, opts);

			 opts.inSampleSize =computeSampleSize(opts.outWidth, opts.outHeight);
			 opts.inJustDecodeBounds = false;
			 bis.reset();
		    
			bitmap = BitmapFactory.decodeStream(bis, null, opts);
		    ins.close();
		    bis.close();
				
			} catch (Exception e) {
				Log.e(LOG_TAG, "getBitmapformInputStream e="+e);
				e.printStackTrace();
			} finally {
				close(bis);
				close(ins);
			}
			return bitmap;
	 }
	 int computeSampleSize(int outWidth ,int outHeight){
		 int w = outWidth;
		 int h = outHeight;
		 // The sample size is integer division plus one. For example, a 400x300 image with the
		 // default 50x50 limits gives max(8, 6) + 1 = 9 as inSampleSize. An image under the limits
		 // gives 0 + 1 = 1, which means no scaling.
		 int candidateW = w/limitWith;
		 int candidateH = h/limitHeight;
		 int candidate = Math.max(candidateW, candidateH);
		 return candidate+1;
	 }
}
