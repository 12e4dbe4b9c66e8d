/*
 * Runs the app's async tasks and threads directly against TestServer, each reporting to a
 * TestServer.Recorder. A task posts a Message whose what code and JSON obj are checked with reply,
 * and the effect is then read from the server's state. The static helpers login, reply, state and
 * smsCode are also imported by other test classes. Each test checks one group of calls, including
 * refusals, through their result codes or messages.
 */
package com.jalravex.hebeiyidong.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.thread.dailyOrdersThread;
import com.jalravex.hebeiyidong.thread.dailyTVisitsThread;
import com.jalravex.hebeiyidong.thread.dailyTurnoverThread;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.MyDeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tasks no screen starts (jobs.md §3), one test per group, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private final Context ctx = App.context();
    /**
     * A new recorder per test, so messages from one test never reach another.
     */
    private TestServer.Recorder h;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        h = new TestServer.Recorder();
    }

    /** Logs in through the app's login task and keeps the session token as the app does. */
    public static void login(String user) throws Exception {
        // Login reports to its own recorder, so its message is never taken as the first reply a
        // test reads from h.
        TestServer.Recorder r = new TestServer.Recorder();
        new LoginAsyncTask(App.context(), r).execute(user, "123456");
        // The first message that arrives is parsed as the login reply; its code is not checked,
        // and the token is read from Data.token.
        Contents.TOKEN = new JSONObject((String) r.await().obj).getJSONObject("Data").getString("token");
    }

    /** The next message: its code must be {@code what}; returns the reply it carries. */
    public static JSONObject reply(TestServer.Recorder h, int what) throws Exception {
        // Messages are taken in arrival order, so each reply call must follow the one task it
        // belongs to.
        Message m = h.await();
        assertEquals(what, m.what);
        return new JSONObject((String) m.obj);
    }

    public static JSONObject state() {
        return TestServer.server().state();
    }

    /** The SMS code the stand-in last "sent" to a phone. */
    public static String smsCode(String phone) throws Exception {
        // smsCodes maps a phone to codes keyed by type; the value under the first key is returned.
        JSONObject byType = state().getJSONObject("smsCodes").getJSONObject(phone);
        return byType.getString(byType.keys().next());
    }

    @Test
    public void appStart() throws Exception {
        login("13800000001");
        new InitAppTask(ctx, h).execute();
        JSONObject d = reply(h, 222).getJSONObject("Data");
        assertTrue(d.getBoolean("isLogin"));
        assertEquals(2, d.getInt("latestVersion"));
    }

    @Test
    public void deviceInfo() throws Exception {
        login("13800000001");
        // Only model and manufacturer are set; the server stores them as the logged-in user's
        // deviceInfo, the first user row.
        MyDeviceInfo info = new MyDeviceInfo();
        info.model = "X1";
        info.manufacturer = "ZTE";
        new SendDeviceInfoTask(h, ctx).execute(info.toJson().toString());
        assertEquals("1000", reply(h, 95).getString("ResultCode"));
        assertEquals("X1", state().getJSONArray("users").getJSONObject(0).getJSONObject("deviceInfo").getString("model"));
    }

    @Test
    public void debugReport() throws Exception {
        // No login is needed: a named report gives 198 and is logged, while a blank name gives 199
        // and the log stays at one entry.
        new ReportDebugTask(ctx, h).execute("pay", "tn empty");
        reply(h, 198);
        assertEquals("tn empty", state().getJSONArray("debugLog").getJSONObject(0).getString("value"));
        new ReportDebugTask(ctx, h).execute(" ", "no name");
        reply(h, 199);
        assertEquals(1, state().getJSONArray("debugLog").length());
    }

    @Test
    public void contractOrderAndValidation() throws Exception {
        login("13800000001");
        String phone = "13812345678";
        // The code request's message is only awaited, so the validate replies that follow are the
        // next two messages.
        new GetVerifyCodeTask(ctx, h).execute("4", phone);
        h.await();
        new ValidateTask(ctx, h).execute(phone, "00000");
        assertEquals("1001", reply(h, 225).getString("ResultCode"));
        new ValidateTask(ctx, h).execute(phone, smsCode(phone));
        assertEquals("1000", reply(h, 225).getString("ResultCode"));
        // The contract status check uses the validated phone and code for SKU 301 before the
        // contract order is committed.
        new CheckContractStatusTask(ctx, h).execute(phone, smsCode(phone), "0", "3", "301");
        h.await();
        String order = "{orderProduct:[{productid:3,skuid:301,unitprice:1299,quantum:1,storeid:1}],payment:14,"
                + "deliveryInfo:{ReceiveUserName:'赵先生',ReceiveUserTel:'13900001111',DeliveryAddress:'中山东路100号'}}";
        new CommitOrderContractTask(ctx, h).execute(order, "11010519491231002X", phone);
        // Success is 208; the new order is last in the orders array and has saleType 3 and the
        // contract phone.
        reply(h, 208);
        JSONArray orders = state().getJSONArray("orders");
        JSONObject o = orders.getJSONObject(orders.length() - 1);
        assertEquals("3", o.getString("saleType"));
        assertEquals(phone, o.getString("contractTel"));
        // 号码的核验已用掉：同一号码不能再下合约单
        new CommitOrderContractTask(ctx, h).execute(order, "11010519491231002X", phone);
        // The second commit gets 209 with ResultCode 1001.
        assertEquals("1001", reply(h, 209).getString("ResultCode"));
    }

    @Test
    public void activityCheck() throws Exception {
        login("13800000001");
        // SKU 101 of product 1 is priced by the running activity at 1799.00 (code 218); product
        // 4's SKU 401 gives 219 with the ended message.
        new ActivityCheckTask(ctx, h).execute("1", "13800000001", "[{productid:1,skuid:101,quantum:1,storeid:1}]", "1");
        assertEquals("1799.00", reply(h, 218).getJSONArray("Data").getJSONObject(0).getString("unitprice"));
        new ActivityCheckTask(ctx, h).execute("1", "13800000001", "[{productid:4,skuid:401,quantum:1,storeid:1}]", "1");
        assertEquals("活动已经结束", reply(h, 219).getString("Message"));
    }

    @Test
    public void productTextEdit() throws Exception {
        login("13800000001");
        // The success and failure of this edit share code 38 and differ only in ResultCode;
        // product 4 is the third product in the first store.
        new EditProductAsyncTask(ctx, h).execute("4", "音质清晰，续航长");
        assertEquals("1000", reply(h, 38).getString("ResultCode"));
        assertEquals("音质清晰，续航长", state().getJSONArray("stores").getJSONObject(0).getJSONArray("products")
                .getJSONObject(2).getString("description"));
        new EditProductAsyncTask(ctx, h).execute("2", "不在本店");
        assertEquals("1001", reply(h, 38).getString("ResultCode"));
    }

    @Test
    public void dailyOrdersAndVisits() throws Exception {
        login("13800000001");
        // The expected totals come from the seed: store 1's orders with status 2 to 4 count as
        // paid, and store 1's visits count as clicks.
        int paid = 0, visits = 0;
        JSONArray orders = state().getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            int st = orders.getJSONObject(i).getInt("status");
            if (orders.getJSONObject(i).getLong("storeId") == 1 && st >= 2 && st <= 4)
                paid++;
        }
        for (int i = 0; i < state().getJSONArray("visits").length(); i++)
            if (state().getJSONArray("visits").getJSONObject(i).getLong("storeId") == 1)
                visits++;
        // Each daily figure is fetched twice, once by a task and once by the matching thread, and
        // both must post the same code and total.
        new DailyOrderAsyncTask(ctx, h).execute();
        assertEquals(paid, sum(reply(h, 20), "orderList", "orders"));
        new DailyTuenoverAsyncTask(ctx, h).execute();
        // The turnover reply is checked by its order counts, not by amounts.
        assertEquals(paid, sum(reply(h, 22), "orderList", "orders"));
        new DailyVisitAsyncTask(ctx, h).execute();
        assertEquals(visits, sum(reply(h, 21), "dayvisits", "clicks"));
        new dailyOrdersThread(h, ctx).start();
        assertEquals(paid, sum(reply(h, 20), "orderList", "orders"));
        new dailyTurnoverThread(h, ctx).start();
        assertEquals(paid, sum(reply(h, 22), "orderList", "orders"));
        new dailyTVisitsThread(h, ctx).start();
        assertEquals(visits, sum(reply(h, 21), "dayvisits", "clicks"));
    }

    /**
     * Adds the integer field over Data's list in a reply; an empty list gives 0.
     */
    private static int sum(JSONObject reply, String list, String field) throws Exception {
        JSONArray a = reply.getJSONObject("Data").getJSONArray(list);
        int n = 0;
        for (int i = 0; i < a.length(); i++)
            n += a.getJSONObject(i).getInt(field);
        return n;
    }

    @Test
    public void todayList() throws Exception {
        login("13800000001");
        new GetTodayRecommedListTask(ctx, h).execute();
        JSONArray list = reply(h, 137).getJSONArray("Data");
        int recommended = 0;
        // optBoolean counts a product without a recommend flag as not recommended.
        for (int i = 0; i < state().getJSONArray("products").length(); i++)
            if (state().getJSONArray("products").getJSONObject(i).optBoolean("recommend"))
                recommended++;
        assertEquals(recommended, list.length());
    }

    @Test
    public void sharePoints() throws Exception {
        login("13800000002");
        new getGetIntegralListAsyncTask(ctx, h).execute();
        // The reply is read by hand here, with the same checks reply makes: code 60, then the list
        // and total.
        Message m = h.await();
        assertEquals(60, m.what);
        JSONObject d = new JSONObject((String) m.obj).getJSONObject("Data");
        assertEquals(2, d.getJSONArray("list").length());
        assertEquals(15, d.getInt("totalIntegral"));
    }
}
