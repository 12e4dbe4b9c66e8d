/*
 * Global settings shared as static fields: server base URLs, the login token, an update flag and
 * local storage paths.
 */
package com.jalravex.hebeiyidong.util;

import android.os.Environment;

/**
 * 常量：服务器地址、登录令牌、本地目录。
 * 服务器地址只来自一个设置：系统属性 hebeiyidong.server（默认本机 8090 端口），以 "/" 结尾。
 */
public class Contents {
    /**
     * Read once when the class loads; the value is expected to end with "/" so relative paths can
     * be appended.
     */
    public static String SERVER = System.getProperty("hebeiyidong.server", "http://127.0.0.1:8090/");
    /**
     * These copies are taken at class load, so reassigning SERVER later does not change them.
     */
    public static String URL_HTTP = SERVER;
    public static String PIC_URL_HTTP = SERVER;
    public static String ACTIVITY_URL_HTTP = SERVER;
    public static String url_update = SERVER;

    /** 登录令牌，空串表示未登录 */
    public static String TOKEN = "";
    public static String VERSION_CODE = "1";
    /** 隐藏返利 */
    public static boolean hideRebate = false;

    /**
     * Resolved when the class first loads; the paths below are all built from this prefix.
     */
    public static String HOME_DIR = Environment.getExternalStorageDirectory().getPath() + "/hebeiyidong/";
    public static String imagepath = HOME_DIR + "image/";
    public static String imagepathmemo = HOME_DIR + "imagememo/";
    public static String apkdir = HOME_DIR + "download/";
    public static String apkpath = apkdir + "hebeiyidong.apk";
}
