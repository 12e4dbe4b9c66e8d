/*
 * Publishes a new information entry by sending its title, effective time, description and image
 * array to the "saveInformation" request, and forwards the reply under code 29, or code 0 with a
 * null string when an exception is thrown.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.Date;
import java.util.HashMap;

/**
 * 功     能：发布保存信息内容
 */
public class saveInformationThread extends PublicThread{
    public saveInformationThread(Handler mHandler, String title, Date effectiveTime, String description, String[]images, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.title = title;
        this.effectiveTime = effectiveTime;
        this.description = description;
        this.images = images;

    }
    private String title;
    private Date  effectiveTime;
    private String description;
    private String[] images;

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", title);
            // Unlike the promotion threads, the time goes into the map as a Date object and not as
            // a string, so HttpUtil decides how it is written out.
            params.put("effectiveTime", effectiveTime);
            params.put("description", description);
            params.put("images", images);

            String jsonStr = HttpUtil.getHttpObject("saveInformation",params,mContext);

            sendMessage(29, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}
