/*
 * Registers a store account from a phone number, an SMS code and a new password typed twice. It
 * forwards the raw reply to the Handler as what 216, or as 0 on failure.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 文件名：RegisterStoreTask.java
 * <p/>
 * 功能说明： 注册
 */

public class RegisterStoreTask extends PublicAsyncTask {
    public RegisterStoreTask(Context ctx, Handler handler) {
        mContext = ctx;
        mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // The password and its repeat are both sent; the task does not compare them itself.
            hm.put("phonenumber", params[0]);
            hm.put("smscode", params[1]);
            hm.put("newPassword", params[2]);
            hm.put("repeatNewPassword", params[3]);
            data = HttpUtil.getHttp("/StoreServer/Store/RegisterStore", hm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    protected void onPostExecute(String result) {
        // No parsing happens here, so a reply reporting an error still arrives as 216.
        if (result == null)
            sendMessage(0, null, 0, 0);
        else
            sendMessage(216, result, 0, 0);
    }
}
