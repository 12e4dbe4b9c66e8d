package com.jalravex.hebeiyidong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.jalravex.hebeiyidong.activity.ActMain;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Drives the app the way a user does: from the manifest's launcher, through the screens. */
public final class App {
    /** The activities opened, for TestServer.stopTimers. */
    static final List<Activity> opened = new ArrayList<Activity>();

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's launcher activity, created and shown. */
    public static Activity launch() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return open(launch);
    }

    /** Creates and shows the activity an intent names, with the intent's extras. */
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(c, intent).setup().get();
        opened.add(activity);
        return activity;
    }

    /** The next activity the app starts (waiting for background work); 10 s at most. */
    public static Intent nextStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        TestServer.idleUntil("an activity to start", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Types the user name and password on the login screen and taps the login button. */
    public static void typeLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edit_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.edit_login_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in from the launcher and opens the main screen that the login starts. */
    public static ActMain loginAs(String user, String password) throws Exception {
        typeLogin(launch(), user, password);
        return open(nextStarted());
    }

    /** A bare screen whose ViewPager shows the fragment as its first page (marked visible before its view is made). */
    public static ActivityController<FragmentActivity> inPager(final Fragment page) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ViewPager pager = new ViewPager(host.get());
        pager.setId(View.generateViewId());
        host.get().setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(host.get().getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return page;
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first layout adds the page
        return host;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int id) {
        return context().getString(id);
    }
}
