/*
 * Fetches the product brand list with no parameters on a background thread and forwards the raw,
 * unparsed reply to the handler.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取商品品牌列表，无参数
 */
public class GetBusinessTask extends PublicAsyncTask {

    public GetBusinessTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // An empty map is sent, and execute() arguments are not read.
            result = HttpUtil.getHttp("/ProductServer/Product/GetBusiness", hashMap);
        } catch (Exception e) {
            // An exception leaves result null, so the handler gets 0 with no body.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Any reply goes out as 140 unparsed; the receiver checks ResultCode. No reply gives 0.
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(140, result, 0, 0);
        }
    }
}
