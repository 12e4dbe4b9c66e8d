/*
 * Verifies a username and password against the store server and tells the Handler the outcome: 68
 * when ResultCode is "1000", 69 for other codes, and 0 when no usable reply arrived.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginAsyncTask extends PublicAsyncTask {

    public LoginAsyncTask(Context c, Handler h) {
        mContext = c;
        mHandler = h;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // params[0] is the username and params[1] the password, in that order.
            hm.put("username", params[0]);
            hm.put("password", params[1]);
            data = HttpUtil.getHttp("/StoreServer/Store/VerifyAccount", hm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;

    }

    protected void onPostExecute(String result) {
        // Empty as well as null responses fail early, before JSON parsing.
        if (result == null || result.length() < 1) {
            sendMessage(0, null, 0, 0);
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            if (json.getString("ResultCode").equals("1000"))
                sendMessage(68, result, 0, 0);
            else
                // user load fail
                sendMessage(69, result, 0, 0);
        } catch (Exception e) {
            // Reached for non-JSON text or a reply without ResultCode; both send 0 with no body.
            sendMessage(0, null, 0, 0);
        }
    }
}
