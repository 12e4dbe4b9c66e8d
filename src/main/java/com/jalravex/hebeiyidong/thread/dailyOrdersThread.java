/*
 * Requests the daily order count from "dailyOrders" with an empty parameter map and passes the
 * reply text to the handler under code 20.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：每日订单数
 */
public class dailyOrdersThread extends PublicThread{
    public dailyOrdersThread(Handler mHandler, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;

    }

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();

            String jsonStr = HttpUtil.getHttpObject("dailyOrders",params,mContext);

            sendMessage(20, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure code is the success code plus 1000, so 20 becomes 1020, and the last
            // argument is 100 instead of 0.
            sendMessage(1020, null, 0, 100);
        }
    }
}
