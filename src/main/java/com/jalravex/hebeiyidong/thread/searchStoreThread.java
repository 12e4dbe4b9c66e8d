/*
 * Searches stores by keyword through the "searchStore" request and forwards the reply text to the
 * handler under code 32, or code 0 with a null string if an exception is thrown.
 */
package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 功     能：搜索店名
 */
public class searchStoreThread extends PublicThread {
    public searchStoreThread(Handler mHandler, String keyword,Context mContext){
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.keyword = keyword;
    }

    private String keyword;

    public void run() {
        super.run();
        try {
            HashMap<String, Object> params = new HashMap<>();
            // The keyword is sent as given, with no trimming or empty check.
            params.put("keyword", keyword);

            String jsonStr = HttpUtil.getHttpObject("searchStore",params,mContext);

            sendMessage(32, jsonStr, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(0, null, 0, 0);
        }
    }
}
