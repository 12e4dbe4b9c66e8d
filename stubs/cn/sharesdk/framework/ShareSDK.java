// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): not the real SDK, only the calls the app
// makes. A share is handed on to Android's own share sheet (ACTION_SEND chooser; a short message
// goes to the SMS app), and the listener is told whether it was handed on.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareSDK {

    /** 平台名: 短信 */
    public static final String SHORT_MESSAGE = "ShortMessage";

    /** 分享结果 */
    public interface ShareListener {
        void onComplete(String platform);

        void onError(String platform, Throwable t);
    }

    private static final ArrayList<Class<? extends CustomPlatform>> customPlatforms = new ArrayList<Class<? extends CustomPlatform>>();

    /** 替身没有要启动或停止的服务 */
    public static void initSDK(Context ctx) {
    }

    public static void stopSDK(Context ctx) {
    }

    public static void registerPlatform(Class<? extends CustomPlatform> platform) {
        if (!customPlatforms.contains(platform)) {
            customPlatforms.add(platform);
        }
    }

    public static void unregisterPlatform(Class<? extends CustomPlatform> platform) {
        customPlatforms.remove(platform);
    }

    /**
     * 分享: params 的键 title, text, url, imageUrl, address (短信收件人)。
     * 短信打开短信应用 (smsto:), 其他平台打开系统的分享选择 (ACTION_SEND, text/plain)。
     */
    public static void share(Context ctx, String platform, CharSequence chooserTitle,
                             HashMap<String, String> params, ShareListener listener) {
        String text = params.get("text") == null ? "" : params.get("text");
        String url = params.get("url");
        if (url != null && url.length() > 0 && !text.contains(url)) {
            text = text + "\n" + url;
        }
        Intent intent;
        if (SHORT_MESSAGE.equals(platform)) {
            String address = params.get("address") == null ? "" : params.get("address");
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address));
            intent.putExtra("sms_body", text);
        } else {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, params.get("title"));
            send.putExtra(Intent.EXTRA_TEXT, text);
            send.putExtra("imageUrl", params.get("imageUrl"));
            intent = Intent.createChooser(send, chooserTitle);
        }
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(platform);
        }
    }
}
