/*
 * Shows a generated captcha image in a dialog and checks the typed text against it. A match sends
 * message 220 to the caller's handler and closes the dialog. A mismatch, or a tap on the image,
 * draws a new image. code is refreshed from getCode right after every createBitmap call, so it
 * follows the image on screen.
 */
package com.jalravex.hebeiyidong.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;

public class VerifyCodeDialog extends Dialog implements View.OnClickListener {
	private ImageView iv_verifycode;
	private EditText et_verifycode;
	private Button btn_common_dialog_negative, btn_common_dialog_positive;

	private Context mContext;
	private String code = null;
	private Handler mhandler;
	private View mDialogView;
	private Toast toast;

	public VerifyCodeDialog(Context context, Handler handler) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_verify_code, null);
		setContentView(mDialogView);

		mContext = context;
		mhandler = handler;
		// A single Toast is reused, so repeated wrong answers replace its text instead of stacking
		// toasts.
		toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		TextView tv_please_input = (TextView) mDialogView
				.findViewById(R.id.tv_please_input);

		FontManager.setFont(tv_please_input,mContext,"fonts/zhunyuan.ttf");
		btn_common_dialog_negative = (Button) mDialogView
				.findViewById(R.id.btn_negative);
		btn_common_dialog_negative.setOnClickListener(this);
		btn_common_dialog_positive = (Button) mDialogView
				.findViewById(R.id.btn_positive);
		btn_common_dialog_positive.setOnClickListener(this);

		iv_verifycode = (ImageView) mDialogView.findViewById(R.id.iv_verifycode);
		iv_verifycode.setOnClickListener(this);
		iv_verifycode.setImageBitmap(VerificationCode.getInstance()
				.createBitmap());
		code = VerificationCode.getInstance().getCode();
		et_verifycode = (EditText) mDialogView.findViewById(R.id.et_verifycode);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_negative:
			dismiss();
			break;
		case R.id.btn_positive:
			// The comparison ignores case, e.g. "ab3k" matches "AB3K"; an empty entry never
			// matches a non-empty code.
			if (et_verifycode.getText().toString().equalsIgnoreCase(code)) {
				Log.i("asmith","code:"+code);
				setRightCodeBack();
				dismiss();
			} else {
				// After a miss the field is cleared and a new image and code replace the old ones,
				// so the same code cannot be tried again.
				et_verifycode.setText("");
				toast.setText(mContext
						.getString(R.string.VerifyCodeDialog_code_err));
				toast.show();
				iv_verifycode.setImageBitmap(VerificationCode.getInstance()
						.createBitmap());
				code = VerificationCode.getInstance().getCode();
			}
			break;
		case R.id.iv_verifycode:
			iv_verifycode.setImageBitmap(VerificationCode.getInstance()
					.createBitmap());
			code = VerificationCode.getInstance().getCode();
			break;
		}
	}

	private void setRightCodeBack() {
		// obj is left null, so the receiver learns from what=220 alone that the code was right.
		Message msg = new Message();
		msg.what = 220;
		msg.obj = null;
		mhandler.sendMessage(msg);
		Log.i("asmith","msg:"+msg);
	}

}
