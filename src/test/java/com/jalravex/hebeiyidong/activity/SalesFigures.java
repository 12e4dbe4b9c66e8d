package com.jalravex.hebeiyidong.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.util.Contents;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Figures the tests of the sales jobs expect, read from the stand-in's state; and a few view helpers. */
final class SalesFigures {

    static JSONObject state() {
        return TestServer.server().state();
    }

    static List<JSONObject> rows(String table, Predicate<JSONObject> which) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray all = state().optJSONArray(table);
        for (int i = 0; all != null && i < all.length(); i++)
            if (which.test(all.optJSONObject(i)))
                out.add(all.optJSONObject(i));
        return out;
    }

    static JSONObject user(long id) {
        return rows("users", u -> u.optLong("id") == id).get(0);
    }

    static long time(JSONObject row) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row.getString("time")).getTime();
    }

    static long dayStart(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c.getTimeInMillis();
    }

    static long monthStart() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(0));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    static boolean paid(JSONObject o) {
        return o.optInt("status") >= 2 && o.optInt("status") <= 4;
    }

    /** Paid amount (or, with rebates, the sellers' profit) of the orders picked, made in [from, to). */
    static double sum(Predicate<JSONObject> which, long from, long to, boolean rebates) throws Exception {
        double sum = 0;
        for (JSONObject o : rows("orders", which)) {
            if (!paid(o) || time(o) < from || time(o) >= to)
                continue;
            JSONArray items = o.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                long product = it.getLong("productId");
                double each = rebates ? (it.optBoolean("gift") ? 0 : rows("products", p -> p.optLong("id") == product).get(0).optDouble("rebates"))
                        : it.getDouble("price");
                sum += each * it.getInt("quantity");
            }
        }
        return sum;
    }

    /**
     * Logs in from the launcher, lets the main screen answer its first requests, then, with no server to reach,
     * opens tab {@code tab} and leaves the main screen before that tab's replies arrive.
     */
    static void leaveTabBeforeReplies(String user, int tab) throws Exception {
        App.typeLogin(App.launch(), user, "123456");
        Intent next = App.nextStarted();
        PausedExecutorService requests = holdRequests();
        ActivityController<ActMain> main = Robolectric.buildActivity(ActMain.class, next).setup();
        do {
            requests.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (requests.hasQueuedTasks());
        Contents.URL_HTTP = "http://127.0.0.1:1/";
        ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        main.get().getSupportFragmentManager().executePendingTransactions();
        leaveBeforeReplies(main, requests);
    }

    /** Holds the requests started from now on until {@link #leaveBeforeReplies}. */
    static PausedExecutorService holdRequests() {
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        return requests;
    }

    /** Closes the screen before the held requests run; then they run and their replies arrive. */
    static void leaveBeforeReplies(ActivityController<?> screen, PausedExecutorService requests) {
        screen.pause().stop().destroy();
        requests.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static void tab(ActMain main, int index) throws InterruptedException {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        TestServer.idleUntil("tab " + index, () -> true);
    }

    /** The text of a view inside root (a View or an Activity). */
    static String text(Object root, int id) {
        View v = root instanceof View ? ((View) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Row i of a list, drawn by its adapter. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Waits until the view's text is neither empty nor equal to "not". */
    static String awaitText(Object root, int id, String not) throws InterruptedException {
        TestServer.idleUntil("a text in view " + id, () -> text(root, id).length() > 0 && !text(root, id).equals(not));
        return text(root, id);
    }
}
