/*
 * Fetches the today-recommended products with no parameters and reports the raw text to the
 * Handler as what 103, or as what 0 with no payload when the request yields null.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class GetTodayRecommedTask extends PublicAsyncTask {

    private static final String TAG = "GetTodayRecommedTask";
    String page = null;

    public GetTodayRecommedTask(Context c, Handler h) {
        mContext = c;
        mHandler = h;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // Exceptions from the call are printed and swallowed, so the caller learns of failure
            // only through the null result.
            data = HttpUtil.getHttp("/ProductServer/Product/TodayRecommed", hm);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return data;
    }

    protected void onPostExecute(String result) {
        if (result == null)
            sendMessage(0, null, 0, 0);
        else
            sendMessage(103, result, 0, 0);
    }
}
