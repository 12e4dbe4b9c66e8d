/*
 * Robolectric test of the profile screen for user 3, opened from the main screen for a result. It
 * saves a nickname, gender and birthday, binds an email, and reopens the screen to see the saved
 * values and that saving one field keeps the others. It then changes the bound phone: a wrong code
 * is refused, the code sent to the new number is accepted, and the screen finishes with result 1.
 * Given that result, main finishes and the user logs in again with the new number. Checks read the
 * server's user row, and assertForm compares the form's four fields.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.Buy.toast;
import static com.jalravex.hebeiyidong.activity.RegActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My profile: edit the profile, bind an email, change the bound phone and log in again. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // The server's timers are stopped after each test so none carry over into the next.
        TestServer.stopTimers();
    }

    @Test
    public void profileEmailAndPhoneAreChanged() throws Exception {
        ActMain main = App.loginAs("13800000003", "123456");
        main.findViewById(R.id.ll_myinfo).performClick();
        Intent open = App.nextStarted();
        MyProfileActivity profile = App.open(open);
        // me is read again after each save without being fetched anew, so it shows the server's
        // changes as they are made.
        JSONObject me = RegActivityTest.row("users", "id", 3);
        assertEquals("13800000003", ((TextView) profile.findViewById(R.id.tv_phone_number)).getText().toString());
        assertForm(profile, "王店长", R.id.rb_male, "1988-11-20", ""); // as the login reply sent it

        type(profile, R.id.et_nickname, "王老板");
        // Female is stored on the server as gender "2", as the later check shows.
        profile.findViewById(R.id.rb_female).performClick();
        type(profile, R.id.et_birthday, "1988-11-21");
        profile.findViewById(R.id.tv_right_title).performClick();
        // The success toast marks the save reply, after which the server row is checked.
        toast("资料修改成功");
        assertEquals("王老板", me.getString("nickname"));
        assertEquals("1988-11-21", me.getString("birthday"));

        profile.findViewById(R.id.tv_modify_email).performClick();
        type(profile, R.id.et_email, "wang@example.com");
        type(profile, R.id.et_email_confirm, "wang@example.com");
        profile.findViewById(R.id.btn_ok).performClick();
        toast(App.string(R.string.modify_phone_email_save_success));
        // The bound email appears at once in tv_email as well as in the server row.
        assertEquals("wang@example.com", ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());
        assertEquals("wang@example.com", me.getString("email"));

        // opened again it shows what was saved; a one-field save keeps the rest
        profile = App.open(open);
        assertForm(profile, "王老板", R.id.rb_female, "1988-11-21", "wang@example.com");
        type(profile, R.id.et_nickname, "王总");
        profile.findViewById(R.id.tv_right_title).performClick();
        toast("资料修改成功");
        assertEquals("王总", me.getString("nickname"));
        // Gender and birthday keep their earlier values although only the nickname was changed.
        assertEquals("2", me.getString("gender"));
        assertEquals("1988-11-21", me.getString("birthday"));

        // the code must be the one sent to the new phone
        profile.findViewById(R.id.tv_modify_phone).performClick();
        type(profile, R.id.edit_phone, "13912340000");
        profile.findViewById(R.id.btn_get_verifycode).performClick();
        // Fetches the code the server sent to the new number.
        String code = RegActivityTest.smsCode("13912340000", "3");
        type(profile, R.id.et_verifycode, "00000");
        profile.findViewById(R.id.btn_confirm).performClick();
        // A wrong code is refused with a toast and leaves the username unchanged.
        toast("验证码错误或已过期");
        assertEquals("13800000003", me.getString("username"));
        type(profile, R.id.et_verifycode, code);
        profile.findViewById(R.id.btn_confirm).performClick();
        TestServer.idleUntil("the profile to close", profile::isFinishing);
        // Result code 1 is what main acts on below.
        assertEquals(1, shadowOf(profile).getResultCode());
        assertEquals("13912340000", me.getString("username"));
        // The preference key is read exactly as written, leading space included.
        assertEquals("13912340000", SharedPreferencesHelper.getInstance(profile).getStringValue(" username"));

        // Main is handed result 1 for the profile intent and finishes, so the next screen is
        // login.
        shadowOf(main).receiveResult(open, 1, null);
        assertTrue(main.isFinishing());
        // Logging in with the new number and the old password reaches ActMain.
        App.typeLogin(App.open(App.nextStarted()), "13912340000", "123456");
        assertEquals(ActMain.class.getName(), App.nextStarted().getComponent().getClassName());
    }

    static void assertForm(MyProfileActivity profile, String nickname, int gender, String birthday, String email) {
        assertEquals(nickname, ((TextView) profile.findViewById(R.id.et_nickname)).getText().toString());
        assertEquals(gender, ((RadioGroup) profile.findViewById(R.id.rg_gender)).getCheckedRadioButtonId());
        assertEquals(birthday, ((TextView) profile.findViewById(R.id.et_birthday)).getText().toString());
        assertEquals(email, ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());
    }
}
