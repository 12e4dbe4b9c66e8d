/*
 * Loads one page of products filtered by category and brand, taking five execute() arguments in
 * the order categoryId, brandId, sort, page, sequence. It forwards the raw reply to the handler.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 根据分类、品牌获取商品列表
 * 0:categoryId 1:brandId 2:sort 3:page 4:sequence
 */
public class GetProuctByListTask extends PublicAsyncTask {

    public GetProuctByListTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // All five values are put even when null, and page goes as the string given; fewer
            // than five arguments throws inside the try and ends as 0.
            hashMap.put("categoryId", params[0]);
            hashMap.put("brandId", params[1]);
            hashMap.put("sort", params[2]);
            hashMap.put("page", params[3]);
            hashMap.put("sequence", params[4]);
            result = HttpUtil.getHttp("/ProductServer/Product/GetProuctByList", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Any reply goes out as 139 unparsed; the receiver checks ResultCode. No reply gives 0.
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(139, result, 0, 0);
        }
    }
}
