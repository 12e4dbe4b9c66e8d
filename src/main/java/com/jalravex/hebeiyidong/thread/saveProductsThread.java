/*
 * Saves the products a merchant picked by sending their id array to the "saveProducts" request,
 * then passes the reply text to the handler under code 30, or code 0 with a null string on
 * failure.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：保存商家选择的商品
 */
public class saveProductsThread extends PublicThread{
    public saveProductsThread(Handler mHandler, String[] productIds,Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;

        this.productIds = productIds;
    }

    private String[] productIds;

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();
            // The array itself goes into the map and is not joined into a single string here.
            params.put("productIds", productIds);

            String jsonStr = HttpUtil.getHttpObject("saveProducts",params,mContext);

            sendMessage(30, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}
