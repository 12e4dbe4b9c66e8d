/*
 * Singleton that passes an image URL and a target ImageView to the shared Universal Image Loader
 * instance, with display options built by UILApplication.setOptions().
 */
package com.jalravex.hebeiyidong.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.jalravex.hebeiyidong.task.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片显示助手（不是 Application）：交给 Universal Image Loader，选项取自 UILApplication
 */
public class WeiApplication {

    private static WeiApplication instance = null;

    /**
     * Created lazily under the class lock; the instance holds no state of its own.
     */
    public static synchronized WeiApplication getInstance() {
        if (instance == null) {
            instance = new WeiApplication();
        }
        return instance;
    }

    public void showImagge(Context context, String url, ImageView imageView) {
        // Universal Image Loader loads asynchronously, so the ImageView may be filled after this
        // call returns.
        ImageLoader.getInstance().displayImage(url, imageView, UILApplication.setOptions());
    }

    public void showImagge(Fragment fragment, String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, UILApplication.setOptions());
    }

    /** 圆角图片（店铺头像） */
    public static void loadRound(Activity activity, String url, ImageView imageView) {
        // Takes the same path as showImagge, except that the options come from
        // setOptions(UILApplication.DEGREE_90).
        ImageLoader.getInstance().displayImage(url, imageView,
                UILApplication.setOptions(UILApplication.DEGREE_90));
    }
}
