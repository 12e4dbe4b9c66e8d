/*
 * Receives the download-finished message on the thread its Handler is bound to. It sets the cached
 * bitmap into its ImageView only when the view's tag still equals the message URL, so a reused
 * list view never shows an image meant for an earlier row.
 */
package com.jalravex.hebeiyidong.img;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.jalravex.hebeiyidong.util.GSApplication;

public class ImageHandler extends Handler{
	
	ImageView iv = null;
	private String LOG_TAG =  "ImageHandler";
	
	public ImageHandler(ImageView image){
		this.iv = image;
	}
	@Override
    public void handleMessage(Message msg) {
		Log.i(LOG_TAG, "handleMessage obj="+(String) msg.obj+",what="+msg.what);
		if(ImageCallback.IMAGE_DOWNLOAD_OK==msg.what){

			Bitmap bp = GSApplication.getInstance().getCache().get(
			(String) msg.obj);
			if (bp != null && iv!=null && msg.obj.equals(iv.getTag())) {
			iv.setImageBitmap(bp);

			iv.setTag((String) msg.obj);
			iv.invalidate();
			}
		}
	}

}
