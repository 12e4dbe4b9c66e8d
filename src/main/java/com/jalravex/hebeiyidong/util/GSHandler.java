/*
 * Process-wide handler for uncaught exceptions that logs the crash and then passes it to the
 * handler that was installed before. init must run first: it stores the context used in the log
 * line and installs this instance.
 */
package com.jalravex.hebeiyidong.util;

import android.content.Context;

/**
 * 未捕获异常处理：记下日志后交给系统默认的处理
 */
public class GSHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created lazily on first getInstance call; the synchronized method keeps it to one instance.
     */
    private static GSHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context mContext;

    public static synchronized GSHandler getInstance() {
        if (instance == null) {
            instance = new GSHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // The check stops a second init from saving this handler as its own previous handler,
        // which would make it call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("GSHandler", mContext.getPackageName() + " crashed in " + thread.getName(), ex);
        // Forwarding lets the earlier default handler run its normal crash handling after the log
        // line.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
