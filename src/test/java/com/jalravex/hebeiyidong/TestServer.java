package com.jalravex.hebeiyidong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalravex.hebeiyidong.util.Contents;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Starts the backend stand-in once on a free port and points the app's server setting at it. */
public final class TestServer {
    private static StubServer server;

    public static synchronized StubServer get() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("hebeiyidong.server", server.base());
        }
        Contents.SERVER = Contents.URL_HTTP = Contents.PIC_URL_HTTP = Contents.ACTIVITY_URL_HTTP
                = Contents.url_update = server.base();
        return server;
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

        /** Runs the main looper until a message arrives (background work included); 10 s at most. */
        public Message await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (messages.isEmpty()) {
                if (System.currentTimeMillis() > end)
                    fail("no message");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return messages.remove(0);
        }
    }
}
