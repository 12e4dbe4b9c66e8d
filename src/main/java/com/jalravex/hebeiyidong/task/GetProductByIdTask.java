/*
 * Loads one product's details by the id passed as execute()'s first argument. On the UI thread it
 * chooses the message from ResultCode and keeps the raw body for the handler.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 根据商品id获取商品详情
 * 0:id
 */
public class GetProductByIdTask extends PublicAsyncTask {

    public GetProductByIdTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // A missing argument throws inside the try, so result stays null and the handler gets
            // 0.
            hashMap.put("id", params[0]);
            result = HttpUtil.getHttp("/ProductServer/Product/GetProductById", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // ResultCode "1000" gives 122, any other code 123, both with the raw body; no reply or
        // a body without ResultCode gives 0.
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            try {
                JSONObject json = new JSONObject(result);
                // For a body {"ResultCode":"1002"}, this compares "1002" with "1000", fails, and
                // sends 123 with the whole body.
                if (json.getString("ResultCode").equals("1000")) {
                    sendMessage(122, result, 0, 0);
                } else {
                    sendMessage(123, result, 0, 0);
                }
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }
}
