/*
 * Asks the server to check a phone number and returns the unparsed reply to the Handler as what
 * 226, or as what 0 with no payload on null.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class IsYIDONGNumberTask extends PublicAsyncTask {

    public IsYIDONGNumberTask(Context ctx, Handler handler) {
        mContext = ctx;
        mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // params[0] must be the phone number. A call with no params throws an index error,
            // which is caught and ends as what 0.
            hm.put("phonenumber", params[0]);
            data = HttpUtil.getHttp("/VeriCodeServer/VeriCode/IsYIDONGNumber", hm);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return data;
    }

    protected void onPostExecute(String result) {
        if (result == null)
            sendMessage(0, null, 0, 0);
        else
            sendMessage(226, result, 0, 0);
    }
}
