package com.jalravex.hebeiyidong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.task.GetProductByIdTask;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyShopFragmentTest {

    /** The main screen of the last {@link #openShop}, kept to pause and resume it. */
    static ActivityController<ActMain> main;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** Logs in from the launcher, lets a shopkeeper's home tab save its categories, opens the shop tab and waits for its goods. */
    static MyShopFragment openShop(String user) throws Exception {
        App.typeLogin(App.launch(), user, "123456");
        main = Robolectric.buildActivity(ActMain.class, App.nextStarted()).setup();
        if (SharedPreferencesHelper.getInstance(App.context()).getIntegerValue("IdentityId") == 1) // staff have no home tab
            TestServer.idleUntil("the categories", () -> SharedPreferencesHelper.getInstance(App.context())
                    .getStringValue("today_recomend_type") != null);
        String tag = App.string(R.string.view_bottom_enter_store);
        ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        MyShopFragment[] shop = new MyShopFragment[1];
        TestServer.idleUntil("the shop's goods", () -> (shop[0] = (MyShopFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag(tag)) != null && shop[0].getView() != null && adapter(shop[0]).getCount() > 2);
        return shop[0];
    }

    static ListView list(MyShopFragment shop) {
        return ((PullToRefreshListView) shop.getView().findViewById(R.id.pull_fragshop_good_list)).getRefreshableView();
    }

    /** The shop's own adapter: row 0 the header, then one row per product (or the empty view). */
    static ListAdapter adapter(MyShopFragment shop) {
        return ((HeaderViewListAdapter) list(shop).getAdapter()).getWrappedAdapter();
    }

    /** Row n of the goods list, built by the list's adapter. */
    static View row(MyShopFragment shop, int n) {
        return adapter(shop).getView(n, null, list(shop));
    }

    /** The goods names the list shows, or the empty view's text. */
    static List<String> goods(MyShopFragment shop) {
        List<String> names = new ArrayList<String>();
        for (int i = 1; i < adapter(shop).getCount(); i++) {
            View v = row(shop, i);
            TextView t = v.findViewById(R.id.tv_sort_good);
            names.add((t != null ? t : (TextView) v.findViewById(R.id.tv_add_info)).getText().toString());
        }
        return names;
    }

    /** Pulls the list down (reload) or up (next page), as the gesture does. */
    @SuppressWarnings("unchecked")
    static void pull(MyShopFragment shop, boolean down) throws Exception {
        PullToRefreshListView ptr = shop.getView().findViewById(R.id.pull_fragshop_good_list);
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
        if (down)
            l.onPullDownToRefresh(ptr);
        else
            l.onPullUpToRefresh(ptr);
    }

    /** Opens the filter menu from the header and taps one of its choices; returns the menu. */
    static PopupWindow filter(MyShopFragment shop, int choice) {
        shop.getView().findViewById(R.id.ll_header_filter).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(choice).performClick();
        return menu;
    }

    /** Waits until the list shows these goods in this order. */
    static void awaitGoods(MyShopFragment shop, String... names) throws InterruptedException {
        TestServer.idleUntil(Arrays.toString(names), () -> goods(shop).equals(Arrays.asList(names)));
    }

    /** Taps row `index` of the popup list most recently shown (the type and sub-type menus). */
    static void tapMenuRow(int index) {
        ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        lv.getAdapter().getView(index, null, lv).findViewById(R.id.tv_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final String X1 = "星河 X1 智能手机", A8 = "青松 A8 合约机", S2 = "声浪 蓝牙耳机 S2", POWER = "声浪 充电宝",
            CARD = "话费充值 100元";

    @Test
    public void shopShowsHeaderAndGoods() throws Exception {
        MyShopFragment shop = openShop("13800000001");
        assertEquals("燕赵数码小店", ((TextView) shop.getView().findViewById(R.id.shopname)).getText().toString());
        // by add time, sequence 1
        assertEquals(Arrays.asList(X1, A8, S2, POWER, CARD), goods(shop));

        // pull down reloads page 1 from the server
        JSONArray stored = TestServer.server().state().getJSONArray("stores").getJSONObject(0).getJSONArray("products");
        stored.remove(0);
        pull(shop, true);
        awaitGoods(shop, A8, S2, POWER, CARD);
        // pull up asks for page 2, which is empty
        pull(shop, false);
        Buy.toast(App.string(R.string.addgoods_nomore_goods));
        assertEquals(Arrays.asList(A8, S2, POWER, CARD), goods(shop));

        row(shop, 4).findViewById(R.id.ll_goods_main_sale).performClick();
        Intent detail = App.nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("id"));
        assertTrue(detail.getBooleanExtra("isFromMyShop", false));
        assertTrue(detail.getBooleanExtra("isVirtual", false));
    }

    /** A row's praise icon praises its product; a praise on the detail opened from a row reloads the list on Back. */
    @Test
    public void praiseFromRowAndFromDetail() throws Exception {
        MyShopFragment shop = openShop("13800000001");
        View icon = row(shop, 1).findViewById(R.id.img_shop_good_favour);
        int superb = CatalogueViews.stored("products", Integer.parseInt((String) icon.getTag())).getInt("superb");
        icon.performClick();
        Buy.toast("点赞成功");
        assertEquals(superb + 1, CatalogueViews.stored("products", Integer.parseInt((String) icon.getTag())).getInt("superb"));

        String count = ((TextView) row(shop, 2).findViewById(R.id.tv_favour)).getText().toString();
        row(shop, 2).findViewById(R.id.ll_goods_main_sale).performClick();
        GoodsDetailActivity detail = App.open(App.nextStarted());
        TestServer.idleUntil("the detail", () -> GoodsDetailActivityTest.shown(detail, R.id.tv_header_title).length() > 0);
        ShadowToast.reset();
        detail.findViewById(R.id.ll_goodpraise).performClick();
        Buy.toast("点赞成功");
        detail.findViewById(R.id.ll_back).performClick();
        main.pause().resume();
        // the reload also flips the add-time order, so A8 is then row 4
        awaitGoods(shop, CARD, POWER, S2, A8, X1);
        assertEquals(String.valueOf(Integer.parseInt(count) + 1), ((TextView) row(shop, 4).findViewById(R.id.tv_favour)).getText().toString());
    }

    /**
     * Each filter choice sends its sort code with sequence 1 (ascending); the same choice again flips it, and a
     * choice taken up again after another keeps the direction it had.
     */
    @Test
    public void filterSortsAndFlips() throws Exception {
        MyShopFragment shop = openShop("13800000001");
        filter(shop, R.id.tv_myshop_sales);
        awaitGoods(shop, A8, X1, POWER, S2, CARD);
        PopupWindow menu = filter(shop, R.id.tv_myshop_sales);
        awaitGoods(shop, CARD, S2, POWER, X1, A8);
        assertTrue(!menu.isShowing());
        filter(shop, R.id.tv_myshop_price);
        awaitGoods(shop, CARD, POWER, S2, A8, X1);
        filter(shop, R.id.tv_myshop_sales);
        awaitGoods(shop, CARD, S2, POWER, X1, A8);
        filter(shop, R.id.tv_myshop_addtime);
        awaitGoods(shop, X1, A8, S2, POWER, CARD);
        filter(shop, R.id.tv_myshop_rebates);
        awaitGoods(shop, CARD, POWER, S2, X1, A8);
        filter(shop, R.id.tv_myshop_all);
        awaitGoods(shop, X1, A8, S2, POWER, CARD);

        // type → 数码配件 → 充电设备 (categories saved by the recommend tab)
        filter(shop, R.id.tv_myshop_type);
        shadowOf(Looper.getMainLooper()).idle();
        tapMenuRow(1);
        tapMenuRow(1);
        awaitGoods(shop, POWER);
    }

    /** Staff have no home tab to save the categories: the type menu fetches them, then its sub-types filter. */
    @Test
    public void staffTypeMenuFetchesCategories() throws Exception {
        MyShopFragment shop = openShop("13800000002");
        filter(shop, R.id.tv_myshop_type);
        TestServer.idleUntil("the type menu", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview) != null);
        tapMenuRow(1);
        tapMenuRow(1);
        awaitGoods(shop, POWER);
    }

    /** A removed product leaves the list and the store; the last one gone shows the empty view. */
    @Test
    public void removeProductsDownToEmptyShop() throws Exception {
        MyShopFragment shop = openShop("13800000003");
        assertEquals(Arrays.asList("星河 X1 Pro", "手机保护壳"), goods(shop));
        row(shop, 1).findViewById(R.id.ll_shop_good_delete).performClick();
        awaitGoods(shop, "手机保护壳");
        assertEquals(App.string(R.string.layout_dialog_drop_success), App.toast());
        JSONArray stored = TestServer.server().state().getJSONArray("stores").getJSONObject(1).getJSONArray("products");
        assertEquals(1, stored.length());
        assertEquals(9, stored.getJSONObject(0).getLong("productId"));
        // the catalogue shows it as not added
        TestServer.Recorder r = new TestServer.Recorder();
        new GetProductByIdTask(App.context(), r).execute("2");
        assertEquals(0, new JSONObject(r.await().obj.toString()).getJSONObject("Data").getInt("IsAdded"));

        row(shop, 1).findViewById(R.id.ll_shop_good_delete).performClick();
        awaitGoods(shop, App.string(R.string.myshop_add_info));
        assertEquals(0, stored.length());
    }

    /** Share the shop: the share panel, then a platform gets the welcome text and the store's URL. */
    @Test
    public void shareShop() throws Exception {
        MyShopFragment shop = openShop("13800000001");
        shop.getView().findViewById(R.id.ll_header_shareshop).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertEquals(App.string(R.string.MyShopActivity_share_to),
                ((TextView) panel.findViewById(R.id.tv_share_title)).getText().toString());
        panel.findViewById(R.id.btn_share_sms).performClick();
        Intent sms = App.nextStarted();
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith(App.string(R.string.MyShopActivity_welcome_start) + "燕赵数码小店"));
        assertTrue(body, body.endsWith(TestServer.server().base() + "page/store/1"));
    }
}
