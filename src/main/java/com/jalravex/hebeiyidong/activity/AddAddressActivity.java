/*
 * Collects a consignee's name, phone, province/city/county, street address and zip code, and
 * submits them through EditBookTask. onCreate wires the views, then copies the Intent extras into
 * fields and widgets. The area only changes through the area dialog, which updates the names and
 * drops codes that no longer match. saveAddress validates the form, builds a fixed-order parameter
 * array and starts the task. The Handler then closes the progress dialog and either finishes with
 * RESULT_OK or shows an error; editBookTask stays non-null until that reply or a cancel, so only
 * one save runs at a time.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.EditBookTask;
import com.jalravex.hebeiyidong.util.ChoiseAreaDialog;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;

import org.json.JSONObject;

/**
 * 新增/编辑收货地址。consignee_id 为空是新增，否则是编辑，都走 EditBookTask。
 * 保存成功返回 RESULT_OK；从确认订单页（page_from = "CommitOrder"）来时，
 * 把服务器的整个返回放在 "address" 里带回去（其 Data 是保存后的地址）。
 */
public class AddAddressActivity extends FragmentActivity implements View.OnClickListener {

	private Context mContext = null;

	private LinearLayout ll_back = null;
	private TextView tv_top_title = null;

	private EditText et_name = null;
	private EditText et_phone = null;
	private TextView tv_area = null;
	private EditText et_address = null;
	private EditText et_zip = null;
	private CheckBox cb_default = null;
	private TextView tv_save = null;

	/**
	 * Non-null while a save request is in flight; saveAddress ignores taps until the Handler or
	 * stopAllTask sets it back to null.
	 */
	private EditBookTask editBookTask = null;

