/*
 * Requests the daily visitor count from "dailyTVisits" with no parameters and gives the reply text
 * to the handler under code 21.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：每日访客数
 */
public class dailyTVisitsThread extends PublicThread{
    public dailyTVisitsThread(Handler mHandler, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;

    }

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();

            String jsonStr = HttpUtil.getHttpObject("dailyTVisits",params,mContext);

            sendMessage(21, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure follows the success-code-plus-1000 rule, so 21 becomes 1021, and the last
            // argument is 100 rather than 0.
            sendMessage(1021, null, 0, 100);
        }
    }
}
