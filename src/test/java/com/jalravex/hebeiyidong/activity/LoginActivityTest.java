/*
 * Robolectric tests of the login screen against the test server. A shopkeeper account gets four
 * bottom tabs and a non-empty token, while a staff account gets three tabs with a different sales
 * label. A blank password and a wrong one are each refused with their own toast, and no next
 * screen starts. tabs reads the tab tags from FragmentTabHost's private mTabs list by reflection.
 */
package com.jalravex.hebeiyidong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.util.Contents;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** The tabs' tags in order (Robolectric's TabHost keeps no indicator views to count). */
    static List<String> tabs(ActMain main) throws Exception {
        FragmentTabHost host = main.findViewById(android.R.id.tabhost);
        // mTabs and each entry's tag field are private to the support library's FragmentTabHost;
        // if either is renamed, getDeclaredField throws NoSuchFieldException.
        Field f = FragmentTabHost.class.getDeclaredField("mTabs");
        f.setAccessible(true);
        List<String> tags = new ArrayList<String>();
        for (Object tab : (List<?>) f.get(host)) {
            Field tag = tab.getClass().getDeclaredField("tag");
            tag.setAccessible(true);
            // Tags come back in the order the tabs were added.
            tags.add((String) tag.get(tab));
        }
        return tags;
    }

    @Test
    public void shopkeeperLogsInToFourTabs() throws Exception {
        ActMain main = App.loginAs("13800000001", "123456");
        assertEquals(Arrays.asList(App.string(R.string.view_bottom_recommend), App.string(R.string.view_bottom_enter_store),
                App.string(R.string.view_bottom_my_sales2), App.string(R.string.view_bottom_myinfo)), tabs(main));
        // A successful login leaves a non-empty token in Contents.TOKEN.
        assertTrue(Contents.TOKEN.length() > 0);
    }

    @Test
    public void staffLogsInToThreeTabs() throws Exception {
        ActMain main = App.loginAs("13800000002", "123456");
        // Staff get no recommend tab and see view_bottom_my_sales where the shopkeeper has
        // my_sales2.
        assertEquals(Arrays.asList(App.string(R.string.view_bottom_enter_store), App.string(R.string.view_bottom_my_sales),
                App.string(R.string.view_bottom_myinfo)), tabs(main));
    }

    @Test
    public void emptyFieldIsRefused() throws Exception {
        Activity login = App.launch();
        // A password of one space is refused as empty before any request is sent, so the toast can
        // be read without waiting.
        App.typeLogin(login, "13800000001", " ");
        assertEquals(App.string(R.string.LoginActivity_login_input), App.toast());
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity login = App.launch();
        App.typeLogin(login, "13800000001", "654321");
        // The refusal comes from the server reply, so the test waits for a toast first.
        TestServer.idleUntil("a toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(App.string(R.string.LoginActivity_login_fail), App.toast());
        // A null next activity means the app stayed on the login screen.
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }
}
