package com.jalravex.hebeiyidong.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.jalravex.hebeiyidong.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginAsyncTaskTest {
    private TestServer.Recorder handler;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        handler = new TestServer.Recorder();
    }

    @Test
    public void rightPasswordBrings68WithTheReply() throws Exception {
        new LoginAsyncTask(RuntimeEnvironment.getApplication(), handler).execute("13800000001", "123456");
        Message m = handler.await();
        assertEquals(68, m.what);
        JSONObject data = new JSONObject((String) m.obj).getJSONObject("Data");
        assertTrue(data.getString("token").length() > 0);
        assertEquals(1, data.getInt("IdentityId"));
    }

    @Test
    public void wrongPasswordBrings69() throws Exception {
        new LoginAsyncTask(RuntimeEnvironment.getApplication(), handler).execute("13800000001", "wrong1");
        Message m = handler.await();
        assertEquals(69, m.what);
        assertTrue(new JSONObject((String) m.obj).getString("Message").length() > 0);
    }
}
