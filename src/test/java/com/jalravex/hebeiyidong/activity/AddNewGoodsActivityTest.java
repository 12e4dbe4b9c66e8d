/*
 * Drives adding catalogue goods to a shop against TestServer. The shop tab's header button starts
 * AddNewGoodsActivity with extras for the mode and the store. The test waits for the catalogue to
 * load, ticks one product and confirms it. It then checks the store's products on the server and
 * the shop list, which is fetched again after a pause and resume. box() finds a catalogue row by
 * the name it shows and returns that row's check box, so the checks read enabled state rather than
 * list positions.
 */
package com.jalravex.hebeiyidong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddNewGoodsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** The check box of the catalogue row showing that product. */
    static CheckBox box(AddNewGoodsActivity add, String name) {
        // Rows come from the inner ListView of the pull-to-refresh wrapper. Each row is bound
        // again through getView with no recycled view, so the result does not depend on what is on
        // screen.
        ListView lv = ((PullToRefreshListView) add.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Positions whose view is null or has no name text are skipped, so header or footer
            // entries in the adapter count cannot match.
            TextView t = row == null ? null : row.findViewById(R.id.tv_goods_name);
            if (t != null && t.getText().toString().equals(name))
                return row.findViewById(R.id.cb_select);
        }
        // Throwing here, instead of returning null, puts the missing product's name in the failure
        // message.
        throw new AssertionError(name + " not listed");
    }

    /** The header's add button opens the catalogue; a picked product joins the store and the shop's list. */
    @Test
    public void pickCatalogueGoodsIntoShop() throws Exception {
        MyShopFragment shop = MyShopFragmentTest.openShop("13800000001");
        shop.getView().findViewById(R.id.ll_header_add).performClick();
        Intent started = App.nextStarted();
        // Both extras are read with a default of 0, so a missing extra fails the check instead of
        // passing silently.
        assertEquals(2, started.getIntExtra("addgoods", 0));
        assertEquals(1, started.getIntExtra("storeId", 0));
        AddNewGoodsActivity add = App.open(started);
        // The count includes any header and footer entries of the wrapper, so more than two
        // entries means catalogue rows have arrived.
        TestServer.idleUntil("the catalogue", () -> ((PullToRefreshListView) add.findViewById(R.id.pull_refresh_list))
                .getRefreshableView().getAdapter().getCount() > 2);
        assertFalse(box(add, MyShopFragmentTest.X1).isEnabled()); // already in the shop

        box(add, "星河 X1 Pro").performClick();
        add.findViewById(R.id.btn_confirm).performClick();
        // The addition counts as finished when the picked product's box turns disabled, the same
        // state the product already in the shop showed above.
        TestServer.idleUntil("the addition", () -> !box(add, "星河 X1 Pro").isEnabled());
        JSONArray stored = TestServer.server().state().getJSONArray("stores").getJSONObject(0).getJSONArray("products");
        // The new product is appended to the end of the first store's products, so productId 2 is
        // read from the last entry.
        assertEquals(2, stored.getJSONObject(stored.length() - 1).getLong("productId"));

        // back on the shop tab the list is fetched again, newest first
        MyShopFragmentTest.main.pause().resume();
        // The wait passes once the new product heads the list. The size check then confirms six
        // goods in total.
        TestServer.idleUntil("the new product", () -> MyShopFragmentTest.goods(shop).get(0).equals("星河 X1 Pro"));
        assertTrue(MyShopFragmentTest.goods(shop).size() == 6);
    }
}
