/*
 * Fetches the promotion list from "getPromotionList" with an empty parameter map and forwards the
 * reply text to the handler under code 27, or code 0 with a null string on any exception.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：获取商家发布的优惠列表
 */
public class getPromotionListThread extends PublicThread{
    public getPromotionListThread(Handler mHandler, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;

    }

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();

            String jsonStr = HttpUtil.getHttpObject("getPromotionList",params,mContext);

            sendMessage(27, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}
