/*
 * Date formatting and parsing helpers using the device's default time zone and locale.
 */
package com.jalravex.hebeiyidong.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具
 */
public class MUtil {

    public static String getTimeStamp() {
        // Fourteen digits, year through seconds; a new SimpleDateFormat is created on every call.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** yyyy-MM-dd */
    public static String getStringDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getStringTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    public static String getNoewStringTime() {
        // Same format as getStringTime, applied to the current clock.
        return getStringTime(System.currentTimeMillis());
    }

    /** 当前月份 yyyy-MM */
    public static String getStringMonth() {
        return new SimpleDateFormat("yyyy-MM").format(new Date());
    }

    /**
     * Returns null when the text does not match the pattern, so callers must check for null.
     */
    public static Date strDate2ObjDate(String pattern, String date) {
        try {
            // An invalid pattern string throws IllegalArgumentException, which this catch does not
            // handle.
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
