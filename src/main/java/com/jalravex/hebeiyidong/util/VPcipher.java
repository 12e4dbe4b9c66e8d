/*
 * Wraps raw bytes as an AES key and uses it to encrypt UTF-8 strings into Base64 text and to
 * decrypt them back, with the transformation fixed by DEFAULT_CIPHER_ALGORITHM. test derives three
 * keys from slices of Contents.URL_HTTP and round-trips sample strings with them.
 */
package com.jalravex.hebeiyidong.util;

import com.jalravex.hebeiyidong.pay.alipay.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class VPcipher {

    /**
     * 密钥算法
     */
    private static final String KEY_ALGORITHM = "AES";

    /**
     * 加密/解密算法/工作模式/填充方式
     */
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

    /**
     * 转换密钥
     *
     * @param key 二进制密钥
     * @return Key 密钥
     */
    public static Key toKey(byte[] key) {
        // AES accepts only 16-, 24- or 32-byte keys; other lengths pass here but make cipher.init
        // throw later.
        Key secretKey = new SecretKeySpec(key, KEY_ALGORITHM);
        return secretKey;
    }


    /**
     * 加密
     *
     * @param message 待加密数据
     * @param key  密钥
     * @return String Base64编码的加密数据
     */
    public static String encrypt(String message, Key key) throws Exception {
        byte[] data = message.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS5 padding rounds the output up to whole 16-byte blocks, e.g. the 6 bytes of "pa_sid"
        // become one 16-byte block before Base64.
        String string_data = Base64.encode(cipher.doFinal(data));
        return string_data;
    }

    /**
     * 解密
     *
     * @param message Base64编码的待解密数据
     * @param key  密钥
     * @return String 解密数据
     */
    public static String decrypt(String message, Key key) throws Exception {
        byte[] data = Base64.decode(message);
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // A wrong key or altered input normally fails the padding check in doFinal and throws
        // instead of returning text.
        String string_data = new String(cipher.doFinal(data), "UTF-8");
        return string_data;
    }


    public static void test() {
        try {
            String deviceId = Contents.URL_HTTP;
            // The source string must be at least 24 characters long or substring throws. The key
            // is 24 bytes only when those characters are single-byte in UTF-8.
            byte[] key1 = deviceId.substring(0, 24).getBytes("UTF-8");
            Key k1 = toKey(key1);

            String mi = encrypt("pa_sid", k1);
            decrypt(mi, k1);

            byte[] key2 = deviceId.substring(deviceId.length() - 24).getBytes("UTF-8");
            Key k2 = toKey(key2);
            String mi2 = encrypt("pa_sellerid", k2);
            decrypt(mi2, k2);

            // k3 joins the first 12 and the last 12 characters, again 24 characters in all.
            Key k3 = toKey((deviceId.substring(0, 12) + deviceId
                    .substring(deviceId.length() - 12)).getBytes("UTF-8"));
            String mi3 = encrypt("pa_rsa_private", k3);
            decrypt(mi3, k3);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
