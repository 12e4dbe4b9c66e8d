/*
 * Robolectric tests drive the spec dialog opened from a goods detail screen, with TestServer
 * started before each test. The static helpers from Buy log in, open the goods screen, fetch the
 * current dialog, tap grid cells, type text and read toasts and server rows. One test carries a
 * colour and version choice through the cart and then through "buy now" to the order screen. The
 * other covers a combination that matches no SKU and the quantity limits.
 */
package com.jalravex.hebeiyidong.dialog;

import static com.jalravex.hebeiyidong.activity.Buy.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.activity.ConfirmOrderActivity;
import com.jalravex.hebeiyidong.activity.GoodsDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseInfoDialog2Test {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * Both grids share the id gv_goodinfo, so each is looked up inside its own container: colours
     * in vc_2, versions in vc_3.
     */
    private static void choose(Dialog d, String color, String version) {
        pick((GridView) d.findViewById(R.id.vc_2).findViewById(R.id.gv_goodinfo), color);
        pick((GridView) d.findViewById(R.id.vc_3).findViewById(R.id.gv_goodinfo), version);
    }

    /** Spec and quantity chosen in the dialog end up as a cart row on the server. */
    @Test
    public void addsTheChosenSkuToTheCart() throws Exception {
        login("13800000003");
        GoodsDetailActivity detail = goods("1", false);
        detail.findViewById(R.id.btn_cart).performClick();
        Dialog d = dialog();
        // This pair matches SKU 102, so the stock line shows its stock of 20.
        choose(d, "珍珠白", "8G+128G");
        assertEquals("剩余库存20件", text(d, R.id.tv_storecount));
        type(d.findViewById(R.id.et_num), "2");
        d.findViewById(R.id.btn_ok).performClick();
        toast("已加入购物车");
        // The user's cart on the server holds exactly one row, for the chosen SKU, the typed
        // quantity and store 2.
        JSONArray cart = rows("carts", 3);
        assertEquals(1, cart.length());
        JSONObject row = cart.getJSONObject(0);
        assertEquals(102, row.getLong("skuId"));
        assertEquals(2, row.getInt("num"));
        assertEquals(2, row.getLong("storeId"));

        // "buy now" takes the same choice to the order screen, with the product's gift; a choice tapped again is
        // taken back, and the SKU it matched with it
        detail.findViewById(R.id.btn_buy).performClick();
        choose(dialog(), "珍珠白", "8G+128G");
        // This second tap on the selected version clears it, so ok has no SKU and shows the
        // no-good toast instead of moving on.
        pick((GridView) dialog().findViewById(R.id.vc_3).findViewById(R.id.gv_goodinfo), "8G+128G");
        dialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(App.string(R.string.ChooseInfoDialog_no_good), App.toast());
        // A third tap selects the version again, so SKU 102 is matched once more and ok starts the
        // order screen.
        pick((GridView) dialog().findViewById(R.id.vc_3).findViewById(R.id.gv_goodinfo), "8G+128G");
        dialog().findViewById(R.id.btn_ok).performClick();
        Intent order = App.nextStarted();
        assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
        // The data extra is a JSON array: entry 0 is the chosen SKU line and entry 1 is the entry
        // of type "2".
        JSONArray data = new JSONArray(order.getStringExtra("data"));
        assertEquals("102", data.getJSONObject(0).getString("skuid"));
        assertEquals("2", data.getJSONObject(1).getString("type"));
    }

    /** An unmatched spec combination is sold out; the quantity stays within the SKU's stock and above 0. */
    @Test
    public void skuMatchingAndStockClamp() throws Exception {
        login("13800000003");
        goods("1", false).findViewById(R.id.btn_cart).performClick();
        Dialog d = dialog();
        // Pearl white with 8G+256G matches no SKU, so price and stock show the sold-out strings
        // and ok is refused.
        choose(d, "珍珠白", "8G+256G");
        assertEquals(App.string(R.string.ChooseInfoDialog_no_good_short), text(d, R.id.tv_price));
        assertEquals(App.string(R.string.ChooseInfoDialog_stock_zero), text(d, R.id.tv_storecount));
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals(App.string(R.string.ChooseInfoDialog_no_good), App.toast());

        choose(d, "曜石黑", "8G+128G");
        assertEquals("剩余库存30件", text(d, R.id.tv_storecount));
        // Typing 99 with a stock of 30 is clamped in the field itself, so it reads 30.
        type(d.findViewById(R.id.et_num), "99");
        assertEquals("30", text(d, R.id.et_num));
        // At 30 the plus button does not go to 31; it only shows the over-stock toast.
        d.findViewById(R.id.ib_add).performClick();
        assertEquals(App.string(R.string.ChooseInfoDialog_bigger_than_stock), App.toast());
        // A quantity of 0 is below the minimum of 1, so ok is refused and nothing reaches the
        // cart.
        type(d.findViewById(R.id.et_num), "0");
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals(App.string(R.string.ChooseInfoDialog_smaller_than_one), App.toast());
        assertEquals(0, rows("carts", 3).length());
    }
}
