/*
 * Fetches one page of selectable products from the "choiceProducts" request and passes the reply
 * text to the handler under code 18, or code 0 with a null string on any exception.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：商家分页获取可选商品
 */
public class choiceProductsThread extends PublicThread{
    public choiceProductsThread(Handler mHandler, int pageindex, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.pageindex = pageindex;
    }

    private int pageindex;

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();
            // Each page needs a new thread object, because the index is fixed at construction and
            // has no setter.
            params.put("pageindex", pageindex);


            String jsonStr = HttpUtil.getHttpObject("choiceProducts",params,mContext);

            sendMessage(18, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}
