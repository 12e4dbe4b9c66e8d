/*
 * Shows the dialog_hot layout in a themed Dialog with a negative and a positive image button. The
 * caller supplies click handling through the two setters, and nothing shown here dismisses the
 * dialog on a tap.
 */
package com.jalravex.hebeiyidong.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jalravex.hebeiyidong.R;

public class HotDialog extends Dialog {
	private View mDialogView;
	private Context context;
	private ImageView btn_common_dialog_negative, btn_common_dialog_positive;

	public HotDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_hot, null);
		setContentView(mDialogView);
		this.context = context;
		// Both buttons are looked up once in the constructor, so the setters can be called any
		// time after construction.
		btn_common_dialog_negative = (ImageView) mDialogView
				.findViewById(R.id.btn_common_dialog_negative);
		btn_common_dialog_positive = (ImageView) mDialogView
				.findViewById(R.id.btn_common_dialog_positive);
	}

	public void setNegativeBtnListener(View.OnClickListener listener) {
		btn_common_dialog_negative.setOnClickListener(listener);
	}

	public void setPositiveBtnListener(View.OnClickListener listener) {
		btn_common_dialog_positive.setOnClickListener(listener);
	}
}
