/*
 * Exercises the guest preview reached from the launcher without logging in, against the test
 * server. One test adds fifteen extra goods stocked in every store, then follows a category into a
 * paged grid and an activity into its best-sellers. It checks that goods open WebActivity with
 * preview links from the server. The other test opens a goods detail directly and checks that a
 * guest action asks for login. firstRow serves both paths and waits for a grid's adapter before
 * building row 0.
 */
package com.jalravex.hebeiyidong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.util.Contents;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The guest shop preview: browsing with no login. */
@RunWith(RobolectricTestRunner.class)
public class RoamActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** The first row of a pull-to-refresh grid, once it has one, built as the grid builds it. */
    static View firstRow(android.app.Activity a, int grid) throws Exception {
        // The pull-to-refresh wrapper holds the GridView whose adapter is read.
        GridView g = ((PullToRefreshGridView) a.findViewById(grid)).getRefreshableView();
        TestServer.idleUntil("grid rows", () -> g.getAdapter() != null && g.getAdapter().getCount() > 0);
        // Builds the view through the adapter, as the grid itself would.
        return CatalogueViews.row(g, 0);
    }

    /** The roam grid lists each shop's goods: with 15 more goods stocked by both shops, a pull loads its second page. */
    @Test
    public void guestBrowsesCategoriesAndActivities() throws Exception {
        JSONArray products = TestServer.server().state().getJSONArray("products"),
                stores = TestServer.server().state().getJSONArray("stores");
        for (int i = 0; i < 15; i++) {
            // Parsing product 1's JSON text gives a separate copy, which gets id 100 plus i and
            // its own name, so the original entry is not changed.
            products.put(new JSONObject(CatalogueViews.stored("products", 1).toString()).put("id", 100 + i).put("name", "星河 " + i));
            // Every store lists each new id, so whichever shop the grid shows has them.
            for (int k = 0; k < stores.length(); k++)
                stores.getJSONObject(k).getJSONArray("products").put(new JSONObject().put("productId", 100 + i));
        }
        App.launch().findViewById(R.id.btn_Preview).performClick();
        RoamActivity roam = App.open(App.nextStarted());
        ViewGroup types = roam.findViewById(R.id.ll_type), hot = roam.findViewById(R.id.ll_hot);
        // Three category children and at least one activity mean both feeds have loaded.
        TestServer.idleUntil("categories and activities", () -> types.getChildCount() == 3 && hot.getChildCount() > 0);
        // An empty token shows that the guest path sent no login.
        assertEquals("", Contents.TOKEN);
        assertEquals("手机", ((TextView) types.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        types.getChildAt(0).findViewById(R.id.tv_name).performClick();
        Intent list = App.nextStarted();
        // The category tap marks the list as the guest one.
        assertTrue(list.getBooleanExtra("isRoamShop", false));
        SortSaleActivity sale = App.open(list);
        View row = firstRow(sale, R.id.pull_ref_recommend_list_sale);
        GridView grid = ((PullToRefreshGridView) sale.findViewById(R.id.pull_ref_recommend_list_sale)).getRefreshableView();
        // A first page holds 20 goods, and the extra 15 make sure a second page exists.
        assertEquals(20, grid.getAdapter().getCount());
        CatalogueViews.pull(sale.findViewById(R.id.pull_ref_recommend_list_sale));
        // The pull here loads the next page, so the count grows past 20.
        TestServer.idleUntil("the second page", () -> grid.getAdapter().getCount() > 20);
        // The name is read from the row built before the pull, so it names the first goods.
        String name = ((TextView) row.findViewById(R.id.tv_sort_good)).getText().toString();
        row.findViewById(R.id.ll_goods_main_sale).performClick();
        Intent web = App.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // A guest gets the web page instead of the native detail: the goods travel as JSON in
        // jsongoods, and url repeats their previewUrl.
        JSONObject goods = new JSONObject(web.getStringExtra("jsongoods"));
        assertEquals(name, goods.getString("productName"));
        assertEquals(goods.getString("previewUrl"), web.getStringExtra("url"));
        assertTrue(web.getStringExtra("url").startsWith(TestServer.server().base() + "page/product/"));

        hot.getChildAt(0).findViewById(R.id.ll_goods_main).performClick();
        Intent best = App.nextStarted();
        // The activity tap carries isRoam.
        assertTrue(best.getBooleanExtra("isRoam", false));
        SalesBestActivity sales = App.open(best);
        firstRow(sales, R.id.pull_ref_recommend_list).findViewById(R.id.ll_goods_main).performClick();
        web = App.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Activity goods open a preview under page/activity/, passed as preview_url.
        assertTrue(web.getStringExtra("preview_url").startsWith(TestServer.server().base() + "page/activity/"));
    }

    @Test
    public void guestSeesPushedGoodsAndIsAskedToLogIn() throws Exception {
        // Opened with a goods id, as a push would carry it.
        RoamGoodsDetailActivity detail = App.open(new Intent(App.context(), RoamGoodsDetailActivity.class).putExtra("id", "4"));
        TextView title = detail.findViewById(R.id.tv_header_title);
        TestServer.idleUntil("the goods", () -> title.getText().length() > 0);
        assertEquals("声浪 蓝牙耳机 S2", title.getText().toString());
        // Praising needs an account, so a guest gets an AlertDialog whose positive button leads to
        // login.
        detail.findViewById(R.id.ll_goodpraise).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), App.nextStarted().getComponent().getClassName());
    }
}
