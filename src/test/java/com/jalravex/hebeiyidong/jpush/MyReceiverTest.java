/*
 * Tests how MyReceiver reacts to pushes sent through JPushInterface.push, a static helper here
 * that also holds static alias and tags fields. The open helper delivers a "notification opened"
 * action, idles the main looper so the receiver runs, and returns the activity it started, or
 * null. One test walks the alert keys orderno/status, id/url and id alone to their screens. The
 * other posts received notifications and fires the first one's content intent while logged out.
 */
package com.jalravex.hebeiyidong.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.activity.GoodsDetailActivity;
import com.jalravex.hebeiyidong.activity.OrderInfoActivity;
import com.jalravex.hebeiyidong.activity.OrderShareActivity;
import com.jalravex.hebeiyidong.activity.RoamGoodsDetailActivity;
import com.jalravex.hebeiyidong.activity.WebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** A push reaches MyReceiver; opening it goes where the alert "text|key:val|…" says. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    private final Context ctx = App.context();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // alias and tags are static, so values from an earlier test in the same JVM would
        // otherwise reach the login assertions.
        JPushInterface.alias = null;
        JPushInterface.tags.clear();
    }

    /** The user taps the notification of this alert: the screen the receiver starts, or null. */
    private Intent open(String alert) throws Exception {
        // The title is the same for every push here; only the alert decides which screen opens.
        JPushInterface.push(ctx, JPushInterface.ACTION_NOTIFICATION_OPENED, "河北移动微店", alert, null);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void openedNotificationGoesWhereTheAlertSays() throws Exception {
        App.loginAs("13800000001", "123456");
        assertEquals("1", JPushInterface.alias); // RecommendFragment.initJPush: 别名和标签都是店铺 id
        assertTrue(JPushInterface.tags.contains("1"));
        // Logging in starts screens of its own; draining them makes each later
        // getNextStartedActivity return only what the push started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            ;
        // Uses the fifth seeded order (index 4) so the screens can be checked against a real order
        // number.
        JSONObject order = TestServer.server().state().getJSONArray("orders").getJSONObject(4);
        // With status 1 the receiver opens OrderInfoActivity, which loads the order asynchronously
        // before ll_order_info is shown.
        Intent i = open("您有一笔新订单|orderno:" + order.getString("orderNo") + "|status:1");
        assertEquals(OrderInfoActivity.class.getName(), i.getComponent().getClassName());
        OrderInfoActivity info = App.open(i);
        TestServer.idleUntil("the order", () -> info.findViewById(R.id.ll_order_info).isShown());
        assertTrue(((TextView) info.findViewById(R.id.tv_order_no)).getText().toString().endsWith(order.getString("orderNo")));

        // With status 2 the same order number goes to OrderShareActivity instead, passed as the
        // orderid extra.
        i = open("订单已付款|orderno:" + order.getString("orderNo") + "|status:2");
        assertEquals(OrderShareActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(order.getString("orderNo"), i.getStringExtra("orderid"));

        String url = TestServer.server().base() + "page/notice/1";
        i = open("店铺促销开始了|id:1|url:" + url);
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("url"));
        // The default of true makes this check fail if the extra is missing, so sharesales must be
        // set to false explicitly.
        assertFalse(i.getBooleanExtra("sharesales", true));
        i = open("您有一条新消息|id:2|url:" + url);
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertFalse(i.getBooleanExtra("sharenews", true));

        // An id with no url opens the goods screen; the user is logged in here.
        i = open("新品到店|id:3");
        assertEquals(GoodsDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("3", i.getStringExtra("id"));
        assertEquals("3", open("新品到店|今日上架|id:3").getStringExtra("id")); // a part without a colon is passed over
        // An alert with no key:value part starts nothing, so open returns null.
        assertNull(open("短信已发送"));
    }

    /** Received notifications become the app's own; tapping one sends its own alert to CustomReceiver. */
    @Test
    public void receivedNotificationsOpenTheirOwnScreens() throws Exception {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // A received push is posted as a notification through NotificationManager; the first is
        // kept for later.
        JPushInterface.push(ctx, JPushInterface.ACTION_NOTIFICATION_RECEIVED, "河北移动微店", "新品到店|今日上架|id:3", null);
        shadowOf(Looper.getMainLooper()).idle();
        Notification older = shadowOf(nm).getAllNotifications().get(0);
        String url = TestServer.server().base() + "page/notice/1";
        JPushInterface.push(ctx, JPushInterface.ACTION_NOTIFICATION_RECEIVED, "河北移动微店", "店铺促销开始了|id:1|url:" + url, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The second push adds a notification instead of replacing the first, so both are present.
        assertEquals(2, shadowOf(nm).size());
        // Firing the older notification's intent sends its own alert, id 3, so while logged out
        // the receiver opens RoamGoodsDetailActivity.
        older.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoamGoodsDetailActivity.class.getName(), i.getComponent().getClassName()); // 未登录
        assertEquals("3", i.getStringExtra("id"));
    }
}
