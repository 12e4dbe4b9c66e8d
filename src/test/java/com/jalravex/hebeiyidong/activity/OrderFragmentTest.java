/*
 * Drives the orders screen against the test server. Each test opens OrderActivity on a chosen tab
 * and waits until its pull-to-refresh list holds the expected number of rows. It then clicks
 * through rows, dialogs and follow-on screens, checking what they show against the server's
 * recorded state. setUp starts the server and logs in as a seeded user before every test, so the
 * orders listed are that user's. The helpers share the orders field, which open must set before
 * row is used.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.Buy.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.pay.UnionPayStandInActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {

    /**
     * Set by open and read by row, so a test must call open before touching any row.
     */
    private OrderActivity orders;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before login, which talks to it, so these two calls keep
        // this order.
        TestServer.start();
        login("13800000001");
    }

    /** My orders as the "my info" row opens them, with the rows of the list loaded. */
    private void open(int selected, int rows) throws Exception {
        // The selected extra carries the view id of the tab to show first, the way the my-info row
        // passes it.
        orders = App.open(new Intent(App.context(), OrderActivity.class).putExtra("selected", selected));
        // Waiting for the exact row count, not just a non-empty list, keeps the assertions from
        // reading a half-loaded list; the label names what was awaited.
        TestServer.idleUntil("the orders", () -> rowCount(orders, R.id.pull_refresh_list) == rows);
    }

    private View row(int i) {
        return Buy.row(orders, R.id.pull_refresh_list, i);
    }

    private static String clipboard() {
        // getText returns null when nothing has been copied, so calling this before a copy would
        // throw.
        return ((ClipboardManager) App.context().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    /** Each tab lists its state's orders; a row opens its details; the unpaid order's pay link is shared. */
    @Test
    public void ordersByStateDetailsAndPayLink() throws Exception {
        // For this user the trade tab is expected to hold two rows.
        open(R.id.rl_trade, 2);
        assertEquals("刘女士 ", ((TextView) row(0).findViewById(R.id.tv_consignee)).getText().toString());
        row(0).findViewById(R.id.ll_info).performClick();
        OrderInfoActivity info = next();
        TestServer.idleUntil("the order", () -> info.findViewById(R.id.ll_order_info).isShown());
        // The shown number is the label string followed by the orderNo of the server's order 0,
        // which ties the first row to that seeded order.
        assertEquals(App.string(R.string.layout_activityorderinfo_ordernumber) + TestServer.server().state()
                .getJSONArray("orders").getJSONObject(0).getString("orderNo"), text(info, R.id.tv_order_no));
        assertEquals(App.string(R.string.layout_activityorderinfo_status) + App.string(R.string.order_info_status_close),
                text(info, R.id.tv_order_status));

        // Switching to the not-paid tab reloads the same list, which shrinks to a single row.
        orders.findViewById(R.id.tv_order_not_paid).performClick();
        TestServer.idleUntil("to pay", () -> rowCount(orders, R.id.pull_refresh_list) == 1);
        row(0).findViewById(R.id.btn_share).performClick();
        dialog().findViewById(R.id.btn_share_copy).performClick();
        assertEquals(App.string(R.string.Order_copy_link_success), App.toast());
        // Index 4 in the server's orders array is the one unpaid order shown in that row.
        JSONObject unpaid = TestServer.server().state().getJSONArray("orders").getJSONObject(4);
        // The copied link is the server base, then page/pay/, then the orderNo.
        assertEquals(TestServer.server().base() + "page/pay/" + unpaid.getString("orderNo"), clipboard());

        // a paid order's push opens its share screen with the same link
        JSONObject paid = TestServer.server().state().getJSONArray("orders").getJSONObject(2);
        // Opened directly with the extras a push would carry; orderid takes the orderNo, not a
        // numeric id.
        OrderShareActivity share = App.open(new Intent(App.context(), OrderShareActivity.class)
                .putExtra("orderid", paid.getString("orderNo")).putExtra("order_type", 2));
        TestServer.idleUntil("the order", () -> share.findViewById(R.id.ll_order_share).isShown());
        assertEquals("话费充值 100元", text(share, R.id.tv_product));
        share.findViewById(R.id.tv_share).performClick();
        dialog().findViewById(R.id.btn_share_copy).performClick();
        assertEquals(TestServer.server().base() + "page/pay/" + paid.getString("orderNo"), clipboard());
    }

    /** An unpaid order is paid again (the stand-in answers unpaid), then deleted, which gives its stock back. */
    @Test
    public void payAgainThenDelete() throws Exception {
        // The wait-paid tab shows the one unpaid order.
        open(R.id.rl_wait_paid, 1);
        row(0).findViewById(R.id.btn_pay).performClick();
        Dialog type = dialog();
        type.findViewById(R.id.rb_pay_unionpay).performClick();
        type.findViewById(R.id.btn_positive).performClick();
        // The pay dialog opens the UnionPay activity, and closing it returns to the orders screen,
        // which then shows the pay result dialog.
        back(opened(orders, UnionPayStandInActivity.class), orders);
        Dialog result = ConfirmOrderActivityTest.payResult();
        assertEquals(App.string(R.string.Pay_Fail), text(result, R.id.tv_pay_first_line));
        assertEquals("￥1299.0", text(result, R.id.tv_pay_money));
        // The payment record is written after the dialog appears, so the test waits for the last
        // payments entry before reading its fields.
        TestServer.idleUntil("the server's record", () -> "2".equals(last("payments").optString("trade_status")));
        assertEquals("97", last("payments").optString("payment"));
        // Dismissing the result leaves the row in place for the delete below.
        result.findViewById(R.id.btn_positive).performClick();

        row(0).findViewById(R.id.btn_delete).performClick();
        Dialog ask = dialog();
        assertEquals(App.string(R.string.Order_del_dialog_mes), text(ask, R.id.tv_dialog_content));
        ask.findViewById(R.id.btn_positive).performClick();
        TestServer.idleUntil("the empty list", () -> orders.findViewById(R.id.ll_null).isShown());
        // Six means exactly one order has left the server's array.
        assertEquals(6, TestServer.server().state().getJSONArray("orders").length());
        assertEquals(60 + 1, TestServer.server().state().getJSONArray("products").getJSONObject(2)
                .getJSONArray("skus").getJSONObject(0).getInt("Stock")); // the seed's 60 and the deleted order's 1
    }
}
