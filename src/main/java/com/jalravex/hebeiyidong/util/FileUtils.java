/*
 * Stream and string helpers: reading a whole stream into bytes and filtering input characters.
 */
package com.jalravex.hebeiyidong.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 输入过滤；读流
 */
public class FileUtils {

    /** 读完整个流（不关闭） */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8192-byte chunks until read returns -1; the caller must close the stream.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** 只留字母、数字、汉字和“*”（银行卡号回显时中间打“*”） */
    public static String stringFilter(String str) {
        // "6222 **** 1234" becomes "6222****1234": spaces and punctuation are dropped, while
        // letters, digits, CJK characters and asterisks stay.
        return str.replaceAll("[^a-zA-Z0-9*\u4E00-\u9FA5]", "");
    }
}
