package com.jalravex.hebeiyidong.task;

import android.app.Activity;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取店铺信息，参数不使用。成功时把 store[0] 存为 "myshop"，其 id 存为 "storeid"。
 */
public class GetStoreTask extends PublicAsyncTask {

    public GetStoreTask(Handler handler, Activity activity) {
        this.mHandler = handler;
        this.mContext = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            result = HttpUtil.getHttp("/StoreServer/Store/GetStore", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // "1000" with a store array gives 15 after the store is saved, so callers that re-read
        // the prefs see it; any other code gives 1015 with the body; no reply or a body without
        // ResultCode gives 0.
        if (result == null) {
            sendMessage(0, null, 0, 0);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.getString("ResultCode").equals("1000")) {
                JSONObject store = json.getJSONArray("store").getJSONObject(0);
                SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
                helper.putStringValue("myshop", store.toString());
                helper.putStringValue("storeid", store.getString("id"));
                sendMessage(15, result, 0, 0);
            } else {
                sendMessage(1015, result, 0, 0);
            }
        } catch (Exception e) {
            sendMessage(0, null, 0, 0);
        }
    }
}