	// 页面来源
	private String page_from = "";
	private String consignee_id = "";
	private String pay_username = "";
	private String pay_usertel = "";
	// 省市县名字和code码
	private String provice = "";
	private String provicecode = "";
	private String city = "";
	private String citycode = "";
	private String deliveryArea = "";
	private String deliveryAreacode = "";
	/**
	 * Only picks the success or failure toast text; it is sent nowhere, so add versus edit on the
	 * server side rests on the parameters alone.
	 */
	private boolean isEdit = false;
	/**
	 * 1 when the address is the default, 0 otherwise; starts from the extra and is overwritten
	 * from the checkbox on every save.
	 */
	private int isdefult = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		mContext = this;
		initView();
		initValue();
	}

	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.consignee_info));
		FontManager.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");

		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_area.setOnClickListener(this);
		et_address = (EditText) findViewById(R.id.et_address);
		et_zip = (EditText) findViewById(R.id.et_zip);
		cb_default = (CheckBox) findViewById(R.id.cb_default);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);

		FontManager.setFont(et_name, this, "fonts/xiyuan.ttf");
		FontManager.setFont(et_phone, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_area, this, "fonts/xiyuan.ttf");
		FontManager.setFont(et_address, this, "fonts/xiyuan.ttf");
		FontManager.setFont(et_zip, this, "fonts/xiyuan.ttf");
		FontManager.setFont(cb_default, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_save, this, "fonts/zhunyuan.ttf");
	}

	/** 带进来的地址信息填到界面上 */
	private void initValue() {
		Intent intent = getIntent();
		page_from = getExtra(intent, "page_from");
		consignee_id = getExtra(intent, "consignee_id");
		pay_username = getExtra(intent, "pay_username");
		pay_usertel = getExtra(intent, "pay_usertel");
		provice = getExtra(intent, "provice");
		provicecode = getExtra(intent, "provicecode");
		city = getExtra(intent, "city");
		citycode = getExtra(intent, "citycode");
		deliveryArea = getExtra(intent, "deliveryArea");
		deliveryAreacode = getExtra(intent, "deliveryAreacode");
		// isEdit and isdefult fall back to false and 0 when the caller omits them.
		isEdit = intent.getBooleanExtra("isEdit", false);
		isdefult = intent.getIntExtra("isdefult", 0);

		et_name.setText(getExtra(intent, "receiveUserName"));
		et_phone.setText(getExtra(intent, "receiveUserTel"));
		et_address.setText(getExtra(intent, "deliveryAddress"));
		et_zip.setText(getExtra(intent, "deliveryZip"));
		showArea();
		// The box is ticked only when isdefult is exactly 1; any other value leaves it unticked.
		cb_default.setChecked(isdefult == 1);
	}

	/**
	 * Maps an absent string extra to "", so fields such as provice or consignee_id can be compared
	 * and sent without null checks.
	 */
	private String getExtra(Intent intent, String key) {
		String value = intent.getStringExtra(key);
		return value == null ? "" : value;
	}

	/**
	 * Joins the three names with single spaces, e.g. "P", "C", "D" gives "P C D". The text is
	 * blank only when all three are empty; a partly known area still shows, with its gaps as extra
	 * spaces.
	 */
	private void showArea() {
		if (TextUtils.isEmpty(provice) && TextUtils.isEmpty(city) && TextUtils.isEmpty(deliveryArea)) {
			tv_area.setText("");
		} else {
			tv_area.setText(provice + " " + city + " " + deliveryArea);
		}
	}

	/** 选择省市县 */
	private void showAreaDialog() {
		// Opens on the current names, so an edit starts from the saved area.
		final ChoiseAreaDialog mDialog = new ChoiseAreaDialog(mContext, provice, city, deliveryArea, true);
		mDialog.setCancelBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		mDialog.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK is refused with a toast until isFullArea reports a complete choice, so the
				// dialog never leaves the fields half-filled.
				if (!mDialog.isFullArea()) {
					Toast.makeText(mContext, getString(R.string.choise_full_area), Toast.LENGTH_LONG).show();
				} else {
					// 选择框只给名字：名字变了，原来的code码就不再对应，清空
					if (!mDialog.getProvince().equals(provice)) {
						provicecode = "";
					}
					if (!mDialog.getCity().equals(city)) {
						citycode = "";
					}
					// Each level is compared on its own. Changing only the county from D1 to D2
					// clears deliveryAreacode but keeps provicecode and citycode.
					if (!mDialog.getCounty().equals(deliveryArea)) {
						deliveryAreacode = "";
					}
					// The names are assigned only after the comparisons above, because those
					// compare against the old values.
					provice = mDialog.getProvince();
					city = mDialog.getCity();
					deliveryArea = mDialog.getCounty();
					showArea();
					mDialog.cancel();
				}
			}
		});
		mDialog.show();
	}

	/** 检查输入并保存 */
	private void saveAddress() {
		// Inputs are trimmed, so whitespace-only text counts as empty. Checks run in form order
		// and stop at the first failure, so one toast shows per tap.
		String name = et_name.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		String zip = et_zip.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(mContext, getString(R.string.consignee_name_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(mContext, getString(R.string.consignee_phone_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(provice) || TextUtils.isEmpty(city) || TextUtils.isEmpty(deliveryArea)) {
			Toast.makeText(mContext, getString(R.string.choise_address_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(address)) {
			Toast.makeText(mContext, getString(R.string.consignee_address_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(zip)) {
			Toast.makeText(mContext, getString(R.string.consignee_zip_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		isdefult = cb_default.isChecked() ? 1 : 0;
		// A second tap while a save runs does nothing. The progress dialog shown here is closed by
		// the Handler on any reply.
		if (editBookTask == null) {
			ProgressDialogOperate.showProgressDialog(mContext, handler);
			editBookTask = new EditBookTask(mContext, handler);
			// Fixed order expected by EditBookTask: id, payer name and phone, default flag,
			// receiver name and phone, each area name followed by its code, then address and zip.
			String[] params = { consignee_id, pay_username, pay_usertel, String.valueOf(isdefult), name, phone,
					provice, provicecode, city, citycode, deliveryArea, deliveryAreacode, address, zip };
			editBookTask.execute(params);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed first for every message, including codes the switch ignores.
			ProgressDialogOperate.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 192: {// 保存成功
					editBookTask = null;
					Toast.makeText(mContext, getString(isEdit ? R.string.book_edit_success : R.string.book_add_succuss),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// The reply is passed back as its raw string, and only to the
					// order-confirmation caller; other callers get RESULT_OK with an empty Intent.
					if ("CommitOrder".equals(page_from)) {
						intent.putExtra("address", msg.obj.toString());
					}
					setResult(RESULT_OK, intent);
					finish();
					break;
				}
				case 193: {// 保存失败
					editBookTask = null;
					// A missing or empty "Message" falls back to the add or edit failure string. A
					// reply that is not JSON lands in the catch block, which shows the timeout
					// toast instead.
					String message = new JSONObject(msg.obj.toString()).optString("Message");
					if (TextUtils.isEmpty(message)) {
						message = getString(isEdit ? R.string.book_edit_fail : R.string.book_add_fail);
					}
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					break;
				}
				// Both cancel paths clear editBookTask through stopAllTask, so the next save tap
				// can start a new request.
				case 155:// 请求取消
					stopAllTask();
					break;
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	/**
	 * Nulling the field after cancelling lets later taps start a new save.
	 */
	private void stopAllTask() {
		if (editBookTask != null) {
			editBookTask.cancel(true);
			editBookTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_area:
			showAreaDialog();
			break;
		case R.id.tv_save:
			saveAddress();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending save so it does not keep running after the screen is destroyed.
		stopAllTask();
		super.onDestroy();
	}
}
