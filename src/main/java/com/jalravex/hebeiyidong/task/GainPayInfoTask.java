/*
 * Asks the pay server for the payment details of one order in the background, with the order
 * number and payment method taken from execute() as params[0] and params[1]. onPostExecute reads
 * ResultCode to pick the success or failure message and hands the raw body to the handler in both
 * cases.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取订单的支付信息
 * 0:payOrdeNo 1:payment
 */
public class GainPayInfoTask extends PublicAsyncTask {

    public GainPayInfoTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // Fewer than two execute() arguments throws inside the try, so the task ends with
            // message 0 rather than crashing.
            hashMap.put("payOrdeNo", params[0]);
            hashMap.put("payment", params[1]);
            result = HttpUtil.getHttp("/PayServer/Pay/GainPayInfo", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Same codes as CommitOrderTask: "1000" gives 208, other codes 209, no reply 0.
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            try {
                // A body that is not JSON, or that lacks ResultCode, throws here and gives 0 with
                // no body attached.
                JSONObject jo = new JSONObject(result);
                if (jo.getString("ResultCode").equals("1000")) {
                    sendMessage(208, result, 0, 0);
                } else {
                    sendMessage(209, result, 0, 0);
                }
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }
}
