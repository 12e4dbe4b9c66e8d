/*
 * Each test starts a new StubServer and logs in through the launcher with App.loginAs. It then
 * taps one drawer entry on ActMain and checks the result both on screen and in the state behind
 * it. That state covers the session token and stored preferences, the URL decoded from the QR
 * image and fetched from the server, and the files in the image loader's disk cache.
 */
package com.jalravex.hebeiyidong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's account entries: log out and exit, my QR code, help, clear the image cache. */
@RunWith(RobolectricTestRunner.class)
public class AccountDrawerTest {

    @Before
    public void setUp() throws Exception {
        // Resets the server and the app's static state, so each test logs in from scratch.
        TestServer.start();
    }

    @Test
    public void logoutClearsTheSessionAndShowsLogin() throws Exception {
        ActMain main = App.loginAs("13800000001", "123456");
        main.findViewById(R.id.ll_logout).performClick();
        // Confirms the dialog that RegActivityTest.tip returns for the logout tip text by pressing
        // its positive button.
        RegActivityTest.tip(App.string(R.string.common_logout_tip)).findViewById(R.id.btn_positive).performClick();
        Intent next = App.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout must clear the token in memory as well as the stored token and the value under
        // the key " password".
        assertEquals("", Contents.TOKEN);
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(main);
        assertEquals("", prefs.getStringValue("token"));
        assertEquals("", prefs.getStringValue(" password"));
        Activity login = App.open(next);
        // The user name survives logout and is prefilled on the login screen, while the password
        // field is left empty.
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.edit_login_username)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.edit_login_pwd)).getText().toString());
    }

    @Test
    public void exitAsksFromTheDrawerAndFromBack() throws Exception {
        ActMain main = App.loginAs("13800000001", "123456");
        // Back asks the same exit question as the drawer entry, and its negative button must leave
        // ActMain running.
        main.onBackPressed();
        RegActivityTest.tip(App.string(R.string.common_exit_tip)).findViewById(R.id.btn_negative).performClick();
        assertFalse(main.isFinishing());
        main.findViewById(R.id.ll_exit).performClick();
        RegActivityTest.tip(App.string(R.string.common_exit_tip)).findViewById(R.id.btn_positive).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void myQrCodeCarriesTheShopAddress() throws Exception {
        ActMain main = App.loginAs("13800000001", "123456");
        main.findViewById(R.id.ll_erweima).performClick();
        Activity qr = App.open(App.nextStarted());
        assertEquals("燕赵数码小店", ((TextView) qr.findViewById(R.id.tv_store_name)).getText().toString());
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The QR image's pixels are decoded with ZXing, so the assertion checks what a scanner
        // would read from the picture.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        assertEquals(TestServer.server().base() + "page/store/1", url);
        // Opening the decoded URL against the server checks that the address leads to a page
        // naming the shop.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("燕赵数码小店"));
        }
    }

    @Test
    public void helpOpensFromTheDrawer() throws Exception {
        ActMain main = App.loginAs("13800000001", "123456");
        main.findViewById(R.id.ll_help).performClick();
        Activity help = App.open(App.nextStarted());
        assertEquals(App.string(R.string.set_menu_help), ((TextView) help.findViewById(R.id.tv_top_title)).getText().toString());
        help.findViewById(R.id.ll_back).performClick();
        // The back control in the title bar must finish the help screen.
        assertTrue(help.isFinishing());
    }

    /** The pictures in a folder of the image loader's disk cache, sub-folders included. */
    static List<File> pictures(File dir) {
        List<File> out = new ArrayList<File>();
        File[] files = dir.listFiles();
        // listFiles() returns null for a missing or unreadable folder, and the loop treats that as
        // empty.
        for (int i = 0; files != null && i < files.length; i++)
            if (files[i].isDirectory())
                out.addAll(pictures(files[i]));
            else
                out.add(files[i]);
        return out;
    }

    /** Whether the image loader is still fetching or saving a picture. */
    static boolean loadingImages() {
        // Scans the stack of every live thread for a frame of LoadAndDisplayImageTask; any such
        // frame means a load is in progress.
        for (StackTraceElement[] frames : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : frames)
                if (frame.getClassName().startsWith("com.nostra13.universalimageloader.core.LoadAndDisplayImageTask"))
                    return true;
        return false;
    }

    @Test
    public void clearCacheDeletesTheImageLoadersPictures() throws Exception {
        ActMain main = App.loginAs("13800000001", "123456");
        File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
        // Waits until the home tab has cached at least one picture and no load is still running,
        // so the list taken next is complete when the cache is cleared.
        TestServer.idleUntil("the home tab's pictures", () -> !pictures(cache).isEmpty() && !loadingImages());
        List<File> cached = pictures(cache);
        main.findViewById(R.id.ll_cleancache).performClick();
        assertEquals(App.string(R.string.set_menu_clear_cache_success), App.toast());
        // Every picture cached before the tap must be gone; a failure reports its path.
        for (File f : cached)
            assertFalse(f.getPath(), f.exists());
        // Only the files are deleted; the cache folder itself must remain.
        assertTrue(cache.isDirectory());
    }
}
