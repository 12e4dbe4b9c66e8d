/*
 * Tests the contract dialog that opens when contract phone 3 is bought with the 88 plan. setUp
 * starts TestServer, logs in, opens the goods screen through "buy now", picks the plan and keeps
 * the dialog that follows in verify. One test sends for a code, agrees, confirms, reaches
 * ConfirmOrderActivity and pays. The other walks the dialog's checks in order and then a refusal
 * by the server. tearDown calls TestServer.stopTimers after each test.
 */
package com.jalravex.hebeiyidong.dialog;

import static com.jalravex.hebeiyidong.activity.Buy.*;
import static com.jalravex.hebeiyidong.task.ServerCallsTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.activity.ConfirmOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContractVerifyDialogTest {

    /**
     * The dialog accepts this 18-character ID; the one used in idCardAndPhoneChecks differs only
     * in its last character and is refused.
     */
    static final String ID_CARD = "11010519491231002X";

    /**
     * The contract dialog from setUp; every test types into and clicks on this same dialog.
     */
    private Dialog verify;

    /** Contract phone A8 (virtual_type 1): buy now, choose the 88 plan, and the contract dialog opens. */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        login("13800000001");
        goods("3", false).findViewById(R.id.btn_buy).performClick();
        Dialog choose = dialog();
        // Only the plan grid is picked; with that choice ok opens the contract dialog, which setUp
        // then keeps.
        pick((GridView) choose.findViewById(R.id.vc_3).findViewById(R.id.gv_goodinfo), "88元套餐");
        choose.findViewById(R.id.btn_ok).performClick();
        verify = dialog();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stopTimers();
    }

    /**
     * Each call retypes all three fields, so a later call replaces earlier values, and an empty
     * code leaves that field blank.
     */
    private void fill(String idCard, String phone, String code) {
        type(verify.findViewById(R.id.et_aggrement_IDCard), idCard);
        type(verify.findViewById(R.id.et_aggrement_phone), phone);
        type(verify.findViewById(R.id.et_aggrement_code), code);
    }

    /** ID card, phone, SMS code and agreement pass the contract check and lead to the order. */
    @Test
    public void verifiedContractGoesToTheOrder() throws Exception {
        fill(ID_CARD, "13912345678", "");
        // The code has to be requested first: smsCode reads what the server recorded for this
        // phone, so fill runs again after the request.
        verify.findViewById(R.id.btn_agreement_getverifycode).performClick();
        toast("验证码已发送");
        fill(ID_CARD, "13912345678", smsCode("13912345678"));
        // Without this tap, confirm stops at the first check with the not-agreed toast, as
        // idCardAndPhoneChecks shows.
        verify.findViewById(R.id.ll_argeement).performClick();
        verify.findViewById(R.id.btn_confirm).performClick();
        Intent order = App.nextStarted();
        assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(ID_CARD, order.getStringExtra("IDcard"));
        assertEquals("13912345678", order.getStringExtra("phonenum"));
        assertEquals("301", new org.json.JSONArray(order.getStringExtra("data")).getJSONObject(0).getString("skuid"));
        // The server's latest contract record is marked checked once the dialog's confirm goes
        // through.
        assertTrue(last("contracts").getBoolean("checked"));

        ConfirmOrderActivity confirm = App.open(order);
        // The receiver address loads asynchronously, so the test idles until the receiver line
        // shows the saved name before paying.
        TestServer.idleUntil("the address", () -> text(confirm, R.id.tv_receiver_info).startsWith("赵先生"));
        confirm.findViewById(R.id.cb_select_alipay).performClick();
        confirm.findViewById(R.id.btn_pay_bill).performClick();
        // Payment completes asynchronously; once the latest payment record has payOrdeNo, the
        // latest order carries the contract's ID card and phone.
        TestServer.idleUntil("the pay result", () -> last("payments").has("payOrdeNo"));
        assertEquals(ID_CARD, last("orders").getString("idCard"));
        assertEquals("13912345678", last("orders").getString("contractTel"));
    }

    /** The agreement, the ID card, the phone and the code are checked in turn; the server refuses other carriers. */
    @Test
    public void idCardAndPhoneChecks() throws Exception {
        // The agreement is not yet accepted, so that is the first failure even though the other
        // fields would pass.
        fill(ID_CARD, "13912345678", "12345");
        verify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("未同意电子协议", App.toast());
        verify.findViewById(R.id.ll_argeement).performClick();
        // The agreement is now accepted, so the check reaches the ID card, and this ID with a
        // different last character is refused.
        fill("110105194912310021", "13912345678", "12345");
        verify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入正确的身份证号", App.toast());
        // A 10-digit phone fails the phone check; the code button applies the same check and sends
        // nothing.
        fill(ID_CARD, "1391234567", "12345");
        verify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入正确的手机号", App.toast());
        verify.findViewById(R.id.btn_agreement_getverifycode).performClick();
        assertEquals("请输入正确的手机号", App.toast());
        // With valid ID and phone, an empty code is the remaining failure.
        fill(ID_CARD, "13912345678", "");
        verify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入正确的验证码", App.toast());

        // The dialog accepts the 15-character ID and the 130 number, but the server refuses that
        // number, and optBoolean yields false because the contract was never checked.
        fill("110105491231002", "13012345678", "");
        verify.findViewById(R.id.btn_agreement_getverifycode).performClick();
        toast("验证码已发送");
        fill("110105491231002", "13012345678", smsCode("13012345678"));
        verify.findViewById(R.id.btn_confirm).performClick();
        toast("该号码不是移动号码，不能办理");
        assertEquals(false, last("contracts").optBoolean("checked"));
    }
}
