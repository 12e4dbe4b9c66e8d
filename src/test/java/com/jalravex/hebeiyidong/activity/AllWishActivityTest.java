/*
 * Checks the wish wall reached from MyWishFragment's balloons, against TestServer's state. The
 * first test hosts the fragment in a bare FragmentActivity, taps a balloon and follows the started
 * intent into AllWishActivity. There it makes a wish with one picked picture, comments on it,
 * takes back a praise on the other wish and deletes its own wish. After each step it checks both
 * the list rows and the server's wishes, praises and comments. The second test starts a balloon
 * flight and destroys the host before the flight lands. count() and row() go through Buy, which
 * leaves list headers and footers out, so position 0 is the first wish.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.CatalogueViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** MyWishFragment's balloons open the wish wall: list, wish with a picture, comment, un-praise, delete. */
@RunWith(RobolectricTestRunner.class)
public class AllWishActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    private static JSONArray wishes() {
        return TestServer.server().state().optJSONArray("wishes");
    }

    /** The wishes the list shows. */
    private static int count(AllWishActivity wall) {
        // Header and footer rows are not counted, so 1 means exactly one wish in the list.
        return Buy.rowCount(wall, R.id.pull_refresh_list);
    }

    /** Row {@code position} of the wall as the list shows it. */
    private static View row(AllWishActivity wall, int position) {
        // Buy.row offsets the position by the header count and binds a fresh view each call, so a
        // row must be read again after the data changes.
        return Buy.row(wall, R.id.pull_refresh_list, position);
    }

    @Test
    public void balloonOpensTheWallToWishCommentUnpraiseAndDelete() throws Exception {
        App.loginAs("13800000001", "123456");
        // 许愿墙没有宿主（没有一行代码添加 MyWishFragment）：放在一个空的 FragmentActivity 里
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyWishFragment()).commitNow();
        // Drains every activity start queued while the fragment attached, so the intent read after
        // the tap is the one the balloon started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            ;
        host.findViewById(R.id.iv_balloon01).performClick();
        // The wall opens only after the balloon's delay, so the main looper is moved two seconds
        // ahead before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AllWishActivity.class.getName(), started.getComponent().getClassName());

        AllWishActivity wall = App.open(started);
        // The wall starts with one seeded wish, posted by another user.
        TestServer.idleUntil("the wishes", () -> count(wall) == 1);
        View seed = row(wall, 0);
        assertEquals("想要大容量充电宝", text(seed, R.id.tv_title));
        assertEquals("燕赵数码小店", text(seed, R.id.tv_wishs_shop_name));
        // This single praise belongs to the logged-in user, so the un-praise step below takes the
        // count to 0.
        assertEquals("1", text(seed, R.id.tv_praise_num));
        assertEquals(View.GONE, seed.findViewById(R.id.tv_wish_delete).getVisibility()); // 别人的心愿

        // 许愿，带一张相册里的图片
        wall.findViewById(R.id.tv_right_title).performClick();
        ((EditText) wall.findViewById(R.id.et_wish_title)).setText("想要手机壳");
        ((EditText) wall.findViewById(R.id.et_wish_content)).setText("希望有透明款");
        wall.findViewById(R.id.tv_add_image).performClick();
        // The picker was started for a result. Its intent is kept so the picked picture can be
        // returned to that same request.
        Intent pick = shadowOf(wall).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/1");
        // An 8 by 8 PNG is registered under the content URI, so the activity can read the picked
        // picture through its content resolver.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(wall.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(wall).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // One child in ll_images shows the picture was read and attached before sending.
        assertEquals(1, ((ViewGroup) wall.findViewById(R.id.ll_images)).getChildCount());
        wall.findViewById(R.id.btn_send).performClick();
        // The server appends the new wish after the seed, at index 1, while the list shows it
        // first.
        TestServer.idleUntil("the new wish", () -> wishes().length() == 2);
        JSONObject made = wishes().getJSONObject(1);
        assertEquals("想要手机壳", made.getString("title"));
        assertEquals(1, made.getJSONArray("images").length());
        TestServer.idleUntil("the list", () -> count(wall) == 2);
        assertEquals("想要手机壳", text(row(wall, 0), R.id.tv_title));
        assertEquals(App.string(R.string.AddWishActivity_send_success), App.toast());

        // 评论自己的新心愿
        View mine = row(wall, 0);
        // The row's view is taken just before the tap. Views bound earlier are not updated by
        // later changes.
        mine.findViewById(R.id.iv_comment).performClick();
        ((EditText) wall.findViewById(R.id.et_comment)).setText("谁有货？");
        wall.findViewById(R.id.btn_send_comment).performClick();
        // The count and the rendered comment line are checked together, since either can update
        // first.
        TestServer.idleUntil("the comment", () -> text(row(wall, 0), R.id.tv_comment_num).equals("1")
                && ((ViewGroup) row(wall, 0).findViewById(R.id.ll_comments)).getChildCount() == 1);
        // The comment line joins the commenter's name and the text with a full-width colon.
        assertEquals("张店长：谁有货？", ((TextView) ((ViewGroup) row(wall, 0).findViewById(R.id.ll_comments)).getChildAt(0))
                .getText().toString());

        // 取消对种子心愿的赞
        row(wall, 1).findViewById(R.id.iv_praise).performClick();
        // With the new wish at row 0, the seed has moved to row 1, and its praise count drops from
        // 1 to 0.
        TestServer.idleUntil("the praise taken back", () -> text(row(wall, 1), R.id.tv_praise_num).equals("0"));
        // On the server the seed is still index 0, and its praises array is now empty.
        assertEquals(0, wishes().getJSONObject(0).getJSONArray("praises").length());

        // 删除自己的心愿
        row(wall, 0).findViewById(R.id.tv_wish_delete).performClick();
        // The server's wish count is awaited first, then the list's, and both return to one.
        TestServer.idleUntil("the wish deleted", () -> wishes().length() == 1);
        TestServer.idleUntil("the list", () -> count(wall) == 1);
        // Adding a comment took the table one above this count, so one left means the deleted
        // wish's comment went and the other stayed.
        assertEquals(1, TestServer.server().state().getJSONArray("comments").length()); // 它的评论一并删除
    }

    /** The balloons as a pager's first page, marked visible before their view is made; a flight that lands after the page has gone opens nothing. */
    @Test
    public void balloonsAsAPagersFirstPageLeftMidFlight() throws Exception {
        // App.inPager hosts the fragment as a pager's first page, marked visible before its view
        // is made.
        ActivityController<FragmentActivity> host = App.inPager(new MyWishFragment());
        host.get().findViewById(R.id.iv_balloon01).performClick();
        // The host is torn down while the balloon's two-second flight is still pending.
        host.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // No intent started by the destroyed host means the late landing opened nothing.
        assertNull(shadowOf(host.get()).getNextStartedActivity());
    }
}
