/*
 * Loads the seller board for an identity and store master with a query and sort type, and logs
 * each reply. It sends 231 for ResultCode "1000", 232 for other codes, and 0 when nothing usable
 * came back.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SallerBoardListAsyncTask extends PublicAsyncTask {

    public SallerBoardListAsyncTask(Handler mhandler, Context mcontext) {
        mContext = mcontext;
        mHandler = mhandler;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // identityid is parsed to an int, unlike the other three values. For params
            // {"2","15","1","0"} it sends 2 as an Integer, while a non-number such as "a" throws
            // NumberFormatException, which is caught and leads to what 0.
            hm.put("identityid", Integer.parseInt(params[0]));
            hm.put("storemasterid", params[1]);
            hm.put("querytype", params[2]);
            hm.put("sorttype", params[3]);
            data = HttpUtil.getHttp("/StatisticServer/Statistic/SallerBoardList", hm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    protected void onPostExecute(String result) {
        // Both lines log even when result is null, before any check.
        Log.i("zeus", "onPostExecute");
        Log.i("zeus", "SallerBoardListAsyncTask-result--" + result);
        if (result == null || result.length() < 1) {
            sendMessage(0, null, 0, 0);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.getString("ResultCode").equals("1000")) {
                sendMessage(231, result,
                        0, 0);
            } else {
                sendMessage(232, result,
                        0, 0);
            }

        } catch (Exception e) {
            sendMessage(0, null, 0, 0);
        }
    }
}
