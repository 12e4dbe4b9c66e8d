/*
 * Dialog for choosing a goods quantity between 1 and the stock given as a string. The plus and
 * minus buttons rewrite the text field, and a text watcher parses every edit into mNum and updates
 * the button images. The positive button checks mNum against the stock, then posts it to the
 * caller's handler as message 215 before closing. Parse failures anywhere are swallowed, so bad
 * input simply makes a click or an edit do nothing.
 */
package com.jalravex.hebeiyidong.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;

public class GoodNumerDialog extends Dialog implements View.OnClickListener {

	private View mDialogView;
	private int mNum = 1;
	private Button btn_common_dialog_negative;
	private Button btn_common_dialog_positive;
	private Context context;
	private Handler mhandler;
	private EditText et_num;
	private ImageButton ib_add;
	private ImageButton ib_minus;
	protected String mStockString;

	public GoodNumerDialog(Context context, Handler handler, String stockString, int num) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_good_num, null);
		setContentView(mDialogView);
		this.context = context;
		mhandler = handler;
		mNum = num;
		mStockString = stockString;
		
		btn_common_dialog_negative = (Button) mDialogView.findViewById(R.id.btn_negative);
		btn_common_dialog_negative.setOnClickListener(this);

		btn_common_dialog_positive = (Button) mDialogView.findViewById(R.id.btn_positive);
		btn_common_dialog_positive.setOnClickListener(this);

		ib_add = (ImageButton) mDialogView.findViewById(R.id.ib_add);
		ib_add.setOnClickListener(this);
		
		ib_minus = (ImageButton) mDialogView.findViewById(R.id.ib_minus);
		ib_minus.setOnClickListener(this);
		// Minus starts disabled below 2, so the count cannot be stepped below 1.
		if (num < 2) {
			ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
			ib_minus.setEnabled(false);
		}else {
			ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
			ib_minus.setEnabled(true);
		}
		
		et_num = (EditText) mDialogView.findViewById(R.id.et_num);
		et_num.setFocusable(true);
		et_num.setText(mNum + "");
		CharSequence text = et_num.getText();
		   if (text instanceof Spannable) {
		    Spannable spanText = (Spannable) text;
		    // Moves the cursor to the end of the prefilled number.
		    Selection.setSelection(spanText, text.length());
		}
	   // Posted so the keyboard request runs after the field is attached to the window.
	   et_num.post(new Runnable() {  
	        @Override  
	        public void run() {  
	            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
	            im.showSoftInput(et_num, 0);  
	        }  
	    });  
		et_num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Empty or non-numeric text throws here. mNum and the button states then keep
					// their last values.
					int oldnum=Integer.parseInt(et_num.getText().toString());
					mNum = oldnum;
					if (oldnum<2) {
						ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
						ib_minus.setEnabled(false);
					}else {
						ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
						ib_minus.setEnabled(true);
					}
					// Only the add image turns gray at or above stock; the button stays enabled.
					// For example, with stock "5" and text 5, add looks gray and a click shows the
					// toast.
					if (oldnum>=Integer.parseInt(mStockString)) {
						ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
					}else {
						ib_add.setBackgroundResource(R.drawable.bt_add_num);
					}
				} catch (Exception e) {}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		try {
			// Parsing only for plus and minus means an unparsable field makes those two clicks do
			// nothing, while the dialog buttons still work.
			int oldnum = (v.getId() == R.id.ib_minus || v.getId() == R.id.ib_add)
					? Integer.parseInt(et_num.getText().toString()) : 0;
			switch (v.getId()) {
			case R.id.ib_minus:
				if (!et_num.getText().toString().equals("1")) {
					// setText fires the text watcher, which updates mNum and the button images.
					et_num.setText(((oldnum-1)) + "");
					 CharSequence text = et_num.getText();
					   if (text instanceof Spannable) {
					    Spannable spanText = (Spannable) text;
					    Selection.setSelection(spanText, text.length());
					}
				}
				break;
			case R.id.ib_add:
				// For example, with stock "3" and count 3, the new value 4 exceeds stock, so the
				// toast is shown and the text stays.
				if (oldnum+1<=Integer.parseInt(mStockString)) {
					et_num.setText(((oldnum + 1)) + "");
					   CharSequence text = et_num.getText();
					   if (text instanceof Spannable) {
					    Spannable spanText = (Spannable) text;
					    Selection.setSelection(spanText, text.length());
					}
				}else {
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_bigger_than_stock), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_negative:
				dismiss();
				break;
			case R.id.btn_positive:
				// mNum comes from the last parsable text, so a typed 0 or a count above the
				// stock is refused here with a toast.
				if (mNum > Integer.parseInt(mStockString)) {
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_bigger_than_stock), Toast.LENGTH_SHORT).show();
				} else if (mNum > 0) {
					setGoodNumberBack();
					dismiss();
				}else {
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_smaller_than_one), Toast.LENGTH_SHORT).show();
				}
				break;
	
			default:
				break;
			}
		} catch (Exception e) {}
	}

	private void setGoodNumberBack() {
		// The handler receives what 215 with the count boxed as an Integer in obj.
		Message msg = new Message();
		msg.what = 215;
		msg.obj = mNum;
		mhandler.sendMessage(msg);
	}

}
