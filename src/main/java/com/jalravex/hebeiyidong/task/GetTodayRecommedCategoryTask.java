/*
 * Requests the product category list in the background, with showself and showref both set to 0,
 * and forwards the raw response to the Handler.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class GetTodayRecommedCategoryTask extends PublicAsyncTask {

    String page = null;

    public GetTodayRecommedCategoryTask(Context c, Handler h) {
        mContext = c;
        mHandler = h;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            hm.put("showself", 0);
            hm.put("showref", 0);
            data = HttpUtil.getHttp("/ProductServer/Product/GetCategory", hm);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return data;
    }

    protected void onPostExecute(String result) {
        // Only null counts as failure (what 0). Any non-null text, even an empty string or an
        // error body, is sent as what 137 without parsing.
        if (result == null)
            sendMessage(0, null, 0, 0);
        else
            sendMessage(137, result, 0, 0);
    }
}
