/*
 * Thin wrapper over android.util.Log that adds a default tag.
 */
package com.jalravex.hebeiyidong.util;

/**
 * 日志封装，标签缺省为包名
 */
public class Log {
    private static final String TAG = "hebeiyidong";

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches the platform
        // log.
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
