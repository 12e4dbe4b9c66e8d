/*
 * Fetches the details of one promotion by id from the "showPromotions" request and forwards the
 * reply text to the handler under code 118, or code 0 with a null string on any exception.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：查看优惠详情
 */
public class showPromotionsThread extends PublicThread {
    public showPromotionsThread(Handler mHandler, int promotionId, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.promotionId = promotionId;
    }

    private int promotionId;

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();
            // The key is "promotionId" with a lower-case d, unlike the "promotionID" key that
            // editPromotionsThread sends.
            params.put("promotionId", promotionId);

            String jsonStr = HttpUtil.getHttpObject("showPromotions",params,mContext);

            sendMessage(118, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}
