/*
 * Sends one sign-in code to the "VerifySignCode" request and forwards the reply text to the
 * handler under code 7, or sends code 0 with a null string if an exception is thrown.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：验证签到码
 */
public class VerifySignCodeThread extends PublicThread {
    public VerifySignCodeThread(Handler mHandler, String SignCode, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.SignCode = SignCode;
    }

    private String SignCode;

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();
            // The key is "SignCode" with a capital S, the same spelling as the field rather than
            // lower camel case.
            params.put("SignCode", SignCode);

            String jsonStr = HttpUtil.getHttpObject("VerifySignCode",params,mContext);

            sendMessage(7, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}
