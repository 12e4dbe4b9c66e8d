/*
 * Loads one page of orders of a given type. page, orderType and mode are fixed at construction,
 * and execute() arguments are ignored. mode only chooses which message numbers the handler
 * receives, so the same request serves both a first load and a load-more.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取订单列表。mode 0 为第一页（12），1 为加载更多（66，失败 67）。
 */
public class GetOrderListAsyncTask extends PublicAsyncTask {

    private int page;
    private int orderType;
    /**
     * Any value other than 0 counts as load-more; for example, mode 2 gives 66 or 67.
     */
    private int mode;

    public GetOrderListAsyncTask(Context context, Handler handler, int page, int orderType, int mode) {
        this.mContext = context;
        this.mHandler = handler;
        this.page = page;
        this.orderType = orderType;
        this.mode = mode;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("page", page);
            hashMap.put("orderType", orderType);
            result = HttpUtil.getHttp("/OrderServer/Order/GetOrderList", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // The handler checks ResultCode of any body first, so the reply goes out unparsed.
        if (mode == 0) {
            if (result == null) {
                sendMessage(0, null, 0, 0);
            } else {
                sendMessage(12, result, 0, 0);
            }
        } else {
            // Unlike mode 0, a failed load-more has its own code, 67, so the handler can tell it
            // apart from a failed first load, which gives 0.
            if (result == null) {
                sendMessage(67, null, 0, 0);
            } else {
                sendMessage(66, result, 0, 0);
            }
        }
    }
}
