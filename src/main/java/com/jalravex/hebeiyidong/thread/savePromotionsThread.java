/*
 * Publishes a new promotion by sending product ids, discount, start and end times, description and
 * image text to the "savePromotions" request; the reply text goes to the handler under code 31,
 * and any exception sends code 0 with a null string.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：发表产品促销
 */
public class savePromotionsThread extends PublicThread{
    public savePromotionsThread(Handler mHandler, String products,String discount,String effectiveTime,String endTime,String offersDescription,String offersImages, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.products = products;
        this.discount = discount;
        // Three values are renamed on the way in: effectiveTime is kept as effective, endTime as
        // end and offersImages as Images, and these names are also the map keys used in run.
        this.effective = effectiveTime;
        this.end = endTime;
        this.offersDescription = offersDescription;
        this.Images = offersImages;
    }
    private String products;   //商品id集合
    private String discount;   //折扣
    private String effective;    //优惠有效时间
    private String end;      //优惠结束时间
    private String offersDescription;    //优惠描述
    private String Images;   //宣传图片


    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();
            // No promotion id is sent, which is what separates this request from the one in
            // editPromotionsThread.
            params.put("products", products);
            params.put("discount", discount);
            params.put("effective", effective);
            params.put("end", end);
            params.put("offersDescription", offersDescription);
            params.put("Images", Images);
            String jsonStr = HttpUtil.getHttpObject("savePromotions",params,mContext);

            sendMessage(31, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}
