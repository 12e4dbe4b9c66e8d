/*
 * Single-button dialog, inflated from dialog_no_yidong, that tells the user a number is not on the
 * required carrier.
 */
package com.jalravex.hebeiyidong.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jalravex.hebeiyidong.R;

/**
 * 提示号码不是移动号码
 */
public class NoYidongDialog extends Dialog {
    private View mDialogView;
    private Button btn_common_dialog_positive;

    /**
     * Inflates the layout and keeps only the positive button, the one part callers can change.
     */
    public NoYidongDialog(Context context) {
        super(context, R.style.WeidianAlertDialogTheme);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_no_yidong, null);
        setContentView(mDialogView);
        btn_common_dialog_positive = (Button) mDialogView.findViewById(R.id.btn_positive);
    }

    /**
     * The dialog does not close itself, so the listener must call dismiss when it should close.
     */
    public void setPositiveBtnListener(View.OnClickListener listener) {
        btn_common_dialog_positive.setOnClickListener(listener);
    }
}
