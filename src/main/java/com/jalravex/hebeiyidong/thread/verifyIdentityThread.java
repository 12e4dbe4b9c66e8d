/*
 * Sends a real name and an ID card number together to the "verifyIdentity" request and forwards
 * the reply text to the handler under code 11, or code 0 with a null string when an exception is
 * thrown.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：验证身份
 */
public class verifyIdentityThread extends PublicThread {
    public verifyIdentityThread(Handler mHandler, String realName, String IDCard, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.realName = realName;
        this.IDCard = IDCard;
    }

    private String realName;
    private String IDCard;

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("realName", realName);
            // Both values go out unchanged, because no length or format check on the ID number
            // runs here.
            params.put("IDCard", IDCard);

            String jsonStr = HttpUtil.getHttpObject("verifyIdentity",params,mContext);

            sendMessage(11, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}
