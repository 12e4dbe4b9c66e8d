/*
 * Runs the background thread classes, and a few tasks with the same server calls, directly against
 * TestServer while logged in as 13800000001 before each test. It uses the task tests' login,
 * reply, state and smsCode helpers, and each call's result arrives as one Message on the shared
 * recorder. The tests cover promotions, news, product picking, store search, identity checks and
 * order detail, and check both codes and server state.
 */
package com.jalravex.hebeiyidong.thread;

import static com.jalravex.hebeiyidong.task.ServerCallsTest.login;
import static com.jalravex.hebeiyidong.task.ServerCallsTest.reply;
import static com.jalravex.hebeiyidong.task.ServerCallsTest.smsCode;
import static com.jalravex.hebeiyidong.task.ServerCallsTest.state;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.task.ForgetPwdTask;
import com.jalravex.hebeiyidong.task.GetVerifyCodeTask;
import com.jalravex.hebeiyidong.task.RegisterStoreTask;
import com.jalravex.hebeiyidong.task.SendPromotionsSmsTask;
import com.jalravex.hebeiyidong.task.ShowPromotionsTask;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The threads no screen starts (jobs.md §3), one test per group, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private final Context ctx = App.context();
    private TestServer.Recorder h;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        h = new TestServer.Recorder();
        login("13800000001");
    }

    @Test
    public void promotions() throws Exception {
        // The reply (code 31) carries promotionId, which the edit, show and task calls that follow
        // all reuse.
        new savePromotionsThread(h, "1,3", "9", "2030-01-01", "2030-02-01", "手机九折", "", ctx).start();
        int id = reply(h, 31).getJSONObject("Data").getInt("promotionId");
        new getPromotionListThread(h, ctx).start();
        JSONArray list = reply(h, 27).getJSONArray("Data");
        // The list holds the seeded promotion and the new one at index 1, shown as not started
        // because it begins in 2030.
        assertEquals(2, list.length());
        assertEquals("未开始", list.getJSONObject(1).getString("status"));
        // The edit cuts the products to 1 and the discount to 8, so both show calls see the
        // change; the thread and the task both reply with 118.
        new editPromotionsThread(h, id, "1", "8", "2030-01-01", "2030-02-01", "手机八折", "", ctx).start();
        assertEquals("1000", reply(h, 24).getString("ResultCode"));
        new showPromotionsThread(h, id, ctx).start();
        assertEquals("8", reply(h, 118).getJSONObject("Data").getString("discount"));
        new ShowPromotionsTask(ctx, h).execute(String.valueOf(id));
        assertEquals(1, reply(h, 118).getJSONObject("Data").getJSONArray("productList").length());
        // Product 2 is not in this store, so saving it is refused with a message and the same code
        // 31.
        new savePromotionsThread(h, "2", "9", "2030-01-01", "2030-02-01", "别店的商品", "", ctx).start();
        assertEquals("只能促销本店的商品", reply(h, 31).getString("Message"));
        // 短信只发进行中的促销（种子里的配件八五折）
        new SendPromotionsSmsTask(h, ctx).execute("13911112222");
        assertEquals(1, reply(h, 84).getJSONObject("Data").getInt("sent"));
    }

    @Test
    public void news() throws Exception {
        // Saving news with two image URLs returns, under code 29, the saved record with its images
        // and informationid.
        new saveInformationThread(h, "国庆放假", new Date(), "10月1日至3日休息",
                new String[] {"http://img.example/a.png", "http://img.example/b.png"}, ctx).start();
        JSONObject saved = reply(h, 29).getJSONObject("Data");
        assertEquals(2, saved.getJSONArray("images").length());
        // Editing with an empty image array removes the images; the edited item comes first in the
        // list of two.
        new editInformationThread(h, saved.getInt("informationid"), "国庆照常营业", "不休息", new String[0], ctx).start();
        assertEquals("1000", reply(h, 23).getString("ResultCode"));
        new getInformationListThread(h, ctx).start();
        JSONArray list = reply(h, 25).getJSONArray("Data");
        assertEquals(2, list.length());
        assertEquals("国庆照常营业", list.getJSONObject(0).getString("title"));
        assertEquals(0, list.getJSONObject(0).getJSONArray("images").length());
    }

    @Test
    public void productPicking() throws Exception {
        // Store 1 is offered 5 products; saving 2 of them raises its product count from 5 to 7 and
        // leaves 3 on offer.
        new choiceProductsThread(h, 1, ctx).start();
        JSONArray offered = reply(h, 18).getJSONArray("Data");
        assertEquals(5, offered.length());
        String a = offered.getJSONObject(0).getString("id"), b = offered.getJSONObject(1).getString("id");
        new saveProductsThread(h, new String[] {a, b}, ctx).start();
        assertEquals("1000", reply(h, 30).getString("ResultCode"));
        assertEquals(7, state().getJSONArray("stores").getJSONObject(0).getJSONArray("products").length());
        new choiceProductsThread(h, 1, ctx).start();
        assertEquals(3, reply(h, 18).getJSONArray("Data").length());
    }

    @Test
    public void storeSearch() throws Exception {
        // The keyword "数码" matches exactly one store name.
        new searchStoreThread(h, "数码", ctx).start();
        JSONArray found = reply(h, 32).getJSONArray("Data");
        assertEquals(1, found.length());
        assertEquals("燕赵数码小店", found.getJSONObject(0).getString("storeName"));
    }

    @Test
    public void identityChecks() throws Exception {
        // An ID differing in the last character fails; a lowercase x passes and is stored as an
        // uppercase X.
        new verifyIdentityThread(h, "张店长", "110105194912310021", ctx).start();
        assertEquals("1001", reply(h, 11).getString("ResultCode"));
        new verifyIdentityThread(h, "张店长", "11010519491231002x", ctx).start();
        assertEquals("1000", reply(h, 11).getString("ResultCode"));
        assertEquals("11010519491231002X", state().getJSONArray("users").getJSONObject(0).getString("IDCard"));
        // Job number HB0002 belongs to store 1, so the same lookup for store 2 fails.
        new VerifyJobNumberThread(h, 1, "HB0002", ctx).start();
        assertEquals("李店员", reply(h, 10).getJSONObject("Data").getString("nickname"));
        new VerifyJobNumberThread(h, 2, "HB0002", ctx).start();
        assertEquals("1001", reply(h, 10).getString("ResultCode"));
        new VerifyPasswordThread(h, "123456", "123465", ctx).start();
        assertEquals("1001", reply(h, 1).getString("ResultCode"));
        // The phone is already registered, so the check fails with the registered-phone message.
        new VerifyPhoneNumberThread(h, "13800000003", ctx).start();
        assertEquals("该手机号已注册", reply(h, 5).getString("Message"));
        new ForgetPwdTask(ctx, h).execute("2", "13800000001");
        h.await();
        // The sign code check passes with the code ForgetPwdTask made the server record for this
        // phone.
        new VerifySignCodeThread(h, smsCode("13800000001"), ctx).start();
        assertEquals("1000", reply(h, 7).getString("ResultCode"));
        // 旧的注册接口：新号码收到的验证码换一个账号
        new GetVerifyCodeTask(ctx, h).execute("1", "13812340000");
        h.await();
        new RegisterStoreTask(ctx, h).execute("13812340000", smsCode("13812340000"), "abc123", "abc123");
        assertEquals("1000", reply(h, 216).getString("ResultCode"));
        // Registering the new phone adds a fourth user row.
        assertEquals(4, state().getJSONArray("users").length());
    }

    @Test
    public void orderDetail() throws Exception {
        // Order id 4 matches the seeded order at index 3, which has two item lines.
        new getOrderThread(h, 4, ctx).start();
        JSONObject d = reply(h, 26).getJSONObject("Data");
        assertEquals(state().getJSONArray("orders").getJSONObject(3).getString("orderNo"), d.getString("orderNo"));
        assertEquals(2, d.getJSONArray("items").length());
        new getOrderThread(h, 6, ctx).start(); // 别的店的订单
        assertEquals("订单不存在", reply(h, 26).getString("Message"));
    }
}
