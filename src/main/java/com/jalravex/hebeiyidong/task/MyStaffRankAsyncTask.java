/*
 * Loads the store master's seller board for a query type and sort type. It sends 231 for
 * ResultCode "1000", 232 for other codes, and 0 when the reply is missing, empty or unreadable.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MyStaffRankAsyncTask extends PublicAsyncTask {

    /**
     * Takes the Handler first and the Context second, the reverse of most tasks here.
     */
    public MyStaffRankAsyncTask(Handler mhandler, Context mcontext) {
        mContext = mcontext;
        mHandler = mhandler;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // params are storemasterid, querytype and sorttype, in that order, all sent as
            // strings.
            hm.put("storemasterid", params[0]);
            hm.put("querytype", params[1]);
            hm.put("sorttype", params[2]);
            data = HttpUtil.getHttp("/StatisticServer/Statistic/SallerBoardOfShopMasterList", hm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    protected void onPostExecute(String result) {
        if (result == null || result.length() < 1) {
            sendMessage(0, null, 0, 0);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // SallerBoardListAsyncTask sends the same 231 and 232 codes, so a handler serving both
            // tasks must tell them apart another way.
            if (json.getString("ResultCode").equals(
                    "1000")) {
                sendMessage(
                        231, result,
                        0, 0);
            } else {
                sendMessage(
                        232, result,
                        0, 0);
            }
        } catch (Exception e) {
            sendMessage(0, null, 0, 0);
        }
    }
}
