/*
 * Requests the daily turnover from "dailyTurnover" with an empty parameter map and passes the
 * reply text to the handler under code 22.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：每日营业额
 */
public class dailyTurnoverThread extends PublicThread{
    public dailyTurnoverThread(Handler mHandler, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;

    }

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();

            String jsonStr = HttpUtil.getHttpObject("dailyTurnover",params,mContext);

            sendMessage(22, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure 22 plus 1000 gives code 1021's neighbour 1022, and the last argument is
            // 100 instead of 0.
            sendMessage(1022, null, 0, 100);
        }
    }
}
