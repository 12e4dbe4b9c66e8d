/*
 * Fetches a product's special content by the product id passed as execute()'s first argument and
 * forwards the raw reply to the handler without parsing it.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取商品的分享摘要
 * 0:productId
 */
public class GetSpecialContentByProductIdTask extends PublicAsyncTask {

    public GetSpecialContentByProductIdTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("productId", params[0]);
            // Any exception, including a missing argument, is swallowed and leaves result null,
            // which becomes message 0.
            result = HttpUtil.getHttp("/ProductServer/Product/GetSpecialContentByProductId", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Any reply goes out as 229 unparsed; the receiver checks ResultCode. No reply gives 0.
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(229, result, 0, 0);
        }
    }
}
