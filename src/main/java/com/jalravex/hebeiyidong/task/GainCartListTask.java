/*
 * Loads the cart list in the background with no parameters. On the UI thread it parses only
 * ResultCode to choose the handler message, and it attaches the raw body unless nothing usable
 * came back.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取购物车列表，参数不使用
 */
public class GainCartListTask extends PublicAsyncTask {

    public GainCartListTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            result = HttpUtil.getHttp("/ProductServer/ShopCart/GainCartList", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // "1000" gives 180, other codes 181; no reply or no ResultCode gives 0.
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            try {
                JSONObject json = new JSONObject(result);
                // getString throws when ResultCode is missing, which falls to the catch and gives
                // 0; a non-JSON body does the same. Android's JSONObject coerces a numeric 1000 to
                // "1000", so that still counts as success.
                if (json.getString("ResultCode").equals("1000")) {
                    sendMessage(180, result, 0, 0);
                } else {
                    sendMessage(181, result, 0, 0);
                }
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }
}
