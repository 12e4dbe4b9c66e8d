/*
 * Holds share settings that are set one at a time and then opens MySharePlatformView with this
 * object. When share() runs, it copies the content fields into a string map. The optional callback
 * can then change that map for the chosen platform before the map goes to ShareSDK. On success,
 * AddProductShareAsyncTask starts only when caller is "shareAppGoods", and its messages go to a
 * main-looper handler that only logs them. On error, a toast is shown. share() reads the fields
 * when it runs, so values changed after show() are still used.
 */
package com.jalravex.hebeiyidong.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.AddProductShareAsyncTask;
import com.jalravex.hebeiyidong.util.Log;

import java.util.HashMap;

/**
 * 一键分享: 收集分享参数, show() 弹出分享面板 (MySharePlatformView),
 * 选中平台后交给 ShareSDK 分享
 */
public class OnekeyShare {
    Context myShopActivity;
    MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener;
    /**
     * Optional; when null, share() sends the map exactly as it built it.
     */
    ShareContentCustomizeCallback customizeCallback;

    // 通知栏图标与标题
    int notificationIcon;
    String notificationTitle;

    String title;
    String titleUrl;
    String text;
    String imageUrl;
    String url;
    String site;
    String siteUrl;
    String comment;
    boolean silent;

    // true 商品列表的分享
    boolean flag;
    String shareType;      // product / store
    String productId;
    String storeId;
    String caller;         // shareAppGoods: 商品分享, 分享后记录
    String rebate;         // 返利
    String integral;       // 优惠券
    /**
     * The only field with a non-default start value, so a caller that never sets it gets true.
     */
    boolean showShareCredit = true;

    String tvShareTitle;
    boolean btnCopyInfoHidden;
    boolean btnPreHidden;
    boolean btnEditHidden;
    boolean btnDelHidden;
    boolean qzoneHidden;
    boolean wechatMovmentHidden;

    // 订单分享: 复制链接与预览由调用方处理, 短信发给 phone
    boolean shareOrder;
    /**
     * Sent only when shareOrder is true, and under the key "address", not a phone key.
     */
    String phone;

    public void setMyShopActvity(Context context) {
        this.myShopActivity = context;
    }

    public void setShareDialogOnClickListener(MySharePlatformView.ShareDialogOnClickListener listener) {
        this.shareDialogOnClickListener = listener;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setNotification(int icon, String title) {
        this.notificationIcon = icon;
        this.notificationTitle = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public void setShowShareCredit(boolean showShareCredit) {
        this.showShareCredit = showShareCredit;
    }

    public void setTvShareTitle(String tvShareTitle) {
        this.tvShareTitle = tvShareTitle;
    }

    public void setBtnCopyInfoHidden(boolean hidden) {
        this.btnCopyInfoHidden = hidden;
    }

    public void setBtnPreHidden(boolean hidden) {
        this.btnPreHidden = hidden;
    }

    public void setBtnEditHidden(boolean hidden) {
        this.btnEditHidden = hidden;
    }

    public void setBtnDelHidden(boolean hidden) {
        this.btnDelHidden = hidden;
    }

    public void setQzoneHidden(boolean hidden) {
        this.qzoneHidden = hidden;
    }

    public void setWechatMovmentHidden(boolean hidden) {
        this.wechatMovmentHidden = hidden;
    }

    public void setShareOrder(boolean shareOrder) {
        this.shareOrder = shareOrder;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 弹出分享面板
     */
    public void show(Context context) {
        // Builds a new panel on every call and passes this object rather than a copy, so later
        // setter calls are still seen through it.
        new MySharePlatformView(context, this).show();
    }

    /**
     * 分享到平台: 先由 customizeCallback 按平台修改内容, 再交给 ShareSDK
     */
    void share(final Context context, String platform, CharSequence platformName) {
        // HashMap accepts null values, so an unset field still shows up as a key mapped to null;
        // for example, no setTitle call gives "title" -> null.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("titleUrl", titleUrl);
        params.put("text", text);
        params.put("imageUrl", imageUrl);
        params.put("url", url);
        params.put("site", site);
        params.put("siteUrl", siteUrl);
        params.put("comment", comment);
        // Added before the callback runs, so the callback can still change or remove "address".
        if (shareOrder) {
            params.put("address", phone);
        }
        // The callback edits this same map in place, so whatever it leaves is exactly what
        // ShareSDK receives.
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        // The listener is an anonymous inner class, so it reads caller, storeId, productId,
        // integral and shareType when a callback fires, not when share() was called.
        ShareSDK.share(context, platform, platformName, params, new ShareSDK.ShareListener() {
            @Override
            public void onComplete(String platform) {
                // 商品分享: 记录分享 (没有优惠券时 integral 为 null, 按空串发送)
                if ("shareAppGoods".equals(caller)) {
                    // Arguments go in the order storeId, productId, integral, shareType, and
                    // results are posted to shareHandler.
                    new AddProductShareAsyncTask(context, shareHandler).execute(storeId, productId,
                            integral == null ? "" : integral, shareType);
                }
            }

            @Override
            public void onError(String platform, Throwable t) {
                // Only a short toast is shown here; nothing is retried and no record task starts
                // on failure.
                Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Created when the object is constructed and bound to the main looper, so messages from the
     * record task are handled on the UI thread whichever thread sent them.
     */
    private final Handler shareHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Only logs what and obj; nothing else in this class reacts to the result.
            Log.i("OnekeyShare", "AddProductShare " + msg.what + " " + msg.obj);
        }
    };
}
