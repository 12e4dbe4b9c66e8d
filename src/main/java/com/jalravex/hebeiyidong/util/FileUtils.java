package com.jalravex.hebeiyidong.util;

/**
 * 输入过滤
 */
public class FileUtils {

    /** 只留字母、数字、汉字和“*”（银行卡号回显时中间打“*”） */
    public static String stringFilter(String str) {
        return str.replaceAll("[^a-zA-Z0-9*\u4E00-\u9FA5]", "");
    }
}
