/*
 * Rounds numeric strings to a fixed number of decimal places.
 */
package com.jalravex.hebeiyidong.util;

import java.math.BigDecimal;

/**
 * 数字格式化
 */
public class DecimalUtils {

    /**
     * 保留 digits 位小数（四舍五入）；不是数字时原样返回
     */
    public static String onDecimalFormat(String number, int digits) {
        try {
            // "2.345" with 2 digits gives "2.35"; text that is not a number, or null, is returned
            // unchanged through the catch.
            return new BigDecimal(number.trim()).setScale(digits, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (Exception e) {
            return number;
        }
    }
}
