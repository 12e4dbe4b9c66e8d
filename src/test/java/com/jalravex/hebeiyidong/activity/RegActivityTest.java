/*
 * Walks RegActivity through its register, forgotten-password and change-password modes, reached
 * from the launcher's buttons or from Intents with mode extras. It checks both the toasts the
 * screen shows and the users, stores and smsCodes the test server records. The static helpers are
 * reused elsewhere: smsCode waits until the server holds a code for a phone and purpose, row and
 * user look up server records, and tip finds a shown tip dialog. registerUpToStore chains the
 * register steps in the order the screen demands, phone then code then the password twice, until
 * the create-store view shows.
 */
package com.jalravex.hebeiyidong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.util.CommonTipDialog;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration, forgotten password, change password and the checks they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test, whatever its outcome.
        TestServer.stopTimers();
    }

    /**
     * Sets the field directly without key events; text watchers on the EditText still fire on
     * setText.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The code the stand-in "sent" by SMS (it keeps it and writes it to its log), once it has. */
    public static String smsCode(String phone, String type) throws Exception {
        // Codes are keyed by phone and then by type; the tests pass "1" when registering and "2"
        // for a reset. The server writes the code after the send request, so each level is checked
        // for presence before it is read.
        TestServer.idleUntil("an SMS code", () -> {
            JSONObject codes = TestServer.server().state().optJSONObject("smsCodes");
            return codes != null && codes.optJSONObject(phone) != null && codes.optJSONObject(phone).has(type);
        });
        return TestServer.server().state().getJSONObject("smsCodes").getJSONObject(phone).getString(type);
    }

    static void shows(Activity a, int id) throws Exception {
        TestServer.idleUntil("view " + a.getResources().getResourceEntryName(id), () -> a.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /** The row of a table in the stand-in's state whose key has this value. */
    public static JSONObject row(String table, String key, Object value) throws Exception {
        // Scans the table in order and returns the first match, or null if none matches. Values
        // are compared as strings, so a long id matches its text form, and a row missing the key
        // reads as an empty string.
        org.json.JSONArray rows = TestServer.server().state().getJSONArray(table);
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).optString(key).equals(String.valueOf(value)))
                return rows.getJSONObject(i);
        return null;
    }

    static JSONObject user(String phone) throws Exception {
        return row("users", "username", phone);
    }

    /** The CommonTipDialog on show whose text starts with this, once there is one. */
    public static Dialog tip(String text) throws Exception {
        // Matching only the start of the text lets callers skip the rest of the message, such as
        // the full phone number.
        return Buy.shown("a tip dialog: " + text, d -> d instanceof CommonTipDialog && Buy.text(d, R.id.tv_dialog_content).startsWith(text));
    }

    static RegActivity fromLogin(int button) throws Exception {
        // The launcher's button starts RegActivity in the mode that button sets, and the captured
        // Intent is opened to get the screen.
        App.launch().findViewById(button).performClick();
        return App.open(App.nextStarted());
    }

    /** A new user registers from the launcher up to the create-store view. */
    static RegActivity registerUpToStore(String phone, String password) throws Exception {
        RegActivity reg = fromLogin(R.id.btn_register);
        type(reg, R.id.edit_phone, phone);
        reg.findViewById(R.id.btn_get_verifycode).performClick();
        // The code is read only after the send click, since the server creates it on that request.
        type(reg, R.id.et_reg_sms, smsCode(phone, "1"));
        reg.findViewById(R.id.btn_reg_next).performClick();
        // The password view shows only once the server has accepted the code.
        shows(reg, R.id.ll_reg_set_pass);
        type(reg, R.id.et_set_pwd, password);
        type(reg, R.id.et_set_repeatpassword, password);
        reg.findViewById(R.id.btn_reg_pw_next).performClick();
        shows(reg, R.id.ll_reg_addshop);
        // The server keeps the password as typed, so it can be compared directly.
        assertEquals(password, user(phone).getString("password"));
        return reg;
    }

    @Test
    public void newUserRegistersOpensStoreAndSkipsBank() throws Exception {
        RegActivity reg = registerUpToStore("13912345678", "abc123");

        // createStore is answered 1009 first (no token yet); the app logs in with the saved prefs and retries
        type(reg, R.id.et_store_name, "新开小店");
        type(reg, R.id.et_wechat_id, "xinkai");
        reg.findViewById(R.id.btn_reg_shop_next).performClick();
        // Creating the store goes straight on to the add-bank screen with addbank set.
        Intent bank = App.nextStarted();
        assertEquals(AddBankNumActivity.class.getName(), bank.getComponent().getClassName());
        assertTrue(bank.getBooleanExtra("addbank", false));
        assertEquals(App.string(R.string.tv_title_store_open), App.toast());
        // The store is found through the new user's storeId, not by its name.
        JSONObject store = row("stores", "id", user("13912345678").getLong("storeId"));
        assertEquals("新开小店", store.getString("storeName"));
        assertEquals("xinkai", store.getString("weixinNum"));
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(reg);
        // The app keeps the store id as a string and the whole store as JSON in prefs.
        assertEquals(String.valueOf(store.getLong("id")), prefs.getStringValue("storeid"));
        assertEquals("新开小店", new JSONObject(prefs.getStringValue("myshop")).getString("storeName"));
        // A non-empty token shows that the retry login ran.
        assertTrue(Contents.TOKEN.length() > 0);

        Activity addBank = App.open(bank);
        // Skipping the bank step leads to the main screen, whose header shows the new store's
        // name.
        addBank.findViewById(R.id.tv_skip).performClick();
        Intent main = App.nextStarted();
        assertEquals(ActMain.class.getName(), main.getComponent().getClassName());
        assertEquals("新开小店", ((TextView) App.open(main).findViewById(R.id.tv_shop)).getText().toString());
    }

    @Test
    public void skippingTheStoreLogsInWithTheDefaultStore() throws Exception {
        registerUpToStore("13912345678", "abc123").findViewById(R.id.btn_reg_shop_skip).performClick();
        Intent bank = App.nextStarted();
        assertEquals(AddBankNumActivity.class.getName(), bank.getComponent().getClassName());
        App.open(bank).findViewById(R.id.tv_skip).performClick();
        ActMain main = App.open(App.nextStarted());
        // The default store name ends in the phone's last four digits, 5678 for 13912345678.
        assertEquals("小店5678", ((TextView) main.findViewById(R.id.tv_shop)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetBySms() throws Exception {
        RegActivity reg = fromLogin(R.id.btn_forget_pw);
        // Reset mode hides the agreement row.
        assertEquals(View.GONE, reg.findViewById(R.id.ll_reg_protocol).getVisibility());
        // HB0002 is typed as an account name rather than a phone. The confirm tip shows the tail
        // 0002, and the code is stored under 13800000002, so the server resolves the name to that
        // phone.
        type(reg, R.id.edit_phone, "HB0002");
        reg.findViewById(R.id.btn_get_verifycode).performClick();
        tip("我们将向你尾号为0002").findViewById(R.id.btn_positive).performClick();
        type(reg, R.id.et_reg_sms, smsCode("13800000002", "2"));
        reg.findViewById(R.id.btn_reg_next).performClick();
        shows(reg, R.id.ll_reg_set_pass);
        type(reg, R.id.et_set_pwd, "newpass9");
        type(reg, R.id.et_set_repeatpassword, "newpass9");
        reg.findViewById(R.id.btn_reg_pw_next).performClick();
        Intent login = App.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login reopens with isforgetPwd set and an empty username field.
        assertTrue(login.getBooleanExtra("isforgetPwd", false));

        Activity again = App.open(login);
        assertEquals("", ((EditText) again.findViewById(R.id.edit_login_username)).getText().toString());
        App.typeLogin(again, "13800000002", "123456");
        // After the reset, the old password no longer logs in.
        Buy.toast(App.string(R.string.LoginActivity_login_fail));
        App.typeLogin(again, "13800000002", "newpass9");
        assertEquals(ActMain.class.getName(), App.nextStarted().getComponent().getClassName());
    }

    @Test
    public void passwordIsChangedFromTheDrawer() throws Exception {
        ActMain main = App.loginAs("13800000001", "123456");
        main.findViewById(R.id.ll_changepw).performClick();
        RegActivity reg = App.open(App.nextStarted());
        // Change mode shows the old-password field.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.et_person_name_old).getVisibility());
        type(reg, R.id.et_person_name_old, "654321");
        type(reg, R.id.et_set_pwd, "secret77");
        type(reg, R.id.et_set_repeatpassword, "secret77");
        reg.findViewById(R.id.btn_reg_pw_next).performClick();
        Buy.toast("原密码错误");
        // The server refuses a wrong old password and leaves the stored password as it was.
        assertEquals("123456", user("13800000001").getString("password"));

        type(reg, R.id.et_person_name_old, "123456");
        reg.findViewById(R.id.btn_reg_pw_next).performClick();
        // The screen closes itself only after the server accepts the change.
        TestServer.idleUntil("the screen to close", reg::isFinishing);
        assertEquals("secret77", user("13800000001").getString("password"));
        // The app also saves the new password in prefs under this key.
        assertEquals("secret77", SharedPreferencesHelper.getInstance(reg).getStringValue(" password"));
    }

    @Test
    public void phonePatternAndAgreementAreCheckedBeforeSending() throws Exception {
        RegActivity reg = fromLogin(R.id.btn_register);
        View send = reg.findViewById(R.id.btn_get_verifycode);
        // With an empty phone, the first check fires.
        send.performClick();
        assertEquals(App.string(R.string.RegActivity_input_phone), App.toast());
        // These are one digit short, start with 12, and start with 2; the wrong number itself is
        // the failure label.
        for (String wrong : new String[] {"1391234567", "12912345678", "23912345678"}) {
            type(reg, R.id.edit_phone, wrong);
            send.performClick();
            assertEquals(wrong, App.string(R.string.RegActivity_input_right_phone), App.toast());
        }
        type(reg, R.id.edit_phone, "13912345678");
        ((android.widget.CheckBox) reg.findViewById(R.id.cb_reg_phone)).setChecked(false);
        // With the agreement unticked, nothing reaches the server, so smsCodes never appears.
        send.performClick();
        assertEquals(App.string(R.string.RegActivity_read_ruler), App.toast());
        assertTrue(TestServer.server().state().optJSONObject("smsCodes") == null);

        // a registered phone gets the server's message
        ((android.widget.CheckBox) reg.findViewById(R.id.cb_reg_phone)).setChecked(true);
        type(reg, R.id.edit_phone, "13800000001");
        // A phone already in users passes the local checks and gets the server's refusal.
        send.performClick();
        Buy.toast("该手机号已注册");
    }

    @Test
    public void smsCodeMustHaveFiveDigitsAndMatch() throws Exception {
        RegActivity reg = fromLogin(R.id.btn_register);
        type(reg, R.id.edit_phone, "13912345678");
        reg.findViewById(R.id.btn_get_verifycode).performClick();
        String code = smsCode("13912345678", "1");
        View next = reg.findViewById(R.id.btn_reg_next);
        // An empty code is refused first and a four-digit code is refused locally; only five
        // digits go to the server.
        next.performClick();
        assertEquals(App.string(R.string.edit_fragment_sms_vcode_hint), App.toast());
        type(reg, R.id.et_reg_sms, "1234");
        next.performClick();
        assertEquals(App.string(R.string.RegActivity_validate_code_error), App.toast());
        // Picks a five-digit code that is sure to differ from the real one.
        type(reg, R.id.et_reg_sms, code.equals("12345") ? "54321" : "12345");
        next.performClick();
        Buy.toast("验证码错误或已过期");
        // After a refused code, the password view stays hidden.
        assertEquals(View.GONE, reg.findViewById(R.id.ll_reg_set_pass).getVisibility());
    }

    @Test
    public void passwordLengthAndMatchRules() throws Exception {
        // register mode
        RegActivity reg = App.open(new Intent(App.context(), RegActivity.class).putExtra("TAG", 5));
        View submit = reg.findViewById(R.id.btn_reg_pw_next);
        type(reg, R.id.et_set_pwd, "abc123");
        submit.performClick();
        // With only one field filled, the screen asks for input.
        assertEquals(App.string(R.string.RegActivity_input_password), App.toast());
        // The pairs are five characters, then a valid password with a 17-character repeat; both
        // get the length error, so length is checked before the two fields are compared.
        for (String[] pair : new String[][] {{"abc12", "abc12"}, {"abc123", "abc12345678901234"}}) {
            type(reg, R.id.et_set_pwd, pair[0]);
            type(reg, R.id.et_set_repeatpassword, pair[1]);
            submit.performClick();
            assertEquals(App.string(R.string.RegActivity_password_length_error), App.toast());
        }
        // abc123 against abc124 have the same length and are both valid, so only the mismatch is
        // reported.
        type(reg, R.id.et_set_repeatpassword, "abc124");
        submit.performClick();
        assertEquals(App.string(R.string.RegActivity_two_password_dif), App.toast());

        // reset mode: both faults are told
        reg = App.open(new Intent(App.context(), RegActivity.class).putExtra("TAG", 5).putExtra("login", 4));
        type(reg, R.id.et_set_pwd, "abc");
        type(reg, R.id.et_set_repeatpassword, "abd");
        reg.findViewById(R.id.btn_reg_pw_next).performClick();
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(App.string(R.string.RegActivity_password_pattern)));
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(App.string(R.string.RegActivity_password_diffrent)));

        // change mode, in the code's order
        reg = App.open(new Intent(App.context(), RegActivity.class).putExtra("TAG", 5).putExtra("isChangePwd", true));
        submit = reg.findViewById(R.id.btn_reg_pw_next);
        type(reg, R.id.et_set_pwd, "secret77");
        type(reg, R.id.et_set_repeatpassword, "secret77");
        submit.performClick();
        // With the old password empty, the prompt comes before any check on the new pair.
        assertEquals(App.string(R.string.RegActivity_input_password), App.toast());
        type(reg, R.id.et_person_name_old, "12345");
        submit.performClick();
        // An old password of five characters is too short; six passes.
        assertEquals(App.string(R.string.RegActivity_old_password_length_error), App.toast());
        type(reg, R.id.et_person_name_old, "123456");
        type(reg, R.id.et_set_repeatpassword, "secret78");
        submit.performClick();
        // The new pair is compared before its length is checked: secret77 against secret78 trips
        // the match rule, then short against short trips the length rule.
        assertEquals(App.string(R.string.RegActivity_two_new_password_dif), App.toast());
        type(reg, R.id.et_set_pwd, "short");
        type(reg, R.id.et_set_repeatpassword, "short");
        submit.performClick();
        assertEquals(App.string(R.string.RegActivity_new_password_error), App.toast());
    }
}
