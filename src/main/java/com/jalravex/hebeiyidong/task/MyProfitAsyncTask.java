/*
 * Fetches the store's profit figures with an empty parameter map and forwards the raw reply to the
 * Handler as what 28, or as what 0 with no payload when the request yields null.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class MyProfitAsyncTask extends PublicAsyncTask {

    public MyProfitAsyncTask(Context c, Handler h) {
        mContext = c;
        mHandler = h;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            data = HttpUtil.getHttp("/StoreServer/Store/MyProfit", hm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    protected void onPostExecute(String result) {
        // Non-null replies are passed on without parsing, whatever ResultCode they hold.
        if (result == null)
            sendMessage(0, null, 0, 0);
        else
            sendMessage(28, result, 0, 0);
    }
}
