/*
 * Shows a bottom-anchored dialog of share and action buttons, configured from an OnekeyShare
 * object. The constructor numbers the buttons 1 to 8 in BUTTON_IDS order, hides them according to
 * the OnekeyShare flags, and shows the rebate line when enabled. A click dismisses the dialog and
 * passes the number to the caller's listener. Buttons 1 to 4 then share to a platform, and 5 and 6
 * copy the link or open WebActivity unless shareOrder is set.
 */
package com.jalravex.hebeiyidong.onekeyshare;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.activity.WebActivity;

/**
 * 分享面板: 平台按钮 (微信好友、朋友圈、QQ空间、短信) 与功能按钮 (复制链接、预览、管理、删除)。
 * 每个按钮点击后先回调 ShareDialogOnClickListener.onClick(按钮序号)。
 */
public class MySharePlatformView extends Dialog implements View.OnClickListener {

    /**
     * 分享面板按钮点击回调, itembtn 为按钮序号:
     * 1 微信好友, 2 朋友圈, 3 QQ空间, 4 短信, 5 复制链接, 6 预览, 7 管理, 8 删除
     */
    public interface ShareDialogOnClickListener {
        void onClick(int itembtn);
    }

    /**
     * Order matters: index i is button number i+1, and the first four line up with PLATFORMS and
     * with the hidden array.
     */
    private static final int[] BUTTON_IDS = {R.id.btn_share_wechat, R.id.btn_share_wechatmoments,
            R.id.btn_share_qzone, R.id.btn_share_sms, R.id.btn_share_copy, R.id.btn_share_preview,
            R.id.btn_share_edit, R.id.btn_share_delete};
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QZone", "ShortMessage"};

    private Context mContext;
    private OnekeyShare oks;

    public MySharePlatformView(Context context, OnekeyShare oks) {
        super(context);
        this.mContext = context;
        this.oks = oks;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_platform_view);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvTitle = (TextView) findViewById(R.id.tv_share_title);
        tvTitle.setText(TextUtils.isEmpty(oks.tvShareTitle) ? context.getString(R.string.share_to) : oks.tvShareTitle);

        // 分享返利
        TextView tvCredit = (TextView) findViewById(R.id.tv_share_credit);
        // The rebate line appears only when credit display is on and a rebate is given; otherwise
        // it keeps its layout visibility.
        if (oks.showShareCredit && !TextUtils.isEmpty(oks.rebate)) {
            tvCredit.setText(context.getString(R.string.layout_dialog_share_inte, oks.rebate));
            tvCredit.setVisibility(View.VISIBLE);
        }

        // The WeChat friends and SMS buttons can't be hidden; each other entry comes from an
        // OnekeyShare flag.
        boolean[] hidden = {false, oks.wechatMovmentHidden, oks.qzoneHidden, false,
                oks.btnCopyInfoHidden, oks.btnPreHidden, oks.btnEditHidden, oks.btnDelHidden};
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            View btn = findViewById(BUTTON_IDS[i]);
            btn.setTag(i + 1);
            btn.setOnClickListener(this);
            btn.setVisibility(hidden[i] ? View.GONE : View.VISIBLE);
        }
        findViewById(R.id.btn_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel isn't numbered, so it closes the panel without calling the listener.
                cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int itembtn = (Integer) v.getTag();
        // Dismissal comes before the listener and the built-in action for every numbered button.
        dismiss();
        if (oks.shareDialogOnClickListener != null) {
            oks.shareDialogOnClickListener.onClick(itembtn);
        }
        // Numbers 1 to 4 index PLATFORMS minus one; button 2 shares to WechatMoments and passes
        // the button label.
        if (itembtn <= PLATFORMS.length) {
            oks.share(mContext, PLATFORMS[itembtn - 1], ((Button) v).getText());
        } else if (itembtn == 5 && !oks.shareOrder) {
            // 复制链接
            ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setPrimaryClip(ClipData.newPlainText(oks.title, oks.url));
            Toast.makeText(mContext, R.string.Web_copy_link_success, Toast.LENGTH_SHORT).show();
        } else if (itembtn == 6 && !oks.shareOrder) {
            // 预览
            Intent intent = new Intent(mContext, WebActivity.class);
            // The preview reuses the share url, image and text as WebActivity's url, img and info
            // extras.
            intent.putExtra("url", oks.url);
            intent.putExtra("img", oks.imageUrl);
            intent.putExtra("info", oks.text);
            mContext.startActivity(intent);
        }
        // 7 管理、8 删除 由调用方在回调中处理
    }
}
