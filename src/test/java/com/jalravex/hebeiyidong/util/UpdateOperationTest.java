/*
 * Drives the update flow against the local test server and checks each result in three places: the
 * dialogs shown, the file written to Contents.apkpath, and the values stored in
 * DownloadSharedPreferences. newest takes the last entry of the server's versions array, and
 * served fetches that version's package straight from the server so the downloaded file can be
 * compared byte for byte. acceptAndInstall is shared by both tests. It accepts an offer and then
 * checks the toast, the install intent and the finished-download notification. The second test
 * writes the downloader's own keys and a partial file, so it depends on the key names the app
 * uses.
 */
package com.jalravex.hebeiyidong.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.activity.ActMain;
import com.jalravex.hebeiyidong.activity.RegActivityTest;
import com.jalravex.hebeiyidong.download.DownloadSharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About and update: the daily and the manual check, the offer, the download to Contents.apkpath, "latest version". */
@RunWith(RobolectricTestRunner.class)
public class UpdateOperationTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** The newest version in the stand-in's version table. */
    static JSONObject newest() throws Exception {
        JSONArray all = TestServer.server().state().getJSONArray("versions");
        return all.getJSONObject(all.length() - 1);
    }

    static byte[] served(JSONObject version) throws Exception {
        // The package URL is the server base plus "apk/" plus the version's file field.
        // try-with-resources closes the stream after readAllBytes has read the whole body.
        try (InputStream in = new URL(TestServer.server().base() + "apk/" + version.getString("file")).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Accepts the offer and waits for the installer the finished download opens. */
    static void acceptAndInstall(Dialog offer) throws Exception {
        offer.findViewById(R.id.btn_positive).performClick();
        assertEquals(App.string(R.string.Set_exit_adddownloadtask), App.toast());
        // The next started activity must be the installer that the finished download opens: a VIEW
        // intent with the Android package MIME type, pointing at Contents.apkpath.
        Intent install = App.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(Contents.apkpath).getPath(), install.getData().getPath());
        NotificationManager nm = (NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished notification is looked up under the app's package name as its tag and id 0.
        Notification done = shadowOf(nm).getNotification(App.context().getPackageName(), 0);
        assertEquals(App.string(R.string.DownloadNotifier_download_finish), shadowOf(done).getContentText());
    }

    @Test
    public void dailyCheckOffersTheNewVersionAndDownloadsIt() throws Exception {
        App.loginAs("13800000001", "123456");
        JSONObject v = newest();
        Dialog offer = RegActivityTest.tip(App.string(R.string.Set_exit_newversion));
        assertTrue(((TextView) offer.findViewById(R.id.tv_dialog_content)).getText().toString().endsWith(v.getString("des")));
        acceptAndInstall(offer);
        assertArrayEquals(served(v), Files.readAllBytes(new File(Contents.apkpath).toPath()));
        DownloadSharedPreferences dl = DownloadSharedPreferences.getInstance(App.context());
        // After a completed download, downloadedversion holds the version's vcode and installurl
        // holds the file path.
        assertEquals(v.getString("vcode"), dl.getStringValue("downloadedversion"));
        assertEquals(new File(Contents.apkpath).getPath(), dl.getStringValue("installurl"));
    }

    @Test
    public void aboutResumesAnInterruptedDownloadThenSaysLatest() throws Exception {
        ActMain main = App.loginAs("13800000001", "123456");
        // Declines the automatic offer that comes after login, so the next offer comes from the
        // manual check on the About page.
        RegActivityTest.tip(App.string(R.string.Set_exit_newversion)).findViewById(R.id.btn_negative).performClick();
        main.findViewById(R.id.ll_update).performClick();
        Activity about = App.open(App.nextStarted());
        assertEquals(App.string(R.string.common_version) + "V1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        // half of the package came before the download was cut off
        JSONObject v = newest();
        byte[] apk = served(v);
        // FileOutputStream cannot create missing folders, so Contents.apkdir is made first.
        new File(Contents.apkdir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(Contents.apkpath)) {
            // Writes only the first half of the package, rounded down. For example, a 1001-byte
            // package leaves 500 bytes on disk, and the offset stored below is also 500.
            out.write(Arrays.copyOf(apk, apk.length / 2));
        }
        DownloadSharedPreferences dl = DownloadSharedPreferences.getInstance(about);
        // These two keys describe an unfinished download of this vcode with this many bytes
        // already written. The later byte comparison requires the full package to be on disk after
        // the manual check.
        dl.putStringValue("downloadingversion", v.getString("vcode"));
        dl.putLongValue("downloadingoffset", (long) (apk.length / 2));
        about.findViewById(R.id.check_view).performClick();
        acceptAndInstall(RegActivityTest.tip(App.string(R.string.Set_exit_newversion)));
        assertArrayEquals(apk, Files.readAllBytes(new File(Contents.apkpath).toPath()));

        // with no newer version on the server
        JSONArray versions = TestServer.server().state().getJSONArray("versions");
        // Drops the newest version, so the manual check finds nothing newer than the installed
        // V1.0 and must show the latest-version tip.
        versions.remove(versions.length() - 1);
        about.findViewById(R.id.check_view).performClick();
        RegActivityTest.tip(App.string(R.string.Set_exit_latestversion) + "V1.0");
    }
}
