/*
 * Dialog for choosing a payment method from a radio group. Checking a radio button updates the
 * public payment field, which the caller reads inside its positive-button listener to learn the
 * choice.
 */
package com.jalravex.hebeiyidong.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.jalravex.hebeiyidong.R;

/**
 * 选择支付方式。payment：0 未选，14 支付宝，97 银联，16 微信
 */
public class PayTypeDialog extends Dialog {
    private View mDialogView;
    private Button btn_common_dialog_negative, btn_common_dialog_positive;
    /**
     * Stays 0 until a radio button is checked; callers should treat 0 as no choice made.
     */
    public int payment = 0;

    public PayTypeDialog(Context context) {
        super(context, R.style.WeidianAlertDialogTheme);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_pay_type, null);
        setContentView(mDialogView);
        btn_common_dialog_negative = (Button) mDialogView.findViewById(R.id.btn_negative);
        btn_common_dialog_positive = (Button) mDialogView.findViewById(R.id.btn_positive);
        RadioGroup rg_pay_type = (RadioGroup) mDialogView.findViewById(R.id.rg_pay_type);
        rg_pay_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Alipay maps to 14, UnionPay to 97 and WeChat to 16, as listed in the class
                // comment.
                if (checkedId == R.id.rb_pay_alipay) {
                    payment = 14;
                } else if (checkedId == R.id.rb_pay_unionpay) {
                    payment = 97;
                } else if (checkedId == R.id.rb_pay_weixin) {
                    payment = 16;
                } else {
                    // Any other id, including -1 after the group is cleared, resets the choice to
                    // 0.
                    payment = 0;
                }
            }
        });
    }

    public void setPositiveBtnListener(View.OnClickListener listener) {
        btn_common_dialog_positive.setOnClickListener(listener);
    }

    public void setNegativeBtnListener(View.OnClickListener listener) {
        btn_common_dialog_negative.setOnClickListener(listener);
    }
}
