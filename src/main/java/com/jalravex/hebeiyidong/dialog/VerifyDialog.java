/*
 * Shows a product's name, stock, rebated price and image in a dialog and gates the purchase behind
 * an SMS code check. Tapping the get-code button validates the phone, starts
 * SendSMSCodeContractTask and a 60-second countdown, and the reply (what 236) stores the returned
 * order number in no. Tapping confirm validates both fields and runs CheckContractStatusTask2 with
 * phone, code, no and the virtual type; a ResultCode of "1000" in that reply (what 237) leads to
 * sendtoBuy, which packs the product and its gifts into JSON and opens ConfirmOrderActivity. Both
 * tasks report back through ContractPhoneHandler, which closes the shared progress dialog on every
 * message and nulls each finished task so it can be started again.
 */
package com.jalravex.hebeiyidong.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.activity.ConfirmOrderActivity;
import com.jalravex.hebeiyidong.task.CheckContractStatusTask2;
import com.jalravex.hebeiyidong.task.SendSMSCodeContractTask;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.ZteUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class VerifyDialog extends Dialog implements android.view.View.OnClickListener {

	private View mDialogView;
	private ImageButton mCloseBtn;
	private EditText mPhoneView;
	private EditText mVerifyCodeView;
	private Button mGetVerifyCode;
	private Button mConfrimBtn;
	private Context mContext;
	/**
	 * Seconds left on the get-code countdown; startCountDown sets it to 60 before each run, so the
	 * initial 120 is replaced before it is ever shown.
	 */
	private int time = 120;
	/**
	 * Created lazily by startCountDown and reused across countdowns; onStop cancels and nulls it
	 * so the next countdown builds a new one.
	 */
	private Timer timer;
	private TimerTask task;
	private ContractPhoneHandler handler = new ContractPhoneHandler();
	private String mPhone;
	private String mVerifyCode;
	private boolean isNeedVerifyCode;
	/**
	 * Each task field is non-null while its request is pending; the handler nulls it on reply or
	 * timeout, which lets the next tap create a fresh task.
	 */
	private CheckContractStatusTask2 checkContractStatusTask;
	private SendSMSCodeContractTask sendSMSCodeContractTask;
	private String productid;
	
	/**
	 * Distinct titles in first-seen order, taken only from SKUs whose matching id is above zero.
	 */
	private List<String> unitList = new ArrayList<String>();
	private List<String> colorList = new ArrayList<String>();
	private List<String> packageList = new ArrayList<String>();
	
	/**
	 * Copy of the product JSON without "Rebates", read when building the order.
	 */
	private JSONObject jsonTotolObject;
	private JSONArray jsonSkusArray;
	/**
	 * Ends up as the last entry of Skus, or stays null when Skus is empty, which sends sendtoBuy
	 * down its no-SKU branch.
	 */
	private JSONObject jsonSkuObject;
	private JSONObject mJson;
	/**
	 * Quantity sent for the product and for each gift.
	 */
	private int num = 1;
	private String mVirtualType;
	private String mStoreid;

	/**
	 * Order matters: the layout must be set before initView looks up its children, and initData
	 * must fill jsonTotolObject and jsonSkuObject first. The context must be an Activity because
	 * of the casts here and in startCountDown.
	 */
	public VerifyDialog(Context context, int theme, JSONObject json,
			String virtualType, String storeId) {
		super(context, theme);
		mDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_verify, null);
		setContentView(mDialogView);
		this.mContext = context;
		this.mJson = json;
		this.mVirtualType = virtualType;
		this.mStoreid = storeId;
		((Activity) mContext).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initData(json);
		initView();
		initEvent();
		System.out.println("jsonTotal=" + jsonTotolObject + "; jsonSku="
				+ jsonSkuObject);
	}

	/**
	 * For each SKU whose Unit_Id, Color_Id or Package_Id parses to more than zero, the base title
	 * goes into titleStrings slot 0, 1 or 2 (the last such SKU wins) and the title is added to its
	 * list if new. For example, two SKUs with Color_Id 3 and 5, both titled "Red", leave colorList
	 * as ["Red"]. A JSONException stops the walk and leaves later fields unset.
	 */
	private void initData(JSONObject json) {
		try {
			// work on a copy so that "Rebates" stays available for the price display
			jsonTotolObject = new JSONObject(json.toString());
			jsonTotolObject.remove("Rebates");
			jsonSkusArray = jsonTotolObject.getJSONArray("Skus");
			productid = jsonTotolObject.getString("Id");
			String temp;
			for (int i = 0; i < jsonSkusArray.length(); i++ ) {
				JSONObject jsonObject = jsonSkusArray.getJSONObject(i);
				if (Integer.parseInt(jsonObject.getString("Unit_Id")) > 0) {
					titleStrings[0] = jsonObject.getString("Unit_Basetitle");
					temp =  jsonObject.getString("Unit_Title");
					if (!unitList.contains(temp)) {
						unitList.add(temp);
					}
				}
				if (Integer.parseInt(jsonObject.getString("Color_Id")) > 0) {
					titleStrings[1] = jsonObject.getString("Color_Basetitle");
					temp =  jsonObject.getString("Color_Title");
					if (!colorList.contains(temp)) {
						colorList.add(temp);
					}
				}
				if (Integer.parseInt(jsonObject.getString("Package_Id")) > 0) {
					titleStrings[2] = jsonObject.getString("Package_Basetitle");
					temp =  jsonObject.getString("Package_Title");
					if (!packageList.contains(temp)) {
						packageList.add(temp);
					}
				}
			}
			// Keeps only the last SKU: with three SKUs jsonSkuObject ends as index 2.
			for (int i = 0; i < jsonSkusArray.length(); i++ ) {
				jsonSkuObject = jsonSkusArray.getJSONObject(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A JSONException in the header block stops filling the header, but the widgets found before
	 * it stay usable.
	 */
	private void initView() {

		mGetVerifyCode = (Button) mDialogView
				.findViewById(R.id.btn_agreement_getverifycode);
		mCloseBtn = (ImageButton) mDialogView.findViewById(R.id.ib_close);
		mPhoneView = (EditText) mDialogView.findViewById(R.id.et_aggrement_phone);
		mPhoneView.setOnClickListener(this);
		// Each field gets its own listener instance, so each one remembers its own hint.
		mPhoneView.setOnFocusChangeListener(new MyfocusChangedListener());
		mVerifyCodeView = (EditText) mDialogView
				.findViewById(R.id.et_aggrement_code);
		mVerifyCodeView.setOnClickListener(this);
		mVerifyCodeView.setOnFocusChangeListener(new MyfocusChangedListener());
		mConfrimBtn = (Button) mDialogView.findViewById(R.id.btn_confirm);
		// Found through the dialog rather than mDialogView; this works because setContentView has
		// already run.
		mScrollView = (ScrollView) this.findViewById(R.id.myscroll);


		try {
			((TextView) mDialogView.findViewById(R.id.title)).setText(mJson.getString("ProductName"));
			((TextView) mDialogView.findViewById(R.id.title)).setText(mJson.getString("ProductName"));
			((TextView) mDialogView.findViewById(R.id.count)).setText(mContext.getString(R.string.ChooseInfoDialog_stock_start) +
					mJson.getString("Stock") + mContext.getString(R.string.ChooseInfoDialog_stock_end));
			// SellPrice and Rebates are read from mJson, which still holds "Rebates". For example,
			// 1999 - 100 gives "1899.00", and a price of 0.5 shows as "0.50".
			Double price = Double.parseDouble(mJson.getString("SellPrice")) - Double.parseDouble(mJson.getString("Rebates"));
			((TextView) mDialogView.findViewById(R.id.price)).setText(mContext.getString(R.string.common_money_unit) + new DecimalFormat("#######0.00").format(price));
			// displayImage loads the picture in the background and sets it on the ImageView when
			// it arrives.
			String url = mJson.getString("Image_300_300");
			ImageLoader.getInstance().displayImage(url , (ImageView)mDialogView.findViewById(R.id.images));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initEvent() {
		mCloseBtn.setOnClickListener(this);
		mConfrimBtn.setOnClickListener(this);
		mGetVerifyCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_close:
			this.dismiss();
			break;
		case R.id.et_aggrement_phone:
		case R.id.et_aggrement_code:
			// The 100 ms delay gives the layout time to resize for the keyboard, which the
			// constructor set to SOFT_INPUT_ADJUST_RESIZE, before scrolling to the bottom.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScrollView.fullScroll(View.FOCUS_DOWN);
				}
			}, 100);
			break;
		case R.id.btn_agreement_getverifycode:
			mPhone = mPhoneView.getText().toString();
			if (TextUtils.isEmpty(mPhone) || !ZteUtil.isPhoneValid(mPhone)) {
				Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The countdown starts even when a send task is already pending; in that case
				// getVeriyCodeTask sends nothing.
				getVeriyCodeTask();
				startCountDown();
			}
			break;
		case R.id.btn_confirm:
			if (verifyInput()) {
				validateTask();
				
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the shared progress dialog unless it is already up, then starts at most one check
	 * task; while a check is pending no second one is created, and the handler's reply closes the
	 * dialog.
	 */
	private void validateTask() {
		String phonenum = mPhoneView.getText().toString().trim();
		String verifycode = mVerifyCodeView.getText().toString().trim();
		if (!ProgressDialogOperate.isShowing()) {
			ProgressDialogOperate.showProgressDialog(mContext, handler);
		}
		if (checkContractStatusTask == null) {
			// If no SMS code was requested, "no" is still empty and there is no order number to
			// check against, so nothing is sent.
			if (TextUtils.isEmpty(no)) {
				ProgressDialogOperate.dismissProgressDialog();
				Toast.makeText(mContext, "请先获取验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			checkContractStatusTask = new CheckContractStatusTask2(mContext,
					handler);
			// The task receives these by position: phone, code, order number, virtual type.
			String[] params = { phonenum, verifycode, no, mVirtualType };
			checkContractStatusTask.execute(params);
		}
	}

	private void getVeriyCodeTask() {
		String phonenum = mPhoneView.getText().toString();
		// While a send is pending, further calls do nothing and show no progress dialog.
		if (sendSMSCodeContractTask == null) {
			ProgressDialogOperate.showProgressDialog(mContext, handler);
			sendSMSCodeContractTask = new SendSMSCodeContractTask(mContext,
					handler);
			String[] params = { phonenum, mVirtualType };
			sendSMSCodeContractTask.execute(params);
		}
	}

	/**
	 * Ticks once a second on the UI thread, starting at once: the button reads 60, 59 … 1, and on
	 * the 61st tick, at time 0, it is re-enabled, relabeled and the task is cancelled.
	 */
	private void startCountDown() {
		mGetVerifyCode.setEnabled(false);
		task = new TimerTask() {
			@Override
			public void run() {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (time <= 0) {
							mGetVerifyCode.setEnabled(true);
							mGetVerifyCode.setText("获取验证码");
							// Cancels only this task; the Timer stays alive for reuse.
							task.cancel();
						} else {
							mGetVerifyCode.setText("" + time);
						}
						time--;
					}
				});
			}
		};
		// Reset after the task is built but before scheduling, so the first tick already sees 60.
		time = 60;
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(task, 0, 1000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		mGetVerifyCode.setEnabled(true);
		mGetVerifyCode.setText("获取验证码");
	}

	/**
	 * 验证输入
	 */
	private boolean verifyInput() {
		// The trimmed values are kept in mPhone and mVerifyCode, and sendtoBuy passes mPhone on.
		// The phone must be non-empty and pass ZteUtil.isPhoneValid; the code only needs to be
		// non-empty.
		mPhone = mPhoneView.getText().toString().trim();
		mVerifyCode = mVerifyCodeView.getText().toString().trim();
		if (TextUtils.isEmpty(mPhone) || !ZteUtil.isPhoneValid(mPhone)) {
			Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(mVerifyCode)) {
			Toast.makeText(mContext, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// 跳转到确认订单
	protected void sendtoBuy() {
		// The first array entry is the product (type "1", parentid "0"), followed by one entry per
		// gift. Any exception, including a missing JSON key, is printed, and then nothing is
		// started and the dialog stays open.
		Intent buyIntent = new Intent();
		buyIntent.setClass(mContext, ConfirmOrderActivity.class);
		try {

			JSONArray jsonToBuy = new JSONArray();
			JSONObject mainProduct = new JSONObject();
			
			Log.e("JSONObject", "======jsonTotolObject==：  " + jsonTotolObject);
			
			mainProduct.put("img_url", jsonTotolObject.getString("Image_300_300"));
			mainProduct.put("type", "1");
			mainProduct.put("title", jsonTotolObject.getString("ProductName"));
			
			// With a SKU, the attribute fields and price come from it; without one, the ids are
			// "0", the titles are empty and the price comes from the product.
			if(jsonSkuObject != null){
				
				mainProduct.put("skuid", jsonSkuObject.get("Id"));
				
				mainProduct.put("unit_basetitle", jsonSkuObject.get("Unit_Basetitle"));
				mainProduct.put("color_basetitle", jsonSkuObject.get("Color_Basetitle"));
				mainProduct.put("color_id", jsonSkuObject.get("Color_Id"));
				mainProduct.put("unit_id", jsonSkuObject.get("Unit_Id"));
				mainProduct.put("package_id", jsonSkuObject.get("Package_Id"));
				mainProduct.put("package_basetitle", jsonSkuObject.get("Package_Basetitle"));
				
				
				mainProduct.put("color_title", jsonSkuObject.get("Color_Title"));
				mainProduct.put("unit_title", jsonSkuObject.get("Unit_Title"));
				mainProduct.put("package_title", jsonSkuObject.get("Package_Title"));
				
				mainProduct.put("currentPrice", jsonSkuObject.get("Price"));
				
			}else{
				mainProduct.put("skuid", "0");
				
				mainProduct.put("color_title", "");
				mainProduct.put("unit_title", "");
				mainProduct.put("package_title", "");
				
				mainProduct.put("unit_basetitle", "");
				mainProduct.put("color_basetitle", "");
				mainProduct.put("color_id", "0");
				mainProduct.put("unit_id", "0");
				mainProduct.put("package_id", "0");
				mainProduct.put("package_basetitle", "");
				
				// This SellPrice is not reduced by Rebates, unlike the price shown in the header.
				mainProduct.put("currentPrice", jsonTotolObject.getString("SellPrice"));
				
			}
			
			mainProduct.put("goodsid", jsonTotolObject.getString("Id"));
			mainProduct.put("parentid", "0");
			mainProduct.put("storeid", mStoreid);
			mainProduct.put("goodsnum", num);
			
			jsonToBuy.put(mainProduct);
			
			// getJSONArray throws if "Gifts" is absent, and the catch below then skips the
			// navigation.
			if(jsonTotolObject.getJSONArray("Gifts").length() != 0){
				putGiftProduct(jsonToBuy , num);
			}

			buyIntent.putExtra("data", jsonToBuy.toString());
			buyIntent.putExtra("VirtualType", mVirtualType);
			buyIntent.putExtra("isNeedVerifyCode", isNeedVerifyCode);
			buyIntent.putExtra("isBuy", true);
			buyIntent.putExtra("phonenum", mPhone);
			buyIntent.putExtra("ORDER_NO", no);
			
			mContext.startActivity(buyIntent);
			// Dismissing also runs onStop, which stops the countdown.
			dismiss();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 放置赠品信息
	private void putGiftProduct(JSONArray jsonToBuy, int num) {
		// Gifts get empty attribute ids (not "0" as in the no-SKU product), their own SellPrice
		// and Id, the product's Id as parentid and the same quantity. A JSONException stops adding
		// gifts but keeps the ones already put.
		JSONArray giftsArray;
		try {
			giftsArray = jsonTotolObject.getJSONArray("Gifts");
			for ( int i  = 0 ; i < giftsArray.length(); i ++ ) {
				JSONObject gift = new JSONObject();
				
				gift.put("img_url",  giftsArray.getJSONObject(i).getString("ImageUrl"));
				gift.put("type", "2");
				gift.put("title", giftsArray.getJSONObject(i).getString("ProductName"));
				
				gift.put("skuid", "0");
				
				gift.put("color_title", "");
				gift.put("unit_title", "");
				gift.put("package_title", "");
				
				gift.put("color_basetitle","");
				gift.put("unit_basetitle","");
				gift.put("package_basetitle","");
				
				gift.put("color_id","");
				gift.put("unit_id", "");
				gift.put("package_id","");
				
				gift.put("currentPrice",  giftsArray.getJSONObject(i).get("SellPrice"));
				gift.put("goodsid",  giftsArray.getJSONObject(i).get("Id"));
				gift.put("parentid",  jsonTotolObject.getString("Id"));

				gift.put("storeid", mStoreid);
				gift.put("goodsnum", num);
				
				jsonToBuy.put(gift);
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every message first closes the progress dialog. A reply that does not parse as JSON is
	 * reported as a network timeout, and both tasks are dropped.
	 */
	class ContractPhoneHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 0: // 网络超时
					// Stops the countdown and frees the button so the user can ask for a new code
					// right away.
					if (task != null) {
						mGetVerifyCode.setEnabled(true);
						mGetVerifyCode.setText("获取验证码");
						task.cancel();
					}
					if (sendSMSCodeContractTask != null) {
						sendSMSCodeContractTask.cancel(true);
						sendSMSCodeContractTask = null;
					}
					if (checkContractStatusTask != null) {
						checkContractStatusTask.cancel(true);
						checkContractStatusTask = null;
					}
					Toast.makeText(mContext,
							mContext.getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				case 236: // 发送验证码成功
					if (sendSMSCodeContractTask != null) {
						sendSMSCodeContractTask.cancel(true);
						sendSMSCodeContractTask = null;
					}
					JSONObject mSmsCodeJson = new JSONObject(msg.obj.toString());
					// validateTask needs this order number; until it arrives, confirm only asks
					// the user to get a code first.
					no = mSmsCodeJson.getString("Data");
					Toast.makeText(mContext, "发送验证码成功！", Toast.LENGTH_SHORT)
							.show();
					break;
				case 237: // 检测手机合约验证码
					if (checkContractStatusTask != null) {
						checkContractStatusTask.cancel(true);
						checkContractStatusTask = null;
					}
					// 解析JSONObject
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					Log.e("JSONObject", "======jsonObject==：  " + jsonObject);
					
					// Only "1000" moves on to the order; any other code shows the reply's Message
					// and leaves the dialog open for another try.
					if (jsonObject.getString("ResultCode").equals("1000")) {
						sendtoBuy();
					} else {
						Toast.makeText(mContext,
								jsonObject.getString("Message"),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			} catch (JSONException e) {

				e.printStackTrace();
				Toast.makeText(mContext,
						mContext.getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	}

	/**
	 * The hint is stored only when it is non-empty, so the empty hint set on focus never
	 * overwrites the saved one, and it comes back when focus is lost.
	 */
	class MyfocusChangedListener implements View.OnFocusChangeListener {
		private String hint;
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText et = (EditText) v;
			String temphint = (String) et.getHint();
			if (!temphint.equals("")) {
				hint = temphint;
			}
			if (!hasFocus) {
				((TextView) v).setHint(hint);
			} else {
				((TextView) v).setHint("");
			}
		}

	}

	/**
	 * Set in initView and used by the delayed scroll in onClick.
	 */
	private ScrollView mScrollView;

	/**
	 * Cancels and forgets both network tasks, so later taps can start new ones.
	 */
	public void stopAllTask() {
		if (checkContractStatusTask != null) {
			checkContractStatusTask.cancel(true);
			checkContractStatusTask = null;
		}
		if (sendSMSCodeContractTask != null) {
			sendSMSCodeContractTask.cancel(true);
			sendSMSCodeContractTask = null;
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so this array exists when initData
	 * writes to it even though it is declared last.
	 */
	private String[] titleStrings = new String[3];
	/**
	 * Empty until a send succeeds; passed to ConfirmOrderActivity as ORDER_NO.
	 */
	private String no = "";

}
