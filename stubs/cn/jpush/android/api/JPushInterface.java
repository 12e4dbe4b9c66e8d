// Stand-in for the JPush client SDK's JPushInterface (cn.jpush.android.api): not the real SDK,
// only the constants and methods the app calls (jpush/MyReceiver, activity/RecommendFragment).
// There is no push server behind it: alias and tags are kept here, and push(...) delivers a push
// to the app's own receiver the way JPush does (a broadcast to the app package).
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushStandIn";

    // 广播的 action 与 extra 名 (JPush 的公开协议名)
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

    /** 最近一次设置的别名与标签 */
    public static String alias;
    public static Set<String> tags = new LinkedHashSet<String>();

    private static boolean debugMode;
    private static int lastMsgId;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        setAliasAndTags(context, alias, tags, null);
    }

    /** 别名为 null 时不改别名, 标签为 null 时不改标签 (同 JPush); 结果码 0 = 成功 */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (alias != null) {
            JPushInterface.alias = alias;
        }
        if (tags != null) {
            JPushInterface.tags = new LinkedHashSet<String>(tags);
        }
        if (debugMode) {
            Log.d(TAG, "alias=" + JPushInterface.alias + ", tags=" + JPushInterface.tags);
        }
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    /** 上报"通知已打开"; 替身没有推送服务器, 只记日志 */
    public static void reportNotificationOpened(Context context, String msgId) {
        if (debugMode) {
            Log.d(TAG, "notification opened: " + msgId);
        }
    }

    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    /**
     * 像 JPush 那样投递一条推送: 向本应用发出广播 (包名 = 应用包, category = 应用包)。
     * action 为 ACTION_NOTIFICATION_RECEIVED / ACTION_NOTIFICATION_OPENED 时, text 是通知内容
     * (EXTRA_ALERT), title 是通知标题, 并带上通知 id 与消息 id;
     * action 为 ACTION_MESSAGE_RECEIVED 时, text 是自定义消息 (EXTRA_MESSAGE), title 不用。
     * extra 不为 null 时作为 EXTRA_EXTRA 附带。返回本次的消息 id。
     */
    public static String push(Context context, String action, String title, String text, String extra) {
        String pkg = context.getPackageName();
        int id = ++lastMsgId;
        Intent intent = new Intent(action);
        intent.setPackage(pkg);
        intent.addCategory(pkg);
        intent.putExtra(EXTRA_MSG_ID, String.valueOf(id));
        if (ACTION_MESSAGE_RECEIVED.equals(action)) {
            intent.putExtra(EXTRA_MESSAGE, text);
        } else {
            intent.putExtra(EXTRA_NOTIFICATION_ID, id);
            intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
            intent.putExtra(EXTRA_ALERT, text);
        }
        if (extra != null) {
            intent.putExtra(EXTRA_EXTRA, extra);
        }
        context.sendBroadcast(intent);
        return String.valueOf(id);
    }
}
