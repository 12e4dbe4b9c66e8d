package com.jalravex.hebeiyidong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalravex.hebeiyidong.activity.ConfirmOrderActivity;
import com.jalravex.hebeiyidong.activity.MyShopFragment;
import com.jalravex.hebeiyidong.activity.RecommendFragment;
import com.jalravex.hebeiyidong.download.DownloadSharedPreferences;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Starts a fresh backend stand-in on a free port for each test, points the app's server setting at
 * it, and clears what the app keeps in static fields between tests (session, preference helpers).
 */
public final class TestServer {
    private static StubServer server;

    public static synchronized StubServer start() throws Exception {
        settle();
        if (server != null)
            server.stop();
        server = StubServer.start(0);
        System.setProperty("hebeiyidong.server", server.base());
        Contents.SERVER = Contents.URL_HTTP = Contents.PIC_URL_HTTP = Contents.ACTIVITY_URL_HTTP
                = Contents.url_update = server.base();
        Contents.TOKEN = "";
        App.opened.clear();
        clear(SharedPreferencesHelper.class, "helper");
        clear(DownloadSharedPreferences.class, "helper");
        ProgressDialogOperate.dismissProgressDialog();
        MyShopFragment.isNeedRefreshMyGoods = MyShopFragment.isNeedRefreshMyShop = false;
        clear(MyShopFragment.class, "lastSelectLeftMenu");
        setStatic(RecommendFragment.class, "isRefreshForRecommand", false);
        setStatic(RecommendFragment.class, "isClearCache", false);
        setStatic(ConfirmOrderActivity.class, "totalPrice", 0f);
        return server;
    }

    /** Lets the previous test's background work finish and runs its replies now, not in the next test. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        do {
            while (busy() && System.currentTimeMillis() < end)
                Thread.sleep(20);
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable stale) {
                // a reply for a screen of the previous test
            }
        } while (busy() && System.currentTimeMillis() < end);
        ShadowToast.reset();
    }

    /** Whether another thread runs app code (a request, say). */
    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : t.getValue())
                if (t.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.jalravex."))
                    return true;
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
    }

    /** Cancels the Timers (countdowns) of the test's dialogs and screens, which would tick into later tests. */
    public static void stopTimers() throws Exception {
        List<Object> owners = new ArrayList<Object>(ShadowDialog.getShownDialogs());
        owners.addAll(App.opened);
        for (Object owner : owners)
            for (Field f : owner.getClass().getDeclaredFields())
                if (f.getType() == Timer.class && f.trySetAccessible() && f.get(owner) != null)
                    ((Timer) f.get(owner)).cancel();
    }

    public static StubServer server() {
        return server;
    }

    private static void clear(Class<?> c, String field) throws Exception {
        setStatic(c, field, null);
    }

    private static void setStatic(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper (background work included) until the condition holds; 10 s at most. */
    public static void idleUntil(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A condition read off a screen that is still loading (a missing view, say) does not hold yet. */
    private static boolean holds(java.util.function.BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    /** A Handler on the main looper that keeps every message it gets. */
    public static class Recorder extends Handler {
        public final List<Message> messages = new ArrayList<Message>();

        public Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }

        /** The next message (background work included); 10 s at most. */
        public Message await() throws InterruptedException {
            idleUntil("a handler message", () -> !messages.isEmpty());
            return messages.remove(0);
        }
    }
}
