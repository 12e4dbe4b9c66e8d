/*
 * Robolectric test that opens the store editor from the shop tab and changes the store's name,
 * WeChat id, other contacts, phone-display flag and theme. It also supplies a logo through a faked
 * image pick, then saves. It reads the test server's state to check each field and downloads the
 * stored logo URL to compare its bytes. Finally it resumes the main screen to see the header and
 * the cached myshop preference take up the new values.
 */
package com.jalravex.hebeiyidong.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditShopActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** The owner area opens the editor; name, WeChat, theme, phone flag, contacts and a new logo reach the store and the header. */
    @Test
    public void editShopDetailsAndLogo() throws Exception {
        MyShopFragment shop = MyShopFragmentTest.openShop("13800000001");
        shop.getView().findViewById(R.id.ll_ownerinfo).performClick();
        EditShopActivity edit = App.open(App.nextStarted());
        RadioGroup themes = edit.findViewById(R.id.rg_theme);
        // The theme buttons come from the server reply, so the test waits for all three before
        // clicking one.
        TestServer.idleUntil("the themes", () -> themes.getChildCount() == 3);
        assertEquals("燕赵数码小店", ((EditText) edit.findViewById(R.id.et_store_name)).getText().toString());

        ((EditText) edit.findViewById(R.id.et_store_name)).setText("燕赵旗舰店");
        ((EditText) edit.findViewById(R.id.et_wechat_id)).setText("yz_flagship");
        ((EditText) edit.findViewById(R.id.et_other_contacts)).setText("0311-12345678");
        ((CheckBox) edit.findViewById(R.id.cb_show_phone)).setChecked(false);
        ((RadioButton) themes.getChildAt(2)).performClick();

        // The bytes need not form a real image; they are compared byte for byte after the round
        // trip through the server's upload store.
        byte[] logo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        edit.findViewById(R.id.tv_set_img).performClick();
        // The picker is started for a result, and the shadow returns its intent so the test can
        // answer it.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        // Registering a stream for this URI lets the activity read the logo through its content
        // resolver as if it came from the gallery.
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(logo));
        // Delivers the picked URI back as RESULT_OK, as a real gallery pick would.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        ((TextView) edit.findViewById(R.id.tv_right_title)).performClick();
        // The test treats the editor finishing as the end of the save.
        TestServer.idleUntil("the save", edit::isFinishing);

        JSONObject store = TestServer.server().state().getJSONArray("stores").getJSONObject(0);
        assertEquals("燕赵旗舰店", store.getString("storeName"));
        assertEquals("yz_flagship", store.getString("weixinNum"));
        assertEquals("0311-12345678", store.getString("otherContacts"));
        // The unchecked show-phone box is stored as 0.
        assertEquals(0, store.getInt("isShowPhoneNo"));
        // The third theme button, at child index 2, is stored as themeId 3.
        assertEquals(3, store.getInt("themeId"));
        String url = store.getString("storeLogo");
        // The logo is stored as a URL under the server's upload path; passing url as the message
        // prints it if the prefix check fails.
        assertTrue(url, url.startsWith(TestServer.server().base() + "upload/"));
        assertArrayEquals(logo, new java.net.URL(url).openStream().readAllBytes());

        // back on the shop tab, the header shows the store as the server now has it
        MyShopFragmentTest.main.pause().resume();
        // The test relies on the pause and resume of main to refresh the shop tab, then waits for
        // the new name in its header.
        TextView name = shop.getView().findViewById(R.id.shopname);
        TestServer.idleUntil("the new name", () -> name.getText().toString().equals("燕赵旗舰店"));
        // The store JSON cached in preferences under myshop must carry the same logo URL the
        // server holds.
        JSONObject saved = new JSONObject(SharedPreferencesHelper.getInstance(App.context()).getStringValue("myshop"));
        assertEquals(url, saved.getString("storeLogo"));
    }
}
