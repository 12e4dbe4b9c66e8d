/*
 * Phone check that rejects null and otherwise applies RegActivity's rule, so both places accept
 * the same numbers.
 */
package com.jalravex.hebeiyidong.util;

import com.jalravex.hebeiyidong.activity.RegActivity;

/**
 * 输入校验
 */
public class VerifyUtils {

    /** 11 位手机号码，用注册页的规则 */
    public static boolean checkPhone(String phone) {
        return phone != null && RegActivity.isPhoneNumberValid(phone);
    }
}
