/*
 * Payment result dialog showing a result image, two message lines, recipient details, amount and
 * order number, with one or two buttons. The constructor inflates the layout and caches every
 * view; callers fill each field through its setter, choose the button count, attach listeners and
 * call show. Fields that are never set keep whatever the layout defines.
 */
package com.jalravex.hebeiyidong.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravex.hebeiyidong.R;

/**
 * 支付结果：结果图标、两行说明、收货人信息、金额、订单号，一个或两个按钮
 */
public class PayDialog extends Dialog {
    private View mDialogView;
    private ImageView iv_pay_result;
    /**
     * All text views are cached once in the constructor so the setters do not look them up again.
     */
    private TextView tv_first_line, tv_second_line, tv_name, tv_tel, tv_address, tv_pay_des, tv_money, tv_order_no;
    private Button btn_common_dialog_negative, btn_common_dialog_positive;

    /**
     * Views are found once here; each setter just writes into one cached view.
     */
    public PayDialog(Context context) {
        super(context, R.style.WeidianAlertDialogTheme);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
        setContentView(mDialogView);
        iv_pay_result = (ImageView) mDialogView.findViewById(R.id.iv_pay_result);
        tv_first_line = (TextView) mDialogView.findViewById(R.id.tv_pay_first_line);
        tv_second_line = (TextView) mDialogView.findViewById(R.id.tv_pay_second_line);
        tv_name = (TextView) mDialogView.findViewById(R.id.tv_pay_name);
        tv_tel = (TextView) mDialogView.findViewById(R.id.tv_pay_tel);
        tv_address = (TextView) mDialogView.findViewById(R.id.tv_pay_address);
        tv_pay_des = (TextView) mDialogView.findViewById(R.id.tv_pay_des);
        tv_money = (TextView) mDialogView.findViewById(R.id.tv_pay_money);
        tv_order_no = (TextView) mDialogView.findViewById(R.id.tv_pay_order_no);
        btn_common_dialog_negative = (Button) mDialogView.findViewById(R.id.btn_negative);
        btn_common_dialog_positive = (Button) mDialogView.findViewById(R.id.btn_positive);
    }

    public void setTvNameContent(String text) {
        // Text is shown as given; no formatting or null check is done here.
        tv_name.setText(text);
    }

    public void setTvTelContent(String text) {
        tv_tel.setText(text);
    }

    public void setTvAddressContent(String text) {
        tv_address.setText(text);
    }

    public void setTvMoneyContent(String text) {
        // The amount is shown exactly as passed; any rounding must happen before this call.
        tv_money.setText(text);
    }

    public void setTvOrderNoContent(String text) {
        tv_order_no.setText(text);
    }

    /** 金额前的说明，默认“支付金额：” */
    public void setPayDes(String text) {
        tv_pay_des.setText(text);
    }

    public void setFirstLineContent(String text) {
        tv_first_line.setText(text);
    }

    public void setSecondLineContent(String text) {
        tv_second_line.setText(text);
    }

    public void setImageBackground(int resId) {
        // Sets the view's background, not its image source, so any image set in the layout still
        // shows on top.
        iv_pay_result.setBackgroundResource(resId);
    }

    /** 1：只有确定按钮；2：查看订单和确定 */
    public void setButtonNum(int num) {
        // Only 1 hides the negative button; any other value shows it, and the positive button is
        // never hidden.
        btn_common_dialog_negative.setVisibility(num == 1 ? View.GONE : View.VISIBLE);
    }

    public void setPositiveBtnListener(View.OnClickListener listener) {
        // The dialog does not dismiss itself; listeners decide when it closes.
        btn_common_dialog_positive.setOnClickListener(listener);
    }

    public void setNegativeBtnListener(View.OnClickListener listener) {
        btn_common_dialog_negative.setOnClickListener(listener);
    }
}
