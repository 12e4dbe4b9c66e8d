/*
 * Checks with the server whether a newer app version exists. It sends the version number given at
 * construction, along with a fixed type of 2 and a sysflage of 1. A non-null reply goes to the
 * handler unparsed as code 64. A null reply, which includes any error in the request, becomes code
 * 0.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.Handler;

import com.jalravex.hebeiyidong.util.HttpUtil;

import java.util.HashMap;

/**
 * 自定义异步Task，检查版本更新
 */
public class UpdateVersionAsyncTask extends PublicAsyncTask {
    /**
     * Version to compare against, set once in the constructor; params passed to execute are not
     * read.
     */
    int vercode = 0;

    public UpdateVersionAsyncTask(Context context, Handler handler, int ver) {
        super();
        vercode = ver;
        mHandler = handler;
        mContext = context;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> request = new HashMap<String, Object>();
            request.put("type", 2);
            request.put("version", vercode);
            request.put("sysflage", 1);
            String soapAction = "/SoapApiServer/Version/CheckVersionForIos";
            result = HttpUtil.getHttp(soapAction, request);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            try {
                sendMessage(64, result, 0, 0);
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }

}
