package com.jalravex.hebeiyidong.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Steps the buying tests share: log in, open a product, work a dialog, read the stand-in's state. */
public final class Buy {

    /** Logs in from the launcher (password 123456) and leaves the main screen open. */
    public static ActMain login(String user) throws Exception {
        return App.loginAs(user, "123456");
    }

    /** The goods detail screen as the home page's list opens it, with its product loaded. */
    public static GoodsDetailActivity goods(String id, boolean virtual) throws Exception {
        Intent intent = new Intent(App.context(), GoodsDetailActivity.class);
        intent.putExtra("addgoods", true);
        intent.putExtra("isVirtual", virtual);
        intent.putExtra("id", id);
        final GoodsDetailActivity a = App.open(intent);
        TestServer.idleUntil("the product", () -> text(a, R.id.tv_header_title).length() > 0);
        return a;
    }

    /** The dialog shown last. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The newest showing dialog that passes the check, once there is one (others may show after it). */
    public static Dialog shown(String what, Predicate<Dialog> check) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        TestServer.idleUntil(what, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && check.test(d))
                    found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the order screen's answer to its address request. */
    public static void addresses(ConfirmOrderActivity confirm) throws InterruptedException {
        TestServer.idleUntil("the addresses", () -> ReflectionHelpers.getField(confirm, "getAddressListTask") == null);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    public static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** Taps the option with this text in a list or grid. */
    public static void pick(AdapterView<?> list, String option) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (String.valueOf(list.getAdapter().getItem(i)).equals(option)) {
                list.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no option " + option);
    }

    /** Row i of a pull-to-refresh list as its adapter binds it. */
    public static View row(Activity a, int listId, int i) {
        ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** Number of rows (headers and footers left out) of a pull-to-refresh list. */
    public static int rowCount(Activity a, int listId) {
        ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Waits for a toast with this text. */
    public static void toast(String text) throws InterruptedException {
        TestServer.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The rows of a table of the stand-in's state that belong to a user (by "userId"). */
    public static JSONArray rows(String table, long userId) throws Exception {
        JSONArray all = TestServer.server().state().optJSONArray(table), out = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++)
            if (all.getJSONObject(i).optLong("userId") == userId)
                out.put(all.getJSONObject(i));
        return out;
    }

    /** Adds a row to a table of the stand-in's state. */
    public static void put(String table, String row) throws Exception {
        JSONObject state = TestServer.server().state();
        if (!state.has(table))
            state.put(table, new JSONArray());
        state.getJSONArray(table).put(new JSONObject(row));
    }

    /** The newest row of a table of the stand-in's state ({} if none). */
    public static JSONObject last(String table) {
        JSONArray all = TestServer.server().state().optJSONArray(table);
        return all == null || all.length() == 0 ? new JSONObject() : all.optJSONObject(all.length() - 1);
    }

    /** Creates and shows the activity the app started last (waiting for it). */
    public static <T extends Activity> T next() throws Exception {
        return App.open(App.nextStarted());
    }

    /** Opens the activity of class c that the app started for a result (waiting for it). */
    public static <T extends Activity> T opened(Activity from, Class<T> c) throws Exception {
        final Intent[] found = new Intent[1];
        TestServer.idleUntil(c.getSimpleName(), () -> {
            ShadowActivity.IntentForResult next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivityForResult()) != null)
                if (next.intent.getComponent() != null && c.getName().equals(next.intent.getComponent().getClassName()))
                    found[0] = next.intent;
            return found[0] != null;
        });
        return App.open(found[0]);
    }

    /** Hands the result an activity set back to the activity that started it. */
    public static void back(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
