package com.jalravex.hebeiyidong.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class VerifyUtils {

    /** 11 位手机号码，与注册页的规则相同 */
    public static boolean checkPhone(String phone) {
        return phone != null && Pattern.matches("^[1](([3-9])[0-9])[0-9]{8}$", phone);
    }
}
