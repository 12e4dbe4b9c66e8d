/*
 * Drives the flash-sale screen under Robolectric against the local test server. Each test logs in
 * first, then opens the screen with the extras the home's hot-activity image passes, and waits
 * until the list holds the cover row plus four items. One test follows a running row's buy button
 * into the goods detail, where it checks the flash price and the buy-only buttons. The other
 * checks how each row's button, tip and timer follow whether its sale is running, ended or not yet
 * started by the server's clock.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.CatalogueViews.adapter;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.row;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaleFlashActivityTest {

    // rows after the cover: item 11 running, 12 ended, 13 not started, 14 running
    static final int RUNNING = 1, ENDED = 2, COMING = 3;

    /**
     * Every test needs the server up and a user logged in before a screen opens, since open() and
     * the detail screen both load from that server.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        App.loginAs("13800000001", "123456");
    }

    /** The flash sale as the home's hot-activity image opens it. */
    static ListView open() throws Exception {
        // Only extras are given, so the title checked next must come from ActivityName, and the
        // cover URL points under the test server's base address.
        SaleFlashActivity flash = App.open(new Intent(App.context(), SaleFlashActivity.class).putExtra("hot_view", "1")
                .putExtra("type", "1").putExtra("ActivityName", "限时特惠")
                .putExtra("CoverImage", TestServer.server().base() + "img/act-1-cover.png"));
        assertEquals("限时特惠", text(flash.getWindow().getDecorView(), R.id.tv_top_title));
        ListView list = ((PullToRefreshListView) flash.findViewById(R.id.pull_ref_timebuy_list)).getRefreshableView();
        // Five rows means the cover plus the four items; waiting on the count lets the load finish
        // before any row is read.
        TestServer.idleUntil("the flash sale", () -> adapter(list).getCount() == 5);
        return list;
    }

    @Test
    public void runningRowOpensTheGoodsDetailToBuy() throws Exception {
        View running = row(open(), RUNNING);
        assertEquals("星河 X1 智能手机", text(running, R.id.tv_des));
        assertEquals("￥1799.00", text(running, R.id.tv_price));
        // The started intent is read back, so its extras can be checked before the detail screen
        // is opened from it.
        running.findViewById(R.id.tv_sale).performClick();
        Intent open = App.nextStarted();
        assertEquals("1", open.getStringExtra("id"));
        // The id is a string extra and activityId an int, so each needs its own getter; the
        // default of 0 makes a missing activityId fail.
        assertEquals(11, open.getIntExtra("activityId", 0));
        // Both flags default to false, so a missing extra fails this check.
        assertTrue(open.getBooleanExtra("isHotSale", false) && open.getBooleanExtra("isStartBuy", false));

        GoodsDetailActivity detail = App.open(open);
        // The header shows the flash price only after the detail screen's reply arrives, hence the
        // wait rather than a direct read.
        TestServer.idleUntil("the flash price", () -> text(detail.getWindow().getDecorView(), R.id.tv_header_price).equals("￥1799.00"));
        assertTrue(detail.findViewById(R.id.btn_buy).isEnabled());
        // With the sale flags set, the detail offers buying only and hides the cart button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_cart).getVisibility());
    }

    @Test
    public void rowStateFollowsTheServersClock() throws Exception {
        ListView list = open();
        View running = row(list, RUNNING), ended = row(list, ENDED), coming = row(list, COMING);
        assertEquals(App.string(R.string.sale_flash_button), text(running, R.id.tv_sale));
        assertEquals(App.string(R.string.sale_flash_time), text(running, R.id.tv_time_tip));
        // The pattern accepts 10:00:00 or any 09:5x reading, so the countdown may have ticked for
        // up to ten minutes before this check.
        assertTrue(text(running, R.id.tv_time).matches("10:00:00|09:5.*")); // ends 10 hours after the server started
        assertTrue(running.findViewById(R.id.tv_sale).isClickable());

        assertEquals(App.string(R.string.sale_end), text(ended, R.id.tv_sale));
        assertEquals(App.string(R.string.sale_flash_stop), text(ended, R.id.tv_time_tip));
        // An ended row hides its countdown, and its button stops taking clicks.
        assertEquals(View.GONE, ended.findViewById(R.id.tv_time).getVisibility());
        assertFalse(ended.findViewById(R.id.tv_sale).isClickable());

        assertEquals(App.string(R.string.sale_will), text(coming, R.id.tv_sale));
        assertEquals(App.string(R.string.sale_flash_start_distance), text(coming, R.id.tv_time_tip));
        // The expected start time is the third item of the first activity in the server's state,
        // and the row must print that string unchanged.
        String start = TestServer.server().state().getJSONArray("activities").getJSONObject(0)
                .getJSONArray("items").getJSONObject(2).getString("SellStartTime");
        assertEquals(start, text(coming, R.id.tv_start_time));
        assertFalse(coming.findViewById(R.id.tv_sale).isClickable());
    }
}
