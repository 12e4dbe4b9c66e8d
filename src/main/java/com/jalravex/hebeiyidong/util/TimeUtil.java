/*
 * Parses a fixed date-time string into epoch milliseconds.
 */
package com.jalravex.hebeiyidong.util;

import java.text.SimpleDateFormat;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * "yyyy-MM-dd HH:mm:ss" 转为毫秒时间戳，无法解析时返回 0
     */
    public static long getTime(String dateTime) {
        try {
            // Parsed in the device's default time zone; null or malformed input is caught and
            // yields 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
