/*
 * Fetches the information list from "getInformationList" with no parameters and forwards the reply
 * text to the handler under code 25.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：获取商家发布的信息列表
 */
public class getInformationListThread extends PublicThread{
    public getInformationListThread(Handler mHandler, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;

    }

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();

            String jsonStr = HttpUtil.getHttpObject("getInformationList",params,mContext);

            sendMessage(25, jsonStr, 0, 0);
        } catch (Exception e) {
            // Unlike the daily-statistics threads, a failure here reports plain code 0 with a null
            // string, not the success code plus 1000.
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}
