/*
 * Tests the home feed and the shop tab of ActMain against the test server, reading list rows
 * through CatalogueViews helpers and checking the Intents that taps start. home waits until the
 * home list's adapter holds ten rows, matching the row map noted on X1 and X1_PRO. myShop switches
 * the tab host to tab 1 and waits until the shop list has been inflated. The tests change stored
 * products or stores on the server, then check that a pull, a cache expiry or a stock action shows
 * the change. Shares are checked both as the outgoing Intent and as a record on the server.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.CatalogueViews.adapter;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.names;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.row;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.shares;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.stored;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

    // list rows: 0 banner, 1-2 categories, then the recommended goods 1, 2, 3, 4, 6, 7, 10
    static final int X1 = 3, X1_PRO = 4;

    @Before
    public void setUp() throws Exception {
        // Started before each test; the tests below edit its state in place.
        TestServer.start();
    }

    static ListView home(ActMain main) throws InterruptedException {
        // The pull-to-refresh wrapper holds the real ListView, whose adapter carries the rows.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_ref_recommend_list)).getRefreshableView();
        // Ten rows are one banner, two category rows and seven goods (1 + 2 + 7), as the row map
        // above lists; fewer means a feed is still loading.
        TestServer.idleUntil("the home feeds", () -> adapter(list).getCount() == 10);
        return list;
    }

    static ListView myShop(ActMain main) throws InterruptedException {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The shop fragment's views exist only once its tab has been created, so the wait is for
        // the view to be found, not for its contents.
        TestServer.idleUntil("my shop", () -> main.findViewById(R.id.pull_fragshop_good_list) != null);
        return ((PullToRefreshListView) main.findViewById(R.id.pull_fragshop_good_list)).getRefreshableView();
    }

    @Test
    public void homeShowsTheFeedsAndOpensWhatTheyShow() throws Exception {
        ActMain main = App.loginAs("13800000001", "123456");
        ListView list = home(main);
        assertEquals("手机", text(row(list, 1), R.id.tv_left_type_text));
        assertEquals("充值卡券", text(row(list, 2), R.id.tv_left_type_text));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.ll_right).getVisibility());
        assertEquals("星河 X1 智能手机", text(row(list, X1), R.id.tv_sort_good));
        assertEquals("￥1799.00", text(row(list, X1), R.id.tv_price)); // in the running flash sale

        // banners by secondType: 0 notice page, 1 hot-sale list, 3 goods detail
        View banner = row(list, 0);
        // Banner pages are built on demand by instantiateItem, so the test builds positions 0, 1
        // and 2 itself and clicks each one.
        ViewPager pager = banner.findViewById(R.id.guidePages);
        PagerAdapter pages = pager.getAdapter();
        ((View) pages.instantiateItem(pager, 0)).performClick();
        Intent web = App.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Opening the WebActivity from the captured Intent lets the shadow WebView report the URL
        // it was told to load.
        WebView page = App.<WebActivity>open(web).findViewById(R.id.webview);
        assertEquals(TestServer.server().base() + "page/notice/1", shadowOf(page).getLastLoadedUrl());
        ((View) pages.instantiateItem(pager, 1)).performClick();
        assertEquals("2", App.nextStarted().getStringExtra("hot_view"));
        ((View) pages.instantiateItem(pager, 2)).performClick();
        Intent detail = App.nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));

        banner.findViewById(R.id.img_sales).performClick();
        Intent flash = App.nextStarted();
        assertEquals(SaleFlashActivity.class.getName(), flash.getComponent().getClassName());
        assertEquals("限时特惠", flash.getStringExtra("ActivityName"));
        row(list, 1).findViewById(R.id.ll_right).performClick();
        Intent sort = App.nextStarted();
        assertEquals(SortSaleActivity.class.getName(), sort.getComponent().getClassName());
        // The category id travels as an int extra, while goods ids travel as strings.
        assertEquals(2, sort.getIntExtra("id", 0));
        row(list, X1_PRO).findViewById(R.id.ll_goods_main_sale).performClick();
        // X1_PRO is row 4, the second recommended goods, so its id is 2.
        assertEquals("2", App.nextStarted().getStringExtra("id"));

        // pull down: everything is fetched again
        stored("products", 8).put("recommend", true);
        // Marking stored product 8 as recommended adds an eleventh row only if the pull fetches
        // the goods again, not just the categories.
        CatalogueViews.pull(main.findViewById(R.id.pull_ref_recommend_list));
        TestServer.idleUntil("the new recommendation", () -> adapter(list).getCount() == 11);
    }

    @Test
    public void cachedHomeIsFetchedAgainOnlyWhenThreeHoursOld() throws Exception {
        // The first load caches the goods.
        home(App.loginAs("13800000001", "123456"));
        // Renames the first goods on the server only; a screen served from cache still shows the
        // old name.
        stored("products", 1).put("name", "星河 X1 新款");
        Intent again = new Intent(App.context(), ActMain.class);

        ListView cached = home(App.open(again)); // the categories are always fetched
        // Waits a full second of wall time, so any fetch the second screen might start can land
        // before the test checks that the old name is still shown.
        long settle = System.currentTimeMillis() + 1000;
        TestServer.idleUntil("a second", () -> System.currentTimeMillis() > settle);
        assertEquals("星河 X1 智能手机", text(row(cached, X1), R.id.tv_sort_good));

        // Backdates the stored fetch time by three hours and one minute, 3 * 3600 * 1000 + 60 *
        // 1000 = 10,860,000 ms, which is past the refetch age.
        SharedPreferencesHelper.getInstance(App.context()).putLongValue("today_recomend_time",
                System.currentTimeMillis() - 3 * 3600 * 1000 - 60 * 1000);
        ListView stale = home(App.open(again));
        TestServer.idleUntil("the goods fetched again", () -> text(row(stale, X1), R.id.tv_sort_good).equals("星河 X1 新款"));
    }

    @Test
    public void stockingFromHomeMarksTheRowAndFillsMyShop() throws Exception {
        ActMain main = App.loginAs("13800000001", "123456");
        ListView list = home(main);
        // The X1 Pro is not yet in the user's shop, so its share control is hidden and its add
        // control shows.
        View pro = row(list, X1_PRO);
        assertEquals(View.GONE, pro.findViewById(R.id.ll_shop_good_share).getVisibility());
        pro.findViewById(R.id.ll_recommend_good_add).performClick();
        Buy.toast("添加成功");
        // Store 1's product list on the server now holds productId 2; the trailing comma keeps ids
        // such as 21 from matching.
        assertTrue(stored("stores", 1).getJSONArray("products").toString().contains("\"productId\":2,"));
        // The row is looked up again instead of reusing pro, so the check sees the row as the
        // adapter builds it now.
        assertEquals(View.VISIBLE, row(list, X1_PRO).findViewById(R.id.ll_shop_good_share).getVisibility());
        assertEquals(View.GONE, row(list, X1_PRO).findViewById(R.id.ll_recommend_good_add).getVisibility());

        ListView shop = myShop(main);
        // The shop list loads on its own, so the test waits for the new goods name to appear.
        TestServer.idleUntil("my shop's goods", () -> names(shop, 1, R.id.tv_sort_good).contains("星河 X1 Pro"));
    }

    @Test
    public void sharesReachAndroidsShareSheet() throws Exception {
        ActMain main = App.loginAs("13800000001", "123456");
        ListView list = home(main);
        // The share count is read first, so the new record can be found at index before.
        int before = shares();
        row(list, X1).findViewById(R.id.ll_shop_good_share).performClick();
        Intent send = CatalogueViews.shareToWechat();
        assertEquals("星河 X1 智能手机 价格：￥1799.00", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the goods description run straight into the product page link, and only that
        // prefix is checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("6.5英寸大屏 长续航" + TestServer.server().base() + "page/product/1?"));
        assertEquals(TestServer.server().base() + "img/product-1.png", send.getStringExtra("imageUrl"));
        TestServer.idleUntil("the share recorded", () -> shares() == before + 1);
        JSONObject share = TestServer.server().state().getJSONArray("shares").getJSONObject(before);
        assertEquals(1, share.getLong("productId"));
        // The share is tied to the goods and to the logged-in user's store, id 1.
        assertEquals(1, share.getLong("storeId"));

        // the hot activity, from the dialog the home offers in its hot-sale days
        RecommendFragment recommend = (RecommendFragment) main.getSupportFragmentManager()
                .findFragmentByTag(App.string(R.string.view_bottom_recommend));
        // The hot activities are kept in prefs as a JSON array, and the first one is handed to
        // onShowHot.
        String hot = new JSONArray(SharedPreferencesHelper.getInstance(main).getStringValue("today_recomend_hot")).getString(0);
        recommend.onShowHot(hot);
        // Confirming the dialog starts a share along the same path as the goods share.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_dialog_positive).performClick();
        assertEquals("云品汇\"微爆节\"!", CatalogueViews.shareToWechat().getStringExtra(Intent.EXTRA_SUBJECT));

        // the shop, from the header of my shop
        ListView shop = myShop(main);
        // Row 0 of the shop list is its header.
        row(shop, 0).findViewById(R.id.ll_header_shareshop).performClick();
        send = CatalogueViews.shareToWechat();
        assertEquals("欢迎光临“燕赵数码小店”", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shop link is the server base, then page/store/, then store id 1.
        assertEquals("我的微店开张了，快来看看吧！ " + TestServer.server().base() + "page/store/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
