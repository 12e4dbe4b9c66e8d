/*
 * Requests a total rank list for an identity and store master, and forwards the unparsed response
 * to the Handler as what 233, or as what 0 on null.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class GetTotalRankAsyncTask extends PublicAsyncTask {

    public GetTotalRankAsyncTask(Context c, Handler h) {
        mContext = c;
        mHandler = h;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // Expects params[0] as identityid and params[1] as storemasterid, both passed as
            // strings. With fewer than two params the index error is caught and the task reports
            // what 0.
            hm.put("identityid", params[0]);
            hm.put("storemasterid", params[1]);
            data = HttpUtil.getHttp("/StatisticServer/Statistic/SallerTotalRankList", hm);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return data;
    }

    protected void onPostExecute(String result) {
        if (result == null)
            sendMessage(0, null, 0, 0);
        else
            sendMessage(233, result, 0, 0);
    }
}
