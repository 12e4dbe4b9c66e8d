package com.jalravex.hebeiyidong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 后台线程的基类，子类设置 mHandler 和 mContext，通过 sendMessage 回报结果
 */
public class PublicThread extends Thread {
    public Handler mHandler;
    public Context mContext;

    public void sendMessage(int what, Object object, int arg1, int arg2) {
        Message msg = mHandler.obtainMessage(what, arg1, arg2, object);
        // 与 PublicAsyncTask 一样，arg2 同时是延迟的毫秒数
        mHandler.sendMessageDelayed(msg, arg2);
    }
}
