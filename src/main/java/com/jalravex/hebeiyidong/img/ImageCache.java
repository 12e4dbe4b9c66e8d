/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by string, with the limit set on total
 * bitmap bytes rather than entry count, and reports the cache's counters as one text line.
 */
package com.jalravex.hebeiyidong.img;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache extends LruCache<String, Bitmap>{
    // 这里设置最大缓存8M
    public static final int CACHE_SIZE = 8 * 1024 * 1024;

    /**
     * The constructor is private, so this single instance, also returned by getCache(), is the
     * only cache.
     */
    public static ImageCache cache = new ImageCache(CACHE_SIZE);

    public static ImageCache getCache(){
        return cache;
    }

    private ImageCache(int maxSize) {
        super(maxSize);
    }

    /**
     * 缓存信息
     *
     * @return 缓存信息
     */
    public static String toStatics() {
        StringBuilder sb = new StringBuilder("")
                .append("this.size()=").append(cache.size())
                .append(",maxSize=").append(cache.maxSize())
                .append(",putCount=").append(cache.putCount())
                .append(",createCount=").append(cache.createCount())
                .append(",evictionCount=").append(cache.evictionCount())
                .append(",hitCount=").append(cache.hitCount())
                .append(",missCount=").append(cache.missCount())
                ;
        return sb.toString() ;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Each entry counts its pixel bytes, so CACHE_SIZE is a byte budget. A 1000×1000 ARGB_8888
        // bitmap takes 4,000,000 bytes, so two fit in 8,388,608.
        return value.getByteCount();
    }

    /**
     * 后台下载图片，下载完放进缓存并通知 ImageCallback
     */
    public void getBitmap(String url, int width, int height) {
        ImageDownloadExecutor.getInstance().execute(url, width, height);
    }
}
