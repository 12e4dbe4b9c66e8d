package com.jalravex.hebeiyidong.task;

import android.app.Activity;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取本店商品列表
 * 0:sort 1:page 2:keyword 3:categoryId 4:sequence(可无)
 */
public class GetStoreProductListAsyncTask extends PublicAsyncTask {

    private String page = null;

    public GetStoreProductListAsyncTask(Handler handler, Activity activity) {
        this.mHandler = handler;
        this.mContext = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            page = params[1];
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("sort", params[0]);
            hashMap.put("page", params[1]);
            // keyword and categoryId are often null; a null value would break the request, so
            // they are only sent when given.
            if (params[2] != null) {
                hashMap.put("keyword", params[2]);
            }
            if (params[3] != null) {
                hashMap.put("categoryId", params[3]);
            }
            if (params.length > 4 && params[4] != null) {
                hashMap.put("sequence", params[4]);
            }
            result = HttpUtil.getHttp("/ProductServer/Product/GetStoreProductList", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Page 1 replaces the list (78), any later page is appended (80); the handler reads
        // ResultCode/Data itself. No reply gives 0.
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else if ("1".equals(page)) {
            sendMessage(78, result, 0, 0);
        } else {
            sendMessage(80, result, 0, 0);
        }
    }
}
