/*
 * Checked exception whose message is text meant for the user.
 */
package com.jalravex.hebeiyidong.util;

/**
 * 业务异常，message 是给用户看的提示
 */
public class GSException extends Exception {

    public GSException(String message) {
        super(message);
    }
}
