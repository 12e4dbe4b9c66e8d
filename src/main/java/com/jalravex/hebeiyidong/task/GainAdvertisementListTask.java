/*
 * Requests the home advertisement list with an empty parameter map on a background thread, then
 * posts the unparsed body to the handler from onPostExecute.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取首页广告列表，参数不使用
 */
public class GainAdvertisementListTask extends PublicAsyncTask {

    public GainAdvertisementListTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // Anything passed to execute() is ignored, so the map stays empty.
            result = HttpUtil.getHttp("/ProductServer/Advertisement/GainAdvertisementList", hashMap);
        } catch (Exception e) {
            // The exception is swallowed here; result stays null and the handler gets 0.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Any reply goes out as 168 unparsed; the receiver checks ResultCode. No reply gives 0.
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(168, result, 0, 0);
        }
    }
}
