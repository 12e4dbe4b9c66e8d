/*
 * Submits changes to an existing promotion, chosen by promotionID, with its products, discount,
 * start and end times, description and image text to the "editPromotions" request; the reply text
 * reaches the handler under code 24, and any exception sends code 0 with a null string.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：编辑并发表产品促销
 */
public class editPromotionsThread extends PublicThread{
    /**
     * Every value except promotionID arrives as a String, so the caller decides how the discount
     * and the times are formatted.
     */
    public editPromotionsThread(Handler mHandler,int promotionID,String products,String discount,String effectiveTime,String endTime,String offersDescription,String offersImages, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.promotionID = promotionID;
        this.products = products;
        this.discount = discount;
        this.effectiveTime = effectiveTime;
        this.endTime = endTime;
        this.offersDescription = offersDescription;
        this.offersImages = offersImages;
    }
    private int promotionID;
    private String products;   //商品id集合
    private String discount;   //折扣
    private String effectiveTime;    //优惠有效时间
    private String endTime;      //优惠结束时间
    private String offersDescription;    //优惠描述
    private String offersImages;   //宣传图片


    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("promotionID", promotionID);
            params.put("products", products);
            params.put("discount", discount);
            // Three keys differ from the field names: effectiveTime is sent as "effective",
            // endTime as "end" and offersImages as "Images", the same keys savePromotionsThread
            // uses.
            params.put("effective", effectiveTime);
            params.put("end", endTime);
            params.put("offersDescription", offersDescription);
            params.put("Images", offersImages);
            String jsonStr = HttpUtil.getHttpObject("editPromotions",params,mContext);

            sendMessage(24, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}
