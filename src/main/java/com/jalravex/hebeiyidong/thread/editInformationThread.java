/*
 * Sends an edit for an existing information entry, chosen by informationid, with its new title,
 * description and image list to the "editInformation" request, then forwards the reply under code
 * 23, or code 0 with a null string on any exception.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：编辑并发布信息
 */
public class editInformationThread extends PublicThread{
    public editInformationThread(Handler mHandler,int informationid,String title,String description,String[]images, Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.informationid = informationid;
        this.title = title;
        this.description = description;
        // Only the array reference is stored, so any change the caller makes to the array before
        // run executes shows up in the request.
        this.images = images;

    }
    private int informationid;
    private String title;
    private String description;
    private String[] images;

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("informationid", informationid);
            params.put("title", title);
            params.put("description", description);
            params.put("images", images);

            String jsonStr = HttpUtil.getHttpObject("editInformation",params,mContext);

            sendMessage(23, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}
