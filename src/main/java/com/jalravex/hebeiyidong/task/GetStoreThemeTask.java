/*
 * Fetches the store theme list and reports it to the caller's Handler. doInBackground returns the
 * raw response or null, and onPostExecute turns that into a message code with the text attached.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetStoreThemeTask extends PublicAsyncTask {
    public GetStoreThemeTask(Context ctx, Handler handler) {
        mContext = ctx;
        mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // Sends an empty parameter map; any exception is printed and leaves data null.
            data = HttpUtil.getHttp("/StoreServer/GetTheme/GainThemeList", hm);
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
            // ResultCode "1000" gives 45 and any other code gives 46. A non-JSON body or a missing
            // ResultCode throws and ends as 0 in the catch.
            if (json.getString("ResultCode").equals("1000"))
                sendMessage(45, result, 0, 0);
            else
                // get store theme fail
                sendMessage(46, result, 0, 0);
        } catch (Exception e) {
            sendMessage(0, null, 0, 0);
        }

    }
}
