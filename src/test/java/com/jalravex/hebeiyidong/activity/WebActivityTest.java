/*
 * Opens the web screen with only the extras a hot-sale row passes in the shop preview. It checks
 * that the WebView loads the preview URL and that the title is the preview string. It then taps
 * the right title and checks the WeChat share: the subject is the info, and the text is the info
 * followed by the URL.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.CatalogueViews.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        App.loginAs("13800000001", "123456");
    }

    @Test
    public void showsThePreviewItIsHandedAndSharesIt() throws Exception {
        // as a hot-sale row opens it in the shop preview: only preview_url and share_url
        String page = TestServer.server().base() + "page/activity/2";
        WebActivity web = App.open(new Intent(App.context(), WebActivity.class).putExtra("share_url", page)
                .putExtra("preview_url", page).putExtra("img", TestServer.server().base() + "img/act-2.png")
                .putExtra("info", "配件爆款").putExtra("preview", true).putExtra("sharenews", true));
        // shadowOf exposes the last URL the WebView was asked to load, because Robolectric's
        // WebView renders nothing.
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(App.string(R.string.Item_popup_list_preview), text(web.getWindow().getDecorView(), R.id.tv_top_title));

        // The right title starts the share because sharenews is set.
        web.findViewById(R.id.tv_right_title).performClick();
        Intent send = CatalogueViews.shareToWechat();
        assertEquals("配件爆款", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text joins info and share_url with a single space.
        assertEquals("配件爆款 " + page, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
