/*
 * Checks that an expired token makes the HTTP layer log in again with the saved account and resend
 * the request, and that a re-login that fails hands the illegal-request reply to the caller with
 * nothing changed on the server. setUp starts the test server, logs in through the login screen
 * and takes the activity started after it. editGroup runs the edit-group task and waits for its
 * reply. groupIds reads what the server actually stored, so each test can see whether an edit was
 * applied.
 */
package com.jalravex.hebeiyidong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.task.EditStoreProductGroupTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        App.typeLogin(App.launch(), "13800000001", "123456");
        App.nextStarted();
    }

    static JSONObject editGroup(String ids) throws Exception {
        TestServer.Recorder r = new TestServer.Recorder();
        new EditStoreProductGroupTask(App.context(), r).execute("1", "手机与配件", ids, "");
        Message m = r.await();
        assertEquals(130, m.what);
        return new JSONObject(m.obj.toString());
    }

    static String groupIds() throws Exception {
        return TestServer.server().state().getJSONArray("stores").getJSONObject(0).getJSONArray("groups")
                .getJSONObject(0).getJSONArray("productIds").toString();
    }

    /** getHttpObject on the illegal-request reply: log in again with the saved account and retry. */
    @Test
    public void illegalRequestLogsInAgainAndRetries() throws Exception {
        Contents.TOKEN = "expired";
        assertTrue(editGroup("1,4,6").getBoolean("result"));
        // The retry must have replaced the expired token with a fresh one from the re-login.
        assertNotEquals("expired", Contents.TOKEN);
        assertEquals("[1,4,6]", groupIds());

        // the saved account no longer logs in: the illegal-request reply reaches the caller, nothing changes
        SharedPreferencesHelper.getInstance(App.context()).putStringValue(" password", "654321");
        Contents.TOKEN = "expired";
        JSONObject reply = editGroup("1,4");
        assertTrue(reply.getString("Message"), reply.getString("Message").contains(App.string(R.string.HttpUtil_illegal_request)));
        // The ids are still the [1,4,6] from the first edit, so the request whose re-login failed
        // was not applied.
        assertEquals("[1,4,6]", groupIds());
    }
}
