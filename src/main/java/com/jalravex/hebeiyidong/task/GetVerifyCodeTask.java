/*
 * Asks the SMS service to send a verification code and tells the Handler whether a response came
 * back, using what 800 and 801 rather than 0 for failure.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class GetVerifyCodeTask extends PublicAsyncTask {
    public GetVerifyCodeTask(Context ctx, Handler handler) {
        mContext = ctx;
        mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // params[0] is the SMS type and params[1] the phone number; both go through unchanged.
            hm.put("Smstype", params[0]);
            hm.put("phonenumber", params[1]);
            data = HttpUtil.getHttp("/SmsServer/SMS/SendSmsCode", hm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    protected void onPostExecute(String result) {
        // Only a null response is failure. The body is not parsed, so a reply whose content
        // reports an error still arrives as 800.
        if (result == null) {
            sendMessage(801, null, 0, 0);
            return;
        }
        sendMessage(800, result, 0, 0);
    }
}
