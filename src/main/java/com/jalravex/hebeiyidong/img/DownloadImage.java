/*
 * Shows the bitmap for an image URL in an ImageView. A hit in the application cache is set at
 * once. A miss asks ImageCache for a 70x70 fetch and registers an ImageHandler, which fills the
 * view when the download is reported.
 */
package com.jalravex.hebeiyidong.img;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jalravex.hebeiyidong.util.GSApplication;

public class DownloadImage {
	
	private ImageView mImageview;
	private int width = 70;
	private int height = 70;
	
	public void loadimage(View view,String imgUrl,ImageView imageview) {

		mImageview = imageview;
		mImageview.setTag(imgUrl);// 列表复用的 ImageView 只显示最后要的那张图
		Bitmap bmp = GSApplication.getInstance().getCache().get(imgUrl);
		System.out.println("bmp"+bmp);
		if(bmp == null ){
			ImageCache.getCache().getBitmap(imgUrl,width,height);
			ImageCallback.getCacallbacker().registCallback(new ImageHandler(mImageview), imgUrl);
		}else{
			mImageview.setImageBitmap(bmp);
		}
	}

}
