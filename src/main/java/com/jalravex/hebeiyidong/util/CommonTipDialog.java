/*
 * Reusable confirmation dialog with an optional head bar, one line of text and one or two buttons.
 * The constructor inflates the layout and caches the views; callers then set visibility, text and
 * button listeners, and call show. The dialog does not dismiss itself, so each button listener
 * must call dismiss when it should close.
 */
package com.jalravex.hebeiyidong.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravex.hebeiyidong.R;

/**
 * 通用提示对话框：标题栏 + 一行内容 + 一个或两个按钮
 */
public class CommonTipDialog extends Dialog {
    private View mDialogView;
    private LinearLayout ll_head;
    private TextView tv_content;
    private Button btn_common_dialog_negative, btn_common_dialog_positive;

    public CommonTipDialog(Context context) {
        super(context, R.style.WeidianAlertDialogTheme);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_tip, null);
        setContentView(mDialogView);
        ll_head = (LinearLayout) mDialogView.findViewById(R.id.ll_dialog_head);
        tv_content = (TextView) mDialogView.findViewById(R.id.tv_dialog_content);
        btn_common_dialog_negative = (Button) mDialogView.findViewById(R.id.btn_negative);
        btn_common_dialog_positive = (Button) mDialogView.findViewById(R.id.btn_positive);
    }

    /**
     * Takes a View visibility constant such as View.GONE or View.VISIBLE.
     */
    public void setContainHeadVisi(int visibility) {
        ll_head.setVisibility(visibility);
    }

    /**
     * Takes a View visibility constant; the text itself is set separately with
     * setOneContentViewText.
     */
    public void setOneContentViewVisi(int visibility) {
        tv_content.setVisibility(visibility);
    }

    public void setOneContentViewText(String text) {
        tv_content.setText(text);
    }

    /** 1：只有确定按钮；2：取消和确定 */
    public void setButtonNum(int num) {
        // Only 1 hides the negative button; any other value shows it, and the positive button is
        // never hidden here.
        btn_common_dialog_negative.setVisibility(num == 1 ? View.GONE : View.VISIBLE);
    }

    public void setPositiveBtnListener(View.OnClickListener listener) {
        // Replaces any earlier listener on the button; the dialog stays open unless the listener
        // dismisses it.
        btn_common_dialog_positive.setOnClickListener(listener);
    }

    public void setNegativeBtnListener(View.OnClickListener listener) {
        btn_common_dialog_negative.setOnClickListener(listener);
    }
}
