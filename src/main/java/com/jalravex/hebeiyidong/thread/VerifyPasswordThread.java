/*
 * Sends both typed passwords to the "VerifyPassword" request, so no comparison is made locally,
 * and passes the reply text to the handler under code 1, or code 0 with a null string on any
 * exception.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：验证【设置密码功能】两次输入的密码是否一致
 */
public class VerifyPasswordThread extends PublicThread {
    public VerifyPasswordThread(Handler mHandler, String password, String repeatpassword, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.password = password;
        this.repeatpassword = repeatpassword;
    }

    private String password;
    private String repeatpassword;

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("password", password);
            params.put("repeatpassword", repeatpassword);

            String jsonStr = HttpUtil.getHttpObject("VerifyPassword",params,mContext);

            sendMessage(1, jsonStr, 0, 0);
        } catch (Exception e) {
            // Any exception thrown by HttpUtil or by sendMessage itself ends up here, and the
            // stack trace only goes to standard error.
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}
