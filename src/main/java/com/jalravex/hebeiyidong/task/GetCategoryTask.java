/*
 * Fetches product categories, sending the two values given to execute() as showself and showref,
 * and forwards the raw reply to the handler without parsing it.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取商品分类（含品牌）
 * 0:showself 1:showref
 */
public class GetCategoryTask extends PublicAsyncTask {

    public GetCategoryTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // Both values are passed through as given; fewer than two arguments throws inside the
            // try and ends as message 0.
            hashMap.put("showself", params[0]);
            hashMap.put("showref", params[1]);
            result = HttpUtil.getHttp("/ProductServer/Product/GetCategory", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Any reply goes out as 72 unparsed; the receiver checks ResultCode. No reply gives 0.
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(72, result, 0, 0);
        }
    }
}
