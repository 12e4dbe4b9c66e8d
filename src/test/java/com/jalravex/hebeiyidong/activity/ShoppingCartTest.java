/*
 * Tests the cart screen of user 3, whose two cart rows are written into the server's state before
 * the screen opens. One test edits quantities with plus, minus and the quantity dialog, then
 * deletes a checked row. After each step it checks both the shown total and the num the server
 * stores. The other test checks that the total, and the data handed to the order screen, cover
 * only the checked rows.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.Buy.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

    /**
     * The screen opened in setUp, which the helpers below read.
     */
    private ShoppingCart cart;

    /** User 3's cart: 1 x earphones S2 (179.00 in the sale) and 2 x power bank 20000mAh (149.00). */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        login("13800000003");
        // Both rows belong to store 2, and both start checked, which is why the first total covers
        // them both.
        put("carts", "{id:1,userId:3,productId:4,skuId:401,num:1,storeId:2}");
        put("carts", "{id:2,userId:3,productId:6,skuId:602,num:2,storeId:2}");
        cart = App.open(new Intent(App.context(), ShoppingCart.class).putExtra("isToCart", true));
        // Tests touch rows only after both have been drawn.
        TestServer.idleUntil("the cart", () -> rowCount(cart, R.id.pull_shopping_cart) == 2);
    }

    private View row(int i) {
        return Buy.row(cart, R.id.pull_shopping_cart, i);
    }

    /**
     * Reads user 3's cart rows from the server and returns the num of the row with this id, or 0
     * once that row is gone.
     */
    private int num(long cartId) throws Exception {
        JSONArray rows = rows("carts", 3);
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getLong("id") == cartId)
                return rows.getJSONObject(i).getInt("num");
        return 0;
    }

    private String total() {
        return text(cart, R.id.tvPrice);
    }

    /** Plus, minus, a typed quantity and deleting the checked row all reach the server's cart. */
    @Test
    public void editsAndDeletesRows() throws Exception {
        row(0).findViewById(R.id.ib_add).performClick();
        // Adding one earphone set gives 2 × 179 + 2 × 149 = 656.
        TestServer.idleUntil("plus", () -> total().equals("￥656.00"));
        assertEquals(2, num(1));
        row(1).findViewById(R.id.ib_minus).performClick();
        // One power bank fewer gives 2 × 179 + 1 × 149 = 507.
        TestServer.idleUntil("minus", () -> total().equals("￥507.00"));
        assertEquals(1, num(2));

        // Tapping the quantity opens a dialog instead of editing in place, and the typed value is
        // saved on the positive button.
        row(0).findViewById(R.id.et_num).performClick();
        Dialog d = dialog();
        type(d.findViewById(R.id.et_num), "5");
        d.findViewById(R.id.btn_positive).performClick();
        toast(App.string(R.string.cart_num_seccuss));
        assertEquals(5, num(1));

        // In the mode the right title switches to, deleting with no row chosen only toasts.
        cart.findViewById(R.id.tv_right_title).performClick();
        cart.findViewById(R.id.btn_pay_del).performClick();
        assertEquals(App.string(R.string.please_choise_pro), App.toast());
        ((CheckBox) row(1).findViewById(R.id.cb_select)).setChecked(true);
        // Row 1 is the power-bank row, so only the earphone row with product 4 should be left.
        cart.findViewById(R.id.btn_pay_del).performClick();
        toast(App.string(R.string.cart_delete_seccuss));
        // The screen reloads after the delete, so the wait is for one drawn row.
        TestServer.idleUntil("the reload", () -> rowCount(cart, R.id.pull_shopping_cart) == 1);
        JSONArray left = rows("carts", 3);
        assertEquals(1, left.length());
        assertEquals(4, left.getJSONObject(0).getLong("productId"));
    }

    /** The total counts the checked rows only, and only they go to the order screen. */
    @Test
    public void totalOfCheckedRows() throws Exception {
        // Both rows checked: 179 + 2 × 149 = 477.
        assertEquals("￥477.00", total());
        ((CheckBox) row(0).findViewById(R.id.cb_select)).setChecked(false);
        // Unchecking the earphones leaves 2 × 149 = 298.
        assertEquals("￥298.00", total());
        ((CheckBox) row(1).findViewById(R.id.cb_select)).setChecked(false);
        assertEquals("￥0.00", total());
        // Paying with nothing checked must only toast.
        cart.findViewById(R.id.btn_pay_bill).performClick();
        assertEquals(App.string(R.string.check_pay_goods), App.toast());

        ((CheckBox) row(1).findViewById(R.id.cb_select)).setChecked(true);
        assertEquals("￥298.00", total());
        cart.findViewById(R.id.btn_pay_bill).performClick();
        Intent order = App.nextStarted();
        assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
        // The order screen gets the checked rows as a JSON string, so only goods 6 is in it.
        JSONArray data = new JSONArray(order.getStringExtra("data"));
        assertEquals(1, data.length());
        assertEquals("6", data.getJSONObject(0).getString("goodsid"));
        ((CheckBox) cart.findViewById(R.id.chChoise)).setChecked(true);
        // The select-all box checks both rows again, and the total returns to 477.
        assertEquals("￥477.00", total());
    }
}
