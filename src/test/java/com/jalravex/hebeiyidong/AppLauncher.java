/*
 * Runs as a single Robolectric test method that takes the app through its stages one after another
 * and prints each screen's visible texts with the recursive print helpers. Each stage waits by
 * idling the main looper and sleeping, so that replies from the StubServer started by TestServer
 * can arrive on background threads.
 */
package com.jalravex.hebeiyidong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

/**
 * The README's start command (not a test: surefire runs it only by name): starts the backend
 * stand-in, opens the manifest's launcher activity under Robolectric and prints what it shows.
 * With -Dlogin=user:password it then logs in and prints the screen that opens.
 * With -Dpush="text|key:val|..." the JPush stand-in then pushes that notification, and the launcher
 * opens it as the user would and prints the screen it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // TestServer.start() also points the app's server URLs at the new StubServer, so it has to
        // run before the launcher activity is built.
        System.out.println("backend stand-in at " + TestServer.start().base());
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the package manager, so the activity opened is whichever
        // one the manifest marks as launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        print(activity);
        String login = System.getProperty("login");
        if (login != null) {
            // The property must contain a colon. The user name is everything before the first
            // colon and the password everything after it, so "u:a:b" gives the password "a:b";
            // with no colon, substring throws.
            int colon = login.indexOf(':');
            ((EditText) activity.findViewById(R.id.edit_login_username)).setText(login.substring(0, colon));
            ((EditText) activity.findViewById(R.id.edit_login_pwd)).setText(login.substring(colon + 1));
            activity.findViewById(R.id.btn_login).performClick();
            Intent next = null;
            // Polls at most 500 times, idling the looper and sleeping 20 ms each round, which
            // allows roughly 10 s for the login reply to start a screen.
            for (int i = 0; i < 500 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Thread.sleep(20);
            }
            if (next == null) {
                // No screen was started, so the login screen is printed again as it now stands,
                // and the push stage is skipped.
                print(activity);
                return;
            }
            print(Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get());
        }
        String push = System.getProperty("push");
        if (push != null) {
            // MyReceiver turns the pushed notification into the app's own; tapping it sends CUSTOMPUSH
            JPushInterface.push(context, JPushInterface.ACTION_NOTIFICATION_RECEIVED, context.getString(R.string.app_name), push, null);
            shadowOf(Looper.getMainLooper()).idle();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            System.out.println("== notification (JPush alias " + JPushInterface.alias + "): " + push);
            // Empties the queue of started activities, so that the read after the tap sees only
            // the activity the notification opens.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
                ;
            // Only the first posted notification is opened; sending its PendingIntent acts as the
            // user's tap.
            shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (opened == null) {
                System.out.println("(the notification opens no screen)");
                return;
            }
            Activity screen = Robolectric.buildActivity(
                    Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
            // About 2 s of idling lets the opened screen load its data before it is printed.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            print(screen);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first; an invisible or gone view is skipped together with all of
     * its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so EditText fields that are still blank show
            // their prompt; a view with neither text nor hint prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0)
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
