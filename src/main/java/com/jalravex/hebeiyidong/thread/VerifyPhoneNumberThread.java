/*
 * Sends a single phone number to the "VerifyPhoneNumber" request and passes the returned text to
 * the handler under code 5, or code 0 with a null string when an exception is thrown.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：验证手机号码
 */
public class VerifyPhoneNumberThread extends PublicThread{
    public VerifyPhoneNumberThread(Handler mHandler, String phoneNumber, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.phoneNumber = phoneNumber;
    }

    private String phoneNumber;

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();
            // The number goes in unchanged, because no format check runs before the request.
            params.put("phoneNumber", phoneNumber);

            String jsonStr = HttpUtil.getHttpObject("VerifyPhoneNumber",params,mContext);


            sendMessage(5, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}
