/*
 * Keeps at most one loading dialog for the whole app in a static field. showProgressDialog first
 * dismisses any previous dialog and then shows a new one, optionally cancelable through a Handler;
 * dismissProgressDialog closes it and clears the field.
 */
package com.jalravex.hebeiyidong.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * 全局唯一的加载框。带 Handler 的可以取消，取消时给 Handler 发 155（请求取消）。
 */
public class ProgressDialogOperate {
    public static final int CANCEL = 155;
    /**
     * Shared across all screens; null whenever no dialog is showing.
     */
    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context, final Handler handler) {
        // Closing the previous dialog first keeps at most one on screen.
        dismissProgressDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage("正在加载，请稍候...");
        dialog.setCanceledOnTouchOutside(false);
        // Without a handler the back key cannot close it; only dismissProgressDialog can.
        dialog.setCancelable(handler != null);
        if (handler != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // Cancel only sends the message; stopping the work is up to the handler's
                    // owner.
                    handler.sendEmptyMessage(CANCEL);
                }
            });
        }
        try {
            dialog.show();
        } catch (Exception e) {
            // 界面已关闭
            dialog = null;
        }
    }

    public static void showProgressDialog(Context context) {
        showProgressDialog(context, null);
    }

    public static void dismissProgressDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if dismiss threw, so the next show starts fresh.
            dialog = null;
        }
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
