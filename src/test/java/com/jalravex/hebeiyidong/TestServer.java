package com.jalravex.hebeiyidong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalravex.hebeiyidong.download.DownloadSharedPreferences;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * Starts a fresh backend stand-in on a free port for each test, points the app's server setting at
 * it, and clears what the app keeps in static fields between tests (session, preference helpers).
 */
public final class TestServer {
    private static StubServer server;

    public static synchronized StubServer start() throws Exception {
        if (server != null)
            server.stop();
        server = StubServer.start(0);
        System.setProperty("hebeiyidong.server", server.base());
        Contents.SERVER = Contents.URL_HTTP = Contents.PIC_URL_HTTP = Contents.ACTIVITY_URL_HTTP
                = Contents.url_update = server.base();
        Contents.TOKEN = "";
        clear(SharedPreferencesHelper.class, "helper");
        clear(DownloadSharedPreferences.class, "helper");
        return server;
    }

    public static StubServer server() {
        return server;
    }

    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper (background work included) until the condition holds; 10 s at most. */
    public static void idleUntil(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
