/*
 * Posts a payment result with nine fields to the pay callback endpoint and only prints the reply.
 * It never calls sendMessage, so it sets no Handler or Context.
 */
package com.jalravex.hebeiyidong.task;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class PayCallBackTask extends PublicAsyncTask {

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // params must hold all nine values, indices 0 to 8, in this order. If any is missing,
            // the index error is caught before the request and null is printed.
            hm.put("payOrdeNo", params[0]);
            hm.put("tn", params[1]);
            hm.put("trade_no", params[2]);
            hm.put("trade_status", params[3]);
            hm.put("payAmount", params[4]);
            hm.put("payment", params[5]);
            hm.put("paymentDate", params[6]);
            hm.put("payBackRemark", params[7]);
            hm.put("appBackremark", params[8]);

            data = HttpUtil.getHttp("/PayServer/Pay/PayCallBack", hm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        System.out.println("PayCallBackTask=" + result);
    }

}
