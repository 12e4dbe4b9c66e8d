package com.jalravex.hebeiyidong.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What the catalogue tests look at: list rows, pulls, pop-up menus and the share sheet. */
final class CatalogueViews {

    /** The list's own adapter (without the pull-to-refresh header and footer). */
    static Adapter adapter(AbsListView list) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Row views are built the way the list builds them. */
    static View row(AbsListView list, int position) {
        return adapter(list).getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text the given view shows in each row, from the given row on. */
    static List<String> names(AbsListView list, int from, int id) {
        List<String> out = new ArrayList<String>();
        for (int i = from; i < adapter(list).getCount(); i++)
            out.add(text(row(list, i), id));
        return out;
    }

    /** A finished pull gesture: what the list does when the user pulls and lets go. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pull(PullToRefreshBase view) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener) f.get(view)).onRefresh(view);
    }

    /** Taps the row of the latest pop-up menu that shows the given text. */
    static void pick(String text) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.tv_type).equals(text)) {
                row.findViewById(R.id.tv_type).performClick();
                return;
            }
        }
        throw new AssertionError("no menu row " + text);
    }

    /** Waits for the share sheet, checks its title, taps WeChat and returns what Android is asked to send. */
    static Intent shareToWechat() throws InterruptedException {
        Dialog sheet = Buy.shown("the share sheet", d -> d.findViewById(R.id.btn_share_wechat) != null);
        assertEquals(App.string(R.string.MyShopActivity_share_to), ((TextView) sheet.findViewById(R.id.tv_share_title)).getText().toString());
        sheet.findViewById(R.id.btn_share_wechat).performClick();
        Intent chooser = App.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** A row of the stand-in server's state. */
    static JSONObject stored(String table, long id) throws Exception {
        JSONArray rows = TestServer.server().state().getJSONArray(table);
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).optLong("id") == id)
                return rows.getJSONObject(i);
        throw new AssertionError("no " + table + " " + id);
    }

    static int shares() {
        return TestServer.server().state().optJSONArray("shares").length();
    }
}
