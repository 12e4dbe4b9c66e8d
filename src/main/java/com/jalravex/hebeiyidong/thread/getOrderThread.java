/*
 * Looks up one order by its numeric id through the "getOrder" request and passes the reply text to
 * the handler under code 26, or code 0 with a null string if an exception is thrown.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：按订单id获取订单
 */
public class getOrderThread extends PublicThread{
    public getOrderThread(Handler mHandler,int orderid, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.orderid = orderid;
    }

    private int orderid;

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();
            // The int is boxed to an Integer, so it reaches HttpUtil as a number, not as text.
            params.put("orderid", orderid);

            String jsonStr = HttpUtil.getHttpObject("getOrder",params,mContext);

            sendMessage(26, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}
