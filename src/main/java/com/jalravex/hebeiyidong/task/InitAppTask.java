/*
 * Calls the app-start init endpoint with origin "1" and passes the raw reply to the Handler as
 * what 222. A null reply sends nothing at all.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

public class InitAppTask extends PublicAsyncTask {

    public InitAppTask(Context c, Handler h) {
        mContext = c;
        mHandler = h;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            hm.put("origin", "1");
            data = HttpUtil.getHttp("/SoapApiServer/AppStart/InitApp", hm);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Prints the result to standard output before any check, so null is printed too.
        System.out.println("InitAppTask=" + result);
        // Unlike most tasks, null yields no message, so a caller waiting on 222 gets no failure
        // signal.
        if (result == null)
            return;
        try {
            sendMessage(222, result, 0, 0);
        } catch (Exception e) {
        }
    }
}
