/*
 * Checks the hot-sale grid, opened with the extras the home banner passes. The test waits for
 * three goods and checks the title, the names and the first price. It then taps the first cell and
 * follows the started intent into the goods detail, which must show the same hot-sale price.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.CatalogueViews.adapter;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.names;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.row;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SalesBestActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        App.loginAs("13800000001", "123456");
    }

    @Test
    public void hotSaleListOpensTheGoodsDetail() throws Exception {
        // as the home's banner of secondType 1 opens it
        SalesBestActivity best = App.open(new Intent(App.context(), SalesBestActivity.class)
                .putExtra("hot_view", "2").putExtra("isHotSale", "2"));
        GridView grid = ((PullToRefreshGridView) best.findViewById(R.id.pull_ref_recommend_list)).getRefreshableView();
        // Names and prices are read only after the three cells have loaded.
        TestServer.idleUntil("the hot sale", () -> adapter(grid).getCount() == 3);
        assertEquals(App.string(R.string.FragmentRecommend_hot2), text(best.getWindow().getDecorView(), R.id.tv_top_title));
        assertEquals(Arrays.asList("声浪 蓝牙耳机 S2", "手机保护壳", "快充数据线 1米"), names(grid, 0, R.id.tv_goods_name));
        // The grid prints the price without the currency sign, unlike the detail header checked at
        // the end.
        assertEquals("179.00", text(row(grid, 0), R.id.tv_price));

        row(grid, 0).findViewById(R.id.ll_goods_main).performClick();
        Intent open = App.nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4", open.getStringExtra("id"));
        // Goods 4 is tied to activity 21, and the default of 0 makes a missing activityId fail.
        assertEquals(21, open.getIntExtra("activityId", 0));
        // Unlike the flash sale's intent, isHotSale is false here; its default of true means a
        // missing extra fails.
        assertFalse(open.getBooleanExtra("isHotSale", true));
        GoodsDetailActivity detail = App.open(open);
        // The detail must show the same 179.00 as the grid, now with the currency sign, once its
        // reply arrives.
        TestServer.idleUntil("the hot-sale price", () -> text(detail.getWindow().getDecorView(), R.id.tv_header_price).equals("￥179.00"));
    }
}
