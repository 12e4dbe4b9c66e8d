/*
 * Robolectric tests of the sales ranking screen, run against the local TestServer and checked
 * against figures recomputed from the server's stored users, stores, shares and visits. `list()`
 * waits until both of the screen's ranking request fields are null before it reads the
 * pull-to-refresh list, so each check reads the finished reply. `names()` and the tests build on
 * `list()`, and `count()` supplies the expected numbers and order. Rows 0 and 1 of the list are
 * headers, and row 1 holds the sort buttons that the second test taps.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.SalesFigures.monthStart;
import static com.jalravex.hebeiyidong.activity.SalesFigures.row;
import static com.jalravex.hebeiyidong.activity.SalesFigures.rows;
import static com.jalravex.hebeiyidong.activity.SalesFigures.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySaleRankActivityTest {

    @Before
    public void setUp() throws Exception {
        // Started before each test because every test logs in and the ranking loads from this
        // server.
        TestServer.start();
    }

    /** The ranking list once no ranking request is pending (the screen clears its task fields on the reply). */
    static ListView list(MySaleRankActivity rank) throws Exception {
        // The private fields are looked up by name, so renaming them in MySaleRankActivity makes
        // this throw NoSuchFieldException.
        Field board = MySaleRankActivity.class.getDeclaredField("sallerBoardListTask");
        Field staff = MySaleRankActivity.class.getDeclaredField("myStaffRankAsyncTask");
        board.setAccessible(true);
        staff.setAccessible(true);
        // The IllegalAccessException is rethrown as an AssertionError so that a failed field read
        // fails the test instead of counting as "not yet".
        TestServer.idleUntil("the ranking", () -> {
            try {
                return board.get(rank) == null && staff.get(rank) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return ((PullToRefreshListView) rank.findViewById(R.id.pull_ref_sale_rank_list)).getRefreshableView();
    }

    /** The names in the ranking rows (row 0 of the list is the pull header, row 1 the ranking's header). */
    static List<String> names(MySaleRankActivity rank) throws Exception {
        ListView list = list(rank);
        List<String> names = new ArrayList<String>();
        // The loop starts at 2 to skip the pull header and the ranking header, and it stops before
        // the adapter's last row. With two ranked entries the adapter holds 5 rows, so only i = 2
        // and 3 are read.
        for (int i = 2; i < list.getAdapter().getCount() - 1; i++)
            names.add(text(row(list, i), R.id.tv_member_name));
        return names;
    }

    /** This month's shares (or visits) of a store (user 0) or of a seller. */
    static int count(String table, long storeId, long userId) throws Exception {
        // A store id or user id of 0 matches any value. count("shares", 1, 0) counts all of store
        // 1's shares, and count("shares", 0, 5) counts user 5's shares in any store. Only rows
        // dated at or after monthStart() are counted.
        int n = 0;
        for (JSONObject v : rows(table, v -> (storeId == 0 || v.optLong("storeId") == storeId) && (userId == 0 || v.optLong("userId") == userId)))
            if (SalesFigures.time(v) >= monthStart())
                n++;
        return n;
    }

    /** The shopkeeper's staff ranking from the operating tab, by shares. */
    @Test
    public void shopkeeperSeesStaffRankedByShares() throws Exception {
        ActMain main = App.loginAs("13800000001", "123456");
        SalesFigures.tab(main, 2);
        main.findViewById(R.id.tv_staff_rank).performClick();
        // The click only starts an intent; App.nextStarted() picks it up and App.open() launches
        // the screen from it.
        MySaleRankActivity rank = App.open(App.nextStarted());
        assertEquals(App.string(R.string.staff_rank), text(rank, R.id.tv_top_title));
        List<JSONObject> staff = rows("users", u -> u.optLong("storeId") == 1);
        // Store 1's staff are ordered by this month's shares, highest first (b minus a). List.sort
        // is stable, so tied users keep the order they have in rows("users"), and the screen must
        // show ties in that same order. JSON exceptions are wrapped because a comparator cannot
        // throw checked ones.
        staff.sort((a, b) -> {
            try {
                return count("shares", 0, b.getLong("id")) - count("shares", 0, a.getLong("id"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ListView list = list(rank);
        // The 3 extra rows are the pull header, the ranking header and one trailing row after the
        // entries.
        assertEquals(staff.size() + 3, list.getAdapter().getCount());
        for (int i = 0; i < staff.size(); i++) {
            // The entry for staff index i sits at list row i + 2, after the two headers.
            assertEquals(staff.get(i).getString("nickname"), text(row(list, i + 2), R.id.tv_member_name));
            assertEquals(String.valueOf(count("shares", 0, staff.get(i).getLong("id"))), text(row(list, i + 2), R.id.tv_sale_share));
        }
    }

    /** Tapping the same sort button again flips DESC/ASC; another button starts from its own DESC. */
    @Test
    public void sameSortButtonTwiceFlipsTheOrder() throws Exception {
        App.loginAs("13800000001", "123456");
        // Opened directly with "shopkeeper" set to true, so the rows rank stores by their
        // storeName rather than staff.
        MySaleRankActivity rank = App.open(new Intent(App.context(), MySaleRankActivity.class).putExtra("shopkeeper", true));
        String one = rows("stores", s -> s.optLong("id") == 1).get(0).getString("storeName");
        String two = rows("stores", s -> s.optLong("id") == 2).get(0).getString("storeName");
        // The expected order starts at shares descending. `>=` puts store 1 first on a tie.
        List<String> byShares = count("shares", 1, 0) >= count("shares", 2, 0) ? Arrays.asList(one, two) : Arrays.asList(two, one);
        List<String> byVisits = count("visits", 1, 0) >= count("visits", 2, 0) ? Arrays.asList(one, two) : Arrays.asList(two, one);
        assertEquals(byShares, names(rank));
        // Tapping the share button while shares are already sorted flips the order to ascending,
        // so the two stores swap places.
        row(list(rank), 1).findViewById(R.id.btn_sort_share).performClick();
        assertEquals(Arrays.asList(byShares.get(1), byShares.get(0)), names(rank));
        // Switching to the visit button starts at descending visits, whatever direction shares
        // were left in.
        row(list(rank), 1).findViewById(R.id.btn_sort_visit).performClick();
        assertEquals(byVisits, names(rank));
        row(list(rank), 1).findViewById(R.id.btn_sort_visit).performClick();
        assertEquals(Arrays.asList(byVisits.get(1), byVisits.get(0)), names(rank));
    }
}
