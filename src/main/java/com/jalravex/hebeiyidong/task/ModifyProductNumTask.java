/*
 * Changes a product's quantity in the shopping cart and reports the server's answer: 186 on
 * ResultCode "1000", 187 on any other code, and 0 on failure.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifyProductNumTask extends PublicAsyncTask {
    public ModifyProductNumTask(Context c, Handler h) {
        mContext = c;
        mHandler = h;
    }

    @Override
    protected String doInBackground(String... params) {
        String data = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // Expects productId, type and skuid in params 0 to 2; too few params is caught and
            // gives a null result.
            hm.put("productId", params[0]);
            hm.put("type", params[1]);
            hm.put("skuid", params[2]);
            data = HttpUtil.getHttp("/ProductServer/ShopCart/ModifyPrpductNum", hm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Only null is checked here. An empty string reaches the JSON parser, which throws, so it
        // still ends as what 0 in the catch.
        if (result == null)
            sendMessage(0, null, 0, 0);
        else {
            try {
                JSONObject json = new JSONObject(result);
                if (json.getString("ResultCode").equals("1000"))
                    sendMessage(186, result, 0, 0);
                else
                    sendMessage(187, result, 0, 0);
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }
}
