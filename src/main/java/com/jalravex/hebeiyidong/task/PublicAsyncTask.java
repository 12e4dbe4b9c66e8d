/*
 * Base for the network tasks: subclasses fill mHandler and mContext, override the two callbacks,
 * and report through sendMessage.
 */
package com.jalravex.hebeiyidong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

public class PublicAsyncTask extends AsyncTask<String, Void, String> {
    public Handler mHandler;
    public Context mContext;

    @Override
    protected String doInBackground(String... params) {
        return null;
    }

    protected void onPostExecute(String result) {
    }

    public void sendMessage(int what, Object object, int arg1, int arg2) {
        Message msg = mHandler.obtainMessage(what, arg1, arg2, object);
        // arg2 doubles as the delay in milliseconds, so calls passing arg2 0 are delivered at
        // once. mHandler must be set first.
        mHandler.sendMessageDelayed(msg, arg2);
    }
}
