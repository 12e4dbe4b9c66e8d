/*
 * Loads the today-recommended list through HttpUtil.getHttpObject, which unlike the sibling tasks
 * takes a name rather than a server path, plus the Context.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class GetTodayRecommedListTask extends PublicAsyncTask {

    String page = null;

    public GetTodayRecommedListTask(Context c, Handler h) {
        mContext = c;
        mHandler = h;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            data = HttpUtil.getHttpObject("todayRecommedList", hm, mContext);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return data;
    }

    protected void onPostExecute(String result) {
        int msgwhat;

        // Null maps to 138 and anything else to 137. GetTodayRecommedCategoryTask also uses 137,
        // so a shared handler cannot tell the two apart by what alone.
        if (result == null)
            msgwhat = 138;
        else
            msgwhat = 137;

        sendMessage(msgwhat, result, 0, 0);
    }
}
