/*
 * Robolectric tests of the product detail screen against the test server, logged in as the
 * shopkeeper before each test. open starts the screen with the extras a home goods row passes and
 * waits for the title to fill, and shown reads a text view through the decor view. The tests check
 * product 1's displayed fields and its link to the web page, disabled buy and cart buttons when
 * stock is zero, and that a praise raises the server's count once while a second tap is refused.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.CatalogueViews.stored;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        App.loginAs("13800000001", "123456");
    }

    /** The detail as a home goods row opens it. */
    static GoodsDetailActivity open(String id) throws Exception {
        // id selects the product; addgoods and isVirtual are both false.
        GoodsDetailActivity detail = App.open(new Intent(App.context(), GoodsDetailActivity.class)
                .putExtra("id", id).putExtra("addgoods", false).putExtra("isVirtual", false));
        // The title is filled from the server reply, so a non-empty title means the detail has
        // loaded.
        TestServer.idleUntil("the detail", () -> shown(detail, R.id.tv_header_title).length() > 0);
        return detail;
    }

    static String shown(GoodsDetailActivity detail, int id) {
        // Searching from the decor view reaches any text view in the window.
        return text(detail.getWindow().getDecorView(), id);
    }

    @Test
    public void detailShowsTheProduct() throws Exception {
        GoodsDetailActivity detail = open("1");
        assertEquals("星河 X1 智能手机", shown(detail, R.id.tv_header_title));
        assertEquals("￥1799.00", shown(detail, R.id.tv_header_price));
        assertEquals("原价：￥2299.00", shown(detail, R.id.tv_header_oldprice));
        Spanned old = (Spanned) ((TextView) detail.findViewById(R.id.tv_header_oldprice)).getText();
        // The strikethrough begins at index 4, after the four characters 原价：￥, so the label stays
        // unstruck and the crossing starts at the price digits.
        assertEquals(4, old.getSpanStart(old.getSpans(0, old.length(), StrikethroughSpan.class)[0]));
        assertEquals("返利：￥60.00", shown(detail, R.id.tv_header_rebate));
        assertEquals("库存：50", shown(detail, R.id.tv_header_stock));
        assertEquals("销量：128", shown(detail, R.id.tv_header_sold));
        assertEquals("赠品：快充数据线 1米", shown(detail, R.id.tv_gift));
        assertEquals("35", shown(detail, R.id.tv_header_praisnum));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.viewGroup)).getChildCount()); // album dots
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_share).getVisibility()); // already in my shop
        assertEquals(View.GONE, detail.findViewById(R.id.iv_add).getVisibility());
        assertTrue(detail.findViewById(R.id.btn_buy).isEnabled() && detail.findViewById(R.id.btn_cart).isEnabled());

        detail.findViewById(R.id.tv_getmore).performClick();
        WebView page = App.<WebActivity>open(App.nextStarted()).findViewById(R.id.webview);
        // The more-details link opens a WebActivity on the product page with the store as a query
        // parameter; startsWith leaves room for further parameters.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(TestServer.server().base() + "page/product/1?store=1"));
    }

    @Test
    public void noStockDisablesBuyAndCart() throws Exception {
        GoodsDetailActivity detail = open("2");
        // The stock line reads zero, and both purchase buttons must then be disabled.
        assertEquals("库存：0", shown(detail, R.id.tv_header_stock));
        assertFalse(detail.findViewById(R.id.btn_buy).isEnabled());
        assertFalse(detail.findViewById(R.id.btn_cart).isEnabled());
    }

    @Test
    public void praiseRaisesTheCountTheServerKeeps() throws Exception {
        GoodsDetailActivity detail = open("4");
        detail.findViewById(R.id.ll_goodpraise).performClick();
        // The count on screen changes only after the server replies, so the test waits for it to
        // read 53 before checking the stored value.
        TestServer.idleUntil("the praise", () -> shown(detail, R.id.tv_header_praisnum).equals("53"));
        assertEquals("点赞成功", App.toast());
        assertEquals(53, stored("products", 4).getInt("superb"));
        // A second tap by the same user is refused with a toast and changes neither the screen nor
        // the stored count.
        detail.findViewById(R.id.ll_goodpraise).performClick();
        Buy.toast("您已经赞过了");
        assertEquals("53", shown(detail, R.id.tv_header_praisnum));
        assertEquals(53, stored("products", 4).getInt("superb"));
    }
}
