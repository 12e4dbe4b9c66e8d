/*
 * Exercises checkout from cart to payment result against TestServer, with WeChat answers set
 * through WXAPIFactory.answer. checkout() logs in, puts one cart row on the server, opens the
 * cart, pays the bill and waits for the order screen's address request. payResult() waits for the
 * result dialog, and fillAddress() fills the address screen, picking its area through three
 * spinners. The tests cover a new user's purchase to a new address, the address and pay-mode
 * checks, the 400-character message limit, and paid and unpaid results. Each test checks the
 * server's orders, payments, carts or addresses. tearDown puts back the unpaid WeChat answer, so a
 * test's own answer does not reach the next test.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.Buy.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.pay.UnionPayStandInActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        WXAPIFactory.answer = WXAPIFactory.UNPAID;
    }

    /** A WeChat stand-in answer of the test's own. */
    static WXAPIFactory.Answer weChat(final boolean installed, final int errCode) {
        // The same two values are returned on every call and for every PayReq, so one answer
        // covers a whole test.
        return new WXAPIFactory.Answer() {
            public boolean isWXAppInstalled() {
                return installed;
            }

            public int errCode(PayReq req) {
                return errCode;
            }
        };
    }

    /** Logs in, puts one row in the cart and checks it out: the order screen with its addresses loaded. */
    static ConfirmOrderActivity checkout(String user, String cartRow) throws Exception {
        login(user);
        // The cart row is put on the server before the cart screen opens and loads it.
        put("carts", cartRow);
        ShoppingCart cart = App.open(new Intent(App.context(), ShoppingCart.class).putExtra("isToCart", true));
        // The bill button is pressed only once at least one cart row is shown.
        TestServer.idleUntil("the cart", () -> rowCount(cart, R.id.pull_shopping_cart) > 0);
        cart.findViewById(R.id.btn_pay_bill).performClick();
        ConfirmOrderActivity confirm = next();
        // The wait ends when the screen's getAddressListTask field is cleared, so the receiver
        // line is settled before a test reads it.
        addresses(confirm);
        return confirm;
    }

    static Dialog payResult() throws InterruptedException {
        // The result dialog is recognised by its first-line view, so other dialogs shown along the
        // way are passed over.
        return shown("the pay result", d -> d.findViewById(R.id.tv_pay_first_line) != null);
    }

    /** Picks an entry of a spinner by its text. */
    @SuppressWarnings("unchecked")
    static void select(Spinner s, String item) throws InterruptedException {
        // The position is found from the adapter by text, and the wait ends once getSelectedItem
        // returns that text.
        s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(item));
        TestServer.idleUntil(item, () -> item.equals(s.getSelectedItem()));
    }

    /** Fills the address screen (area through the area dialog) and saves it. */
    static void fillAddress(Activity add, String name, String street) throws Exception {
        type(add.findViewById(R.id.et_name), name);
        type(add.findViewById(R.id.et_phone), "13912345678");
        type(add.findViewById(R.id.et_address), street);
        type(add.findViewById(R.id.et_zip), "050000");
        add.findViewById(R.id.tv_area).performClick();
        Dialog area = dialog();
        // The three levels are chosen top down and form the area prefix of the stored delivery
        // address. The first test checks that the prefix, joined with the street, gives the stored
        // address.
        select((Spinner) area.findViewById(R.id.sp_province), "河北省");
        select((Spinner) area.findViewById(R.id.sp_city), "石家庄市");
        select((Spinner) area.findViewById(R.id.sp_county), "桥西区");
        area.findViewById(R.id.btn_positive).performClick();
        add.findViewById(R.id.tv_save).performClick();
        // The address screen finishes after saving, so isFinishing signals that the save
        // completed.
        TestServer.idleUntil("the address saved", add::isFinishing);
    }

    /**
     * Done: a new user fills a cart from the goods page, checks out to a new address, pays with the
     * (unpaid) Alipay stand-in, sees the failure and finds the order under "to pay".
     */
    @Test
    public void newUserBuysToNewAddressAndFindsOrderToPay() throws Exception {
        ActMain main = login("13800000003");
        GoodsDetailActivity detail = goods("4", false);
        detail.findViewById(R.id.btn_cart).performClick();
        Dialog choose = dialog();
        // The option is tapped by the text its grid adapter item gives.
        pick((GridView) choose.findViewById(R.id.vc_2).findViewById(R.id.gv_goodinfo), "雪白");
        choose.findViewById(R.id.btn_ok).performClick();
        // The add-to-cart toast is awaited before the test goes to the cart.
        toast("已加入购物车");
        detail.findViewById(R.id.iv_tocart).performClick();
        ShoppingCart cart = next();
        TestServer.idleUntil("the cart", () -> rowCount(cart, R.id.pull_shopping_cart) > 0);
        cart.findViewById(R.id.btn_pay_bill).performClick();
        ConfirmOrderActivity confirm = next();
        addresses(confirm);
        // With no address yet, the receiver line shows the placeholder text.
        assertEquals(App.string(R.string.ConfirmOrderActivity_receiver_info), text(confirm, R.id.tv_receiver_info));

        confirm.findViewById(R.id.ll_receiver_info).performClick();
        // The address screen is started for a result, so back() passes its result to the order
        // screen after saving.
        AddAddressActivity add = opened(confirm, AddAddressActivity.class);
        fillAddress(add, "钱女士", "裕华路9号");
        back(add, confirm);
        // The receiver line starts with the new consignee once the new address is applied.
        TestServer.idleUntil("the new address", () -> text(confirm, R.id.tv_receiver_info).startsWith("钱女士"));

        confirm.findViewById(R.id.cb_select_alipay).performClick();
        confirm.findViewById(R.id.btn_pay_bill).performClick();
        Dialog result = payResult();
        // This Alipay path ends unpaid: the failure shows, and the button keeps its Pay label for
        // another try.
        assertEquals(App.string(R.string.Pay_Fail), text(result, R.id.tv_pay_first_line));
        assertEquals(App.string(R.string.Pay), text(confirm, R.id.btn_pay_bill));

        // The newest order belongs to user 3 with status 1, to pay. The matching payment row
        // carries its order number with trade_status 2, the cart is emptied and one address is
        // saved.
        JSONObject order = last("orders");
        assertEquals(3, order.getLong("userId"));
        assertEquals(1, order.getInt("status"));
        assertEquals("钱女士", order.getString("consignee"));
        assertEquals("河北省石家庄市桥西区裕华路9号", order.getString("deliveryAddress"));
        assertEquals(order.getString("orderNo"), last("payments").getString("payOrdeNo"));
        assertEquals("2", last("payments").getString("trade_status"));
        assertEquals(0, rows("carts", 3).length());
        assertEquals(1, rows("addresses", 3).length());

        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(App.string(R.string.view_bottom_myinfo));
        // The to-pay entry exists only once the my-info tab's view is built, so the test waits
        // after switching tabs.
        TestServer.idleUntil("my info", () -> main.findViewById(R.id.rl_wait_paid) != null);
        main.findViewById(R.id.rl_wait_paid).performClick();
        OrderActivity orders = next();
        TestServer.idleUntil("the orders", () -> rowCount(orders, R.id.pull_refresh_list) > 0);
        // The consignee view shows the name followed by a space.
        assertEquals("钱女士 ", ((TextView) row(orders, R.id.pull_refresh_list, 0).findViewById(R.id.tv_consignee)).getText());
    }

    /** The pay button needs an address, then a pay mode, and WeChat installed when it is chosen. */
    @Test
    public void orderNeedsAddressAndPayMode() throws Exception {
        ConfirmOrderActivity confirm = checkout("13800000001", "{id:1,userId:1,productId:8,skuId:0,num:1,storeId:1}");
        // User 1 already has an address, so the receiver line is filled without a visit to the
        // address screen.
        assertTrue(text(confirm, R.id.tv_receiver_info).startsWith("赵先生"));
        confirm.findViewById(R.id.btn_pay_bill).performClick();
        assertEquals(App.string(R.string.ConfirmOrderActivity_nopayment_warning), App.toast());
        // WeChat is reported as not installed, so choosing it and paying gives the no-WeChat toast
        // instead of a payment.
        WXAPIFactory.answer = weChat(false, -1);
        confirm.findViewById(R.id.cb_select_weixin).performClick();
        confirm.findViewById(R.id.btn_pay_bill).performClick();
        assertEquals(App.string(R.string.ConfirmOrderActivity_no_weixin), App.toast());

        // After the server's addresses are emptied, reopening the same intent gives an order
        // screen with no address.
        TestServer.server().state().put("addresses", new JSONArray());
        ConfirmOrderActivity again = App.open(confirm.getIntent());
        addresses(again);
        again.findViewById(R.id.cb_select_alipay).performClick();
        again.findViewById(R.id.btn_pay_bill).performClick();
        assertEquals(App.string(R.string.ConfirmOrderActivity_noaddress_warning), App.toast());
        // The order table still holds 7 rows after the three refused taps, so none of them added
        // an order.
        assertEquals(7, TestServer.server().state().getJSONArray("orders").length());
    }

    /** The buyer's message stops at 400 characters, and the order keeps those 400. */
    @Test
    public void messageLimitedTo400Characters() throws Exception {
        ConfirmOrderActivity confirm = checkout("13800000001", "{id:1,userId:1,productId:8,skuId:0,num:1,storeId:1}");
        confirm.findViewById(R.id.cb_select_alipay).performClick();
        ListView list = ((PullToRefreshListView) confirm.findViewById(R.id.pull_confirm_order)).getRefreshableView();
        list.setSelection(list.getHeaderViewsCount() + 3); // scrolls to the message row
        // Idling lets the list lay out the row it scrolled to, so the message field can be found.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        EditText message = confirm.findViewById(R.id.et_leave_message);
        // 399 copies of one character, so one more reaches the limit.
        message.setText(new String(new char[399]).replace('\0', '好'));
        message.setSelection(399); // typing at the end
        message.append("多");
        // 399 + 1 = 400 is still accepted, yet the overflow toast already shows. The next append
        // would make 401 and is refused.
        assertEquals(App.string(R.string.AddWishActivity_character_count_overflow), App.toast());
        message.append("余");
        assertEquals(400, message.length());
        assertTrue(message.getText().toString().endsWith("好多"));
        confirm.findViewById(R.id.btn_pay_bill).performClick();
        payResult();
        // A payment row with an order number marks the attempt as finished before the order's
        // message is read.
        TestServer.idleUntil("the pay record", () -> last("payments").has("payOrdeNo"));
        assertEquals(400, last("orders").getString("leaveMessage").length());
    }

    /**
     * Paid (a test's own WeChat answer): the server marks the order paid and "view order" shows it
     * paid. Unpaid (the UnionPay stand-in): the failure shows and the order stays to pay.
     */
    @Test
    public void paidAndUnpaidResults() throws Exception {
        // WeChat installed with errCode 0 is the paid answer.
        WXAPIFactory.answer = weChat(true, 0); // paid: the test's own answer
        ConfirmOrderActivity confirm = checkout("13800000001", "{id:1,userId:1,productId:8,skuId:0,num:2,storeId:1}");
        confirm.findViewById(R.id.cb_select_weixin).performClick();
        confirm.findViewById(R.id.btn_pay_bill).performClick();
        App.open(App.nextStarted()); // WeChat's answer comes back through WXPayEntryActivity
        // The order screen is resumed by hand so it takes up the payment answer and shows the
        // result dialog.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(confirm);
        Dialog result = payResult();
        assertEquals(App.string(R.string.Pay_Success), text(result, R.id.tv_pay_first_line));
        // The amount covers the cart row's two units.
        assertEquals("￥358.0", text(result, R.id.tv_pay_money));
        // Status 2 on the server marks the order paid, against status 1, to pay, in the unpaid
        // case below.
        TestServer.idleUntil("the server's record", () -> last("orders").optInt("status") == 2);
        // The dialog's negative button opens the order's details.
        result.findViewById(R.id.btn_negative).performClick();
        OrderInfoActivity info = next();
        TestServer.idleUntil("the order", () -> info.findViewById(R.id.ll_order_info).isShown());
        assertEquals(App.string(R.string.layout_activityorderinfo_status) + App.string(R.string.order_info_status_payment),
                text(info, R.id.tv_order_status));

        // A second cart row, id 2, gives a new order for the unpaid case.
        ConfirmOrderActivity unpaid = checkout("13800000001", "{id:2,userId:1,productId:8,skuId:0,num:1,storeId:1}");
        unpaid.findViewById(R.id.cb_select_unionpay).performClick();
        unpaid.findViewById(R.id.btn_pay_bill).performClick();
        // UnionPay runs in its own activity started for a result. Its result is handed back
        // without payment, which gives the failure dialog.
        Activity union = opened(unpaid, UnionPayStandInActivity.class);
        back(union, unpaid);
        assertEquals(App.string(R.string.Pay_Fail), text(payResult(), R.id.tv_pay_first_line));
        // The payment is recorded with trade_status 2, and the order stays at status 1.
        TestServer.idleUntil("the server's record", () -> "2".equals(last("payments").optString("trade_status")));
        assertEquals(1, last("orders").getInt("status"));
    }
}
