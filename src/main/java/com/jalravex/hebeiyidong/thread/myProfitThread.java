/*
 * Fetches profit figures from the "/StoreServer/Store/MyProfit" path with an empty map and passes
 * the reply text to the handler under code 28.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：商家获取个人收益
 */
public class myProfitThread extends PublicThread{
    public myProfitThread(Handler mHandler, String mStartdate, String mEnddate,Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;
        Start=mStartdate;
        End=mEnddate;

    }
    private String Start;
    private String End;
    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();



            // This calls getHttp with a path and no context, unlike the getHttpObject form that
            // the other threads use.
            String jsonStr = HttpUtil.getHttp("/StoreServer/Store/MyProfit",params);

            sendMessage(28, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure adds 1000 to the success code, so 28 becomes 1028, and the last argument is
            // 100.
            sendMessage(1028, null, 0, 100);
        }
    }

}
