package com.jalravex.hebeiyidong.demo;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** 
 * 功能说明：   异步加载网络图片回调接口 
 */  
public interface ImgCallBack {  
    /** 
     * 结果回调 
     * @param img 加载图片的view 
     * @param bitmap 加载的图片 
     */  
    public void resultImgCall(ImageView img,Bitmap bitmap);  
}
