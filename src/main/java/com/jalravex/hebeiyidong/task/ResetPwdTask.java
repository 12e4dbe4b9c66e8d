/*
 * Resets the store password with a verification code and reports the raw reply to the Handler as
 * what 42, or as what 0 with no payload on failure.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class ResetPwdTask extends PublicAsyncTask {

    public ResetPwdTask(Context ctx, Handler handler) {
        mContext = ctx;
        mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // The order is code, new password, phone number, which differs from RegisterStoreTask,
            // where the phone number comes first.
            hm.put("RndCode", params[0]);
            hm.put("newPassword", params[1]);
            hm.put("phoneNumber", params[2]);
            data = HttpUtil.getHttp("/StoreServer/StoreSet/ResetPassword", hm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;

    }

    protected void onPostExecute(String result) {
        if (result == null)
            sendMessage(0, null, 0, 0);
        else
            sendMessage(42, result, 0, 0);
    }
}
