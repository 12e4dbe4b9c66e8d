/*
 * Stateless static helpers: an MD5 hex digest, phone and ID-number format checks, a connectivity
 * query, dp-to-pixel rounding and a toast shortcut. None of them calls another.
 */
package com.jalravex.hebeiyidong.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.security.MessageDigest;

/**
 * 通用工具：摘要、号码与证件校验、网络、尺寸、提示
 */
public class ZteUtil {

    public static String stringToMD5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff", so
                // the 16-byte digest always becomes 32 lowercase hex digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // When hashing fails, callers get null rather than an exception.
            return null;
        }
    }

    /** 11位手机号 */
    public static boolean isPhoneValid(String phone) {
        // Matches exactly eleven digits: a leading 1, then a digit from 3 to 9, then nine more.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /** 15位或18位身份证号，18位的校验末位 */
    public static boolean checkIDCardsNum(String id) {
        if (id == null) {
            return false;
        }
        // Fifteen-digit numbers are accepted on their format alone, with no check digit.
        if (id.matches("^\\d{15}$")) {
            return true;
        }
        if (!id.matches("^\\d{17}[0-9Xx]$")) {
            return false;
        }
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weight[i];
        }
        // The weighted sum mod 11 indexes the check table: remainder 0 expects '1' and remainder 2
        // expects 'X'. A lowercase 'x' in the input also matches, because it is upper-cased first.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 5 dp at density
        // 1.5 is 7.5, which becomes 8.0 and truncates to 8; plain truncation would give 7.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
