/*
 * Fetches the customer list through HttpUtil.getHttpObject, which takes a name and the Context
 * rather than a server path. Any exception message is kept and handed to the handler when no body
 * arrives.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取客户列表（GetCustomerList）。成功 240（原样的返回），失败 241（obj 是 HttpUtil 给的提示）。
 */
public class GetCustomerListTask extends PublicAsyncTask {

    /** 失败时的提示，GetCustomerList 失败时 HttpUtil 给 layout_activitycustomer_list */
    private String error = null;

    public GetCustomerListTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            result = HttpUtil.getHttpObject("GetCustomerList", hashMap, mContext);
        } catch (Exception e) {
            e.printStackTrace();
            // Written on the background thread and read in onPostExecute, which AsyncTask runs
            // only after doInBackground returns.
            error = e.getMessage();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            // If getHttpObject returns null without throwing, error is still null, so 241 carries
            // null.
            sendMessage(241, error, 0, 0);
        } else {
            sendMessage(240, result, 0, 0);
        }
    }
}
