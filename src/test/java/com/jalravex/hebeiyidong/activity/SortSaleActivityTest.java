/*
 * Tests the category screen, opened with a category id and title the way the home's category row
 * opens it. It covers paging the grid by pulling, and narrowing it with the category and brand
 * menus. It covers the empty view shown when a stale brand choice matches nothing. It checks a
 * sort menu where picking the same sort again reverses it, and each sort keeps its own direction.
 * It also covers stocking goods into the user's store from a grid cell or from the detail that
 * cell opens, and a share whose text comes from the server.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.CatalogueViews.adapter;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.names;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.pick;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.row;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.shares;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.stored;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortSaleActivityTest {

    /**
     * Names of the four phones as the grid prints them; shows() compares the grid with them in
     * order.
     */
    static final String X1 = "星河 X1 智能手机", PRO = "星河 X1 Pro", A8 = "青松 A8 合约机", T10 = "星河 平板 T10";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        App.loginAs("13800000001", "123456");
    }

    /** The category screen as the home's category row opens it. */
    static SortSaleActivity open(int id, String title) throws Exception {
        // The category id and title are the only extras the screen is given.
        return App.open(new Intent(App.context(), SortSaleActivity.class).putExtra("id", id).putExtra("title", title));
    }

    static GridView grid(SortSaleActivity sale) {
        // The pull-to-refresh wrapper holds the GridView that rows are read from.
        return ((PullToRefreshGridView) sale.findViewById(R.id.pull_ref_recommend_list_sale)).getRefreshableView();
    }

    static void shows(SortSaleActivity sale, String... goods) throws InterruptedException {
        // Waits until the grid's names equal the given list, in the same order and with no extra
        // rows.
        TestServer.idleUntil(Arrays.toString(goods), () -> names(grid(sale), 0, R.id.tv_sort_good).equals(Arrays.asList(goods)));
    }

    static void menu(SortSaleActivity sale, int menu, String choice) {
        // Opens a drop-down by its header id, then picks the entry with this text.
        sale.findViewById(menu).performClick();
        pick(choice);
    }

    @Test
    public void categoryPagesAndFiltersItsGoods() throws Exception {
        JSONArray products = TestServer.server().state().getJSONArray("products");
        // Twenty copies of product 9 with ids 100 to 119 bring the category to 25 goods: a first
        // page of 20, and 5 more.
        for (int i = 0; i < 20; i++)
            products.put(new JSONObject(stored("products", 9).toString()).put("id", 100 + i).put("name", "保护壳 " + i));
        SortSaleActivity sale = open(2, "数码配件");
        TestServer.idleUntil("the first page", () -> adapter(grid(sale)).getCount() == 20);
        assertEquals("声浪 蓝牙耳机 S2", text(row(grid(sale), 0), R.id.tv_sort_good));
        // The cell shows the hot-sale 179.00, with the currency sign.
        assertEquals("￥179.00", text(row(grid(sale), 0), R.id.tv_sort_good_price)); // on hot sale
        // Pulling up loads the next page, and its five goods are appended.
        CatalogueViews.pull(sale.findViewById(R.id.pull_ref_recommend_list_sale));
        TestServer.idleUntil("the next page", () -> adapter(grid(sale)).getCount() == 25);

        menu(sale, R.id.menu_categories_sale, "手机");
        shows(sale, X1, PRO, A8, T10);
        // The brand menu narrows the phones to the one 青松 good, and its header shows the chosen
        // brand.
        menu(sale, R.id.menu_brands_sale, "青松");
        shows(sale, A8);
        assertEquals("青松", text(sale.getWindow().getDecorView(), R.id.menu_brands_name_sale));

        // the catalogue changed since the menus were read: nothing left to show
        stored("products", 3).put("brandId", 1);
        // After product 3 moves to brand 1, picking 青松 again finds nothing, since product 3 was
        // that brand's only match.
        menu(sale, R.id.menu_brands_sale, "青松");
        TestServer.idleUntil("the empty view", () -> sale.findViewById(R.id.goodNull).getVisibility() == View.VISIBLE);
        // The empty view replaces the grid rather than lying over it.
        assertEquals(View.GONE, sale.findViewById(R.id.pull_ref_recommend_list_sale).getVisibility());
    }

    @Test
    public void theSameSortTwiceFlipsTheOrder() throws Exception {
        SortSaleActivity sale = open(1, "手机");
        shows(sale, X1, PRO, A8, T10);
        menu(sale, R.id.menu_sort_sale, "价格");
        // The first price pick sorts cheapest first.
        shows(sale, A8, T10, X1, PRO);
        menu(sale, R.id.menu_sort_sale, "价格");
        // Picking price again reverses the order, dearest first.
        shows(sale, PRO, X1, T10, A8);
        menu(sale, R.id.menu_sort_sale, "销量");
        // Sales volume gives its own order, independent of price.
        shows(sale, T10, A8, PRO, X1);
        // back to price after another sort: the direction price last had
        menu(sale, R.id.menu_sort_sale, "价格");
        // So price resumes dearest first here, not the cheapest-first order of the first pick.
        shows(sale, PRO, X1, T10, A8);
    }

    @Test
    public void stockingFromTheGridAndFromTheDetailItOpens() throws Exception {
        SortSaleActivity sale = open(1, "手机");
        shows(sale, X1, PRO, A8, T10);
        // Cell 1 is the Pro, product 2; adding it stocks it in store 1, and the cell then shows
        // its share control.
        row(grid(sale), 1).findViewById(R.id.ll_sort_good_add).performClick();
        TestServer.idleUntil("the row stocked", () -> row(grid(sale), 1).findViewById(R.id.ll_sort_good_share).getVisibility() == View.VISIBLE);
        assertTrue(stored("stores", 1).getJSONArray("products").toString().contains("\"productId\":2,"));

        // Cell 3 is the T10, product 10, as the check after the add shows.
        row(grid(sale), 3).findViewById(R.id.ll_goods_main_sale).performClick();
        Intent open = App.nextStarted();
        GoodsDetailActivity detail = App.open(open);
        TestServer.idleUntil("the detail", () -> text(detail.getWindow().getDecorView(), R.id.tv_header_title).equals(T10));
        detail.findViewById(R.id.iv_add).performClick();
        TestServer.idleUntil("the add", () -> detail.findViewById(R.id.iv_share).getVisibility() == View.VISIBLE);
        assertEquals("添加成功", App.toast());
        assertTrue(stored("stores", 1).getJSONArray("products").toString().contains("\"productId\":10,"));
        // Leaving the detail returns RESULT_OK with the added goods id.
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("10", shadowOf(detail).getResultIntent().getStringExtra("add_goods_id"));
        // Robolectric does not pass the result back by itself, so it is handed to the category
        // screen here, and cell 3 must then show its share control.
        shadowOf(sale).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(View.VISIBLE, row(grid(sale), 3).findViewById(R.id.ll_sort_good_share).getVisibility());
    }

    @Test
    public void shareAsksTheServerForTheSummaryFirst() throws Exception {
        SortSaleActivity sale = open(1, "手机");
        shows(sale, X1, PRO, A8, T10);
        // shares() counts the shares the server has recorded, so the count is taken before the
        // tap.
        int before = shares();
        row(grid(sale), 0).findViewById(R.id.ll_sort_good_share).performClick();
        Intent send = CatalogueViews.shareToWechat();
        // The subject joins the goods name and its price.
        assertEquals(X1 + " 价格：￥1799.00", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text starts with the product summary and price, then a product page link under the
        // server's base address.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("星河 X1：6.5英寸大屏，5000mAh长续航，下单即送数据线。 仅售1799.00元"
                + TestServer.server().base() + "page/product/1?"));
        TestServer.idleUntil("the share recorded", () -> shares() == before + 1);
    }
}
