/*
 * Buys top-up product 7 through the phone verification dialog and pays for it, against a
 * TestServer started before the test and with its timers stopped after. The code is requested,
 * first checked with a wrong value, and then read from server state. The order screen must show no
 * receiver section, and the server's order must hold product 7, quantity 1 and the verified phone.
 */
package com.jalravex.hebeiyidong.dialog;

import static com.jalravex.hebeiyidong.activity.Buy.*;
import static com.jalravex.hebeiyidong.task.ServerCallsTest.smsCode;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.activity.ConfirmOrderActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerifyDialogTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stopTimers();
    }

    /** A top-up (VirtualType 11) is bought for a phone verified by SMS code, with no receiver row. */
    @Test
    public void verifiedPhoneBuysTopUp() throws Exception {
        login("13800000001");
        goods("7", true).findViewById(R.id.btn_buy).performClick();
        Dialog verify = dialog();
        type(verify.findViewById(R.id.et_aggrement_phone), "13812345678");
        type(verify.findViewById(R.id.et_aggrement_code), "00000");
        verify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请先获取验证码", App.toast()); // no code asked for yet, so no order number to check
        // Only after this request does the server have a code for the phone, so the wrong code now
        // reaches the server's check.
        verify.findViewById(R.id.btn_agreement_getverifycode).performClick();
        toast("发送验证码成功！");
        type(verify.findViewById(R.id.et_aggrement_code), "00000");
        verify.findViewById(R.id.btn_confirm).performClick();
        toast("验证码错误或已过期");
        // smsCode reads the code the server recorded for this phone, so this confirm succeeds and
        // starts the order screen.
        type(verify.findViewById(R.id.et_aggrement_code), smsCode("13812345678"));
        verify.findViewById(R.id.btn_confirm).performClick();
        Intent order = App.nextStarted();
        assertEquals("11", order.getStringExtra("VirtualType"));
        // The order number passed on is the one on the server's latest contract record, created by
        // the verification.
        assertEquals(last("contracts").getString("orderNo"), order.getStringExtra("ORDER_NO"));

        ConfirmOrderActivity confirm = App.open(order);
        addresses(confirm);
        // A top-up order has no receiver section, so findViewById finds no view and returns null.
        assertEquals(null, confirm.findViewById(R.id.ll_receiver_info));
        assertEquals("￥95.00", text(confirm, R.id.tvPrice));
        confirm.findViewById(R.id.cb_select_alipay).performClick();
        confirm.findViewById(R.id.btn_pay_bill).performClick();
        // Payment finishes asynchronously; the test idles until the payment record has payOrdeNo,
        // then reads the latest order.
        TestServer.idleUntil("the pay record", () -> last("payments").has("payOrdeNo"));
        JSONObject line = last("orders").getJSONArray("items").getJSONObject(0);
        assertEquals(7, line.getLong("productId"));
        assertEquals(1, line.getInt("quantity"));
        assertEquals("13812345678", last("orders").getString("contractTel"));
    }
}
