/*
 * Singleton wrapper around one private SharedPreferences file, with typed put and get methods.
 */
package com.jalravex.hebeiyidong.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的配置存储（登录信息、缓存的首页数据等），与下载用的 DownloadSharedPreferences 分开存放
 */
public class SharedPreferencesHelper {
    private static final String PRES_NAME = "HEBEIYIDONG";
    /**
     * Returned for missing int keys, so an unset value reads as 1, not 0.
     */
    public static final int DEFUALT_INTEGER_VALUES = 1;
    public static final long DEFUALT_LONG_VALUES = 1;
    /** 两次检查更新的间隔：一天 */
    public static final long VERSION_INTERNAL = 24 * 60 * 60 * 1000L;
    private SharedPreferences sp;
    private static SharedPreferencesHelper helper;

    private SharedPreferencesHelper(Context context) {
        // Uses the application context so the singleton does not hold on to an activity.
        sp = context.getApplicationContext().getSharedPreferences(PRES_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context) {
        // Not synchronized; the first caller's context creates the instance and later contexts are
        // ignored.
        if (helper == null)
            helper = new SharedPreferencesHelper(context);
        return helper;
    }

    public void putStringValue(String key, String value) {
        // commit writes to disk synchronously before returning, on the calling thread.
        sp.edit().putString(key, value).commit();
    }

    public void putBooleanValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public void putIntegerValue(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public void putLongValue(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public String getStringValue(String key) {
        // Returns null for a missing key, unlike the int and long getters.
        return sp.getString(key, null);
    }

    public int getIntegerValue(String key) {
        return sp.getInt(key, DEFUALT_INTEGER_VALUES);
    }

    public long getLongValue(String key) {
        return sp.getLong(key, DEFUALT_LONG_VALUES);
    }
}
