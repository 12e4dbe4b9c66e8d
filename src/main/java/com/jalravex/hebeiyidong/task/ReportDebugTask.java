/*
 * Sends a name and value pair to the debug report endpoint and logs the reply. It tells the
 * Handler 198 for ResultCode "1000", 199 for other codes, and 0 on failure.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;
import com.jalravex.hebeiyidong.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportDebugTask extends PublicAsyncTask {
    public ReportDebugTask(Context c, Handler h) {
        mContext = c;
        mHandler = h;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            hm.put("name", params[0]);
            hm.put("value", params[1]);
            data = HttpUtil.getHttp("/SoapApiServer/Test/ReportDebug", hm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Logs under tag "wh" through the project's own Log class, not android.util.Log.
        Log.i("wh", "ReportDebug:" + result);
        // Empty replies pass this check but fail JSON parsing, as does a reply without ResultCode,
        // and both end as 0 in the catch.
        if (result == null)
            sendMessage(0, null, 0, 0);
        else {
            try {
                JSONObject json = new JSONObject(result);
                if (json.getString("ResultCode").equals("1000"))
                    sendMessage(198, result, 0, 0);
                else
                    sendMessage(199, result, 0, 0);
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }
}
