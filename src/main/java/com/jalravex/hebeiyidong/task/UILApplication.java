/*
 * Holds static helpers for the Universal Image Loader library and keeps no per-instance state.
 * initImageLoader builds the global ImageLoader with a 50 MiB disk cache under the app's cache
 * directory and records this in initState, which callers can check through getInitState before
 * calling it again. The two setOptions overloads build display options. Both cache in memory and
 * on disk and decode as RGB_565. One uses a gray logo placeholder; the other uses a rounded-corner
 * displayer around a launcher placeholder.
 */
package com.jalravex.hebeiyidong.task;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.jalravex.hebeiyidong.R;

import java.io.File;
import java.io.IOException;

public class UILApplication extends Application {

    /**
     * Set to true only after ImageLoader.init has run; nothing here resets it.
     */
    public static boolean initState = false;

    public static void initImageLoader(Context context) {
        // Custom image loader configuration with a disk cache under the
        // app's own cache directory.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "hebeiyidong/image/");
        DiskCache diskCache;
        try {
            // The LRU cache evicts the least recently used files once the 50 MiB limit is passed,
            // and it names each file by the MD5 of the image URI.
            diskCache = new LruDiscCache(cacheDir, new Md5FileNameGenerator(),
                    50 * 1024 * 1024); // 50 MiB
        } catch (IOException e) {
            // If the LRU cache cannot be opened, the code falls back to a cache with no size limit
            // in the same directory.
            diskCache = new UnlimitedDiscCache(cacheDir);
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 MiB
                .diskCache(diskCache)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        initState = true;
    }

    public static boolean getInitState() {
        return initState;
    }

    /**
     * degree is passed to RoundedBitmapDisplayer as the corner radius in pixels.
     */
    public static DisplayImageOptions setOptions(int degree) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher_yuan)
                // resource or drawable
                .showImageOnFail(R.drawable.ic_launcher_yuan)
                        // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(degree)).build();

        return options;
    }

    public static DisplayImageOptions setOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_logo_gray)
                        // resource or drawable
                .showImageOnFail(R.drawable.ic_logo_gray)
                        // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }

    public static int DEGREE_90 = 180;

}
