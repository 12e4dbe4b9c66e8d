// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService): not the real SDK, only the
// calls the app makes. Nothing is collected or sent; with debug on, the calls are logged.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatStandIn";
    private static boolean debugOn;

    public static void setAppKey(String appKey) {
    }

    public static void setSessionTimeOut(int seconds) {
    }

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void onResume(Context context) {
        if (debugOn) {
            Log.d(TAG, "onResume " + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (debugOn) {
            Log.d(TAG, "onPause " + context.getClass().getSimpleName());
        }
    }
}
