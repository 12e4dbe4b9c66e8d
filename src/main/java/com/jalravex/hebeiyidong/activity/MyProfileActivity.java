/*
 * Edits the signed-in user's profile through three independent forms: basic details saved from the
 * title bar, a new bound phone number confirmed by an SMS code, and a new email. Each form
 * validates its input, shows a progress dialog and starts its own task. All tasks answer to one
 * handler, which tells replies apart by msg.what and clears the matching task field. Cached JSON
 * in shared preferences fills the form at start and is overwritten from successful replies. A
 * one-minute Timer countdown gates repeat SMS requests, and onDestroy stops the timer and the
 * tasks.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.BindingEmailTask;
import com.jalravex.hebeiyidong.task.ChangePhoneNumTask;
import com.jalravex.hebeiyidong.task.ModifyProfileTask;
import com.jalravex.hebeiyidong.task.VerifyPhoneNumberTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.VpAux;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 个人信息：修改资料、修改绑定手机（短信验证码）、绑定邮箱。
 * 绑定手机修改成功后返回结果1，主界面回到登录页。
 */
public class MyProfileActivity extends FragmentActivity implements View.OnClickListener {
	/** 修改绑定手机成功，ActMain 收到后重新登录 */
	private static final int RESULT_PHONE_CHANGED = 1;
	/** 短信类型：修改绑定手机 */
	private static final String SMS_TYPE_CHANGE_PHONE = "3";

	private Context mContext = null;
	private SharedPreferencesHelper sharedPreferencesHelper = null;

	private TextView tv_phone_number;
	private TextView tv_email;
	private EditText et_nickname;
	private RadioGroup rg_gender;
	private EditText et_birthday;
	private EditText et_income_range;
	private EditText et_passport;

	private LinearLayout view_modify_phone;
	private EditText edit_phone;
	private EditText et_verifycode;
	private Button btn_get_verifycode;

	private LinearLayout view_modify_email;
	private EditText et_email;
	private EditText et_email_confirm;

	/**
	 * The submitted value is kept from the request so the handler can store or show it once the
	 * server accepts it. The reply itself is not read for this value.
	 */
	private String newPhone = null;
	private String newEmail = null;
	private Timer time = null;
	/**
	 * Seconds left on the SMS countdown. The Timer's thread decrements it and viewhandler shows
	 * it.
	 */
	private int timenum = 60;

	/**
	 * Each task field is non-null while a request of that kind is in flight. The on* methods start
	 * a new request only when the field is null, and the handler or stopAllTask sets it back to
	 * null.
	 */
	private ModifyProfileTask modifyProfileTask = null;
	private VerifyPhoneNumberTask verifyPhoneNumberTask = null;
	private ChangePhoneNumTask changePhoneNumTask = null;
	private BindingEmailTask bindingEmailTask = null;

	/**
	 * Created while the activity is constructed on the main thread, so replies are handled there.
	 * Every task reply arrives here, so the progress dialog is dismissed first whatever the
	 * outcome.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				// A message with no obj leaves jsonObject null. The reply cases then throw on it,
				// and the catch below treats that like a timeout.
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				// Codes 0 and 98 both show the timeout toast and cancel every running task. Code
				// 155 cancels them without a toast.
				case 0:
				case 98:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 155:
					stopAllTask();
					break;
				case 96: // 修改资料
					modifyProfileTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					// 1000 is the success code in every reply handled here. Only on success is the
					// returned Data cached as the new profile, while the server's Message is shown
					// either way.
					if (jsonObject.getInt("ResultCode") == 1000) {
						sharedPreferencesHelper.putStringValue("profile", jsonObject.getJSONObject("Data").toString());
					}
					break;
				case 5: // 发送短信验证码
					verifyPhoneNumberTask = null;
					// On success the countdown starts and no toast appears. On failure the button
					// stays enabled so the user can retry.
					if (jsonObject.getInt("ResultCode") == 1000) {
						startTimer();
					} else {
						Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					}
					break;
				case 97: // 修改绑定手机
					changePhoneNumTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					if (jsonObject.getInt("ResultCode") == 1000) {
						// 新手机号即登录账号
						sharedPreferencesHelper.putStringValue(" username", newPhone);
						setResult(RESULT_PHONE_CHANGED);
						finish();
					}
					break;
				case 99: // 绑定邮箱
					bindingEmailTask = null;
					if (jsonObject.getInt("ResultCode") == 1000) {
						Toast.makeText(mContext, getString(R.string.modify_phone_email_save_success), Toast.LENGTH_SHORT).show();
						tv_email.setText(newEmail);
						sharedPreferencesHelper.putStringValue("profile", jsonObject.getJSONObject("Data").toString());
						// The email form is hidden only on success, so after a failure the user
						// can correct the address and resubmit.
						view_modify_email.setVisibility(View.GONE);
					} else {
						Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					}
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

	/** 倒计时显示 */
	private Handler viewhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Receives one message per Timer tick. When timenum reaches 0 it stops the timer and
			// re-enables the button with the resend label.
			if (timenum > 0) {
				btn_get_verifycode.setText(timenum + getString(R.string.layout_viewregsms_second));
			} else {
				stopTimer();
				btn_get_verifycode.setEnabled(true);
				btn_get_verifycode.setText(R.string.modify_phone_email_resend);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);
		mContext = this;
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.my_profile_title);
		FontManager.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		LinearLayout ll_right_title = (LinearLayout) findViewById(R.id.ll_right_title);
		ll_right_title.setVisibility(View.VISIBLE);
		TextView tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		tv_right_title.setText(R.string.common_save_info);
		tv_right_title.setOnClickListener(this);
	}

	private void initView() {
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		tv_email = (TextView) findViewById(R.id.tv_email);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
		et_birthday = (EditText) findViewById(R.id.et_birthday);
		et_income_range = (EditText) findViewById(R.id.et_income_range);
		et_passport = (EditText) findViewById(R.id.et_passport);

		view_modify_phone = (LinearLayout) findViewById(R.id.view_modify_phone);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		et_verifycode = (EditText) findViewById(R.id.et_verifycode);
		btn_get_verifycode = (Button) findViewById(R.id.btn_get_verifycode);
		btn_get_verifycode.setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);

		view_modify_email = (LinearLayout) findViewById(R.id.view_modify_email);
		et_email = (EditText) findViewById(R.id.et_email);
		et_email_confirm = (EditText) findViewById(R.id.et_email_confirm);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		findViewById(R.id.tv_modify_phone).setOnClickListener(this);
		findViewById(R.id.tv_modify_email).setOnClickListener(this);

		// 绑定手机即登录账号
		tv_phone_number.setText(sharedPreferencesHelper.getStringValue(" username"));
		showProfile();
		FontManager.changeFonts((ScrollView) findViewById(R.id.myscroll), this, "fonts/xiyuan.ttf");
	}

	/** 显示服务器最近一次回复的资料（登录、修改资料、绑定邮箱的回复 Data，存在 "profile"），保存时只改用户改过的 */
	private void showProfile() {
		try {
			// A missing or invalid "profile" value throws and leaves the fields as laid out.
			JSONObject profile = new JSONObject(sharedPreferencesHelper.getStringValue("profile"));
			et_nickname.setText(profile.optString("nickname"));
			et_birthday.setText(profile.optString("birthday"));
			et_income_range.setText(profile.optString("incomeRange"));
			et_passport.setText(profile.optString("passport"));
			tv_email.setText(profile.optString("email"));
			// Gender is stored as "1" for male and "2" for female. Any other value checks no
			// button here.
			if ("1".equals(profile.optString("gender"))) {
				rg_gender.check(R.id.rb_male);
			} else if ("2".equals(profile.optString("gender"))) {
				rg_gender.check(R.id.rb_female);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_right_title:
			onModifyProfile();
			break;
		case R.id.tv_modify_phone:
			// Each tap toggles the phone form between shown and hidden. The email form below
			// toggles the same way.
			view_modify_phone.setVisibility(view_modify_phone.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.tv_modify_email:
			view_modify_email.setVisibility(view_modify_email.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_get_verifycode:
			onGetVerifyCode();
			break;
		case R.id.btn_confirm:
			onChangePhone();
			break;
		case R.id.btn_ok:
			onBindEmail();
			break;
		default:
			break;
		}
	}

	/** 修改个人资料 */
	private void onModifyProfile() {
		String nickname = et_nickname.getText().toString().trim();
		String birthday = et_birthday.getText().toString().trim();
		String incomeRange = et_income_range.getText().toString().trim();
		String passport = et_passport.getText().toString().trim();
		String gender = "";
		// An unchecked radio group leaves gender as "", so not choosing a gender is not an error.
		int checked = rg_gender.getCheckedRadioButtonId();
		if (checked == R.id.rb_male) {
			gender = "1";
		} else if (checked == R.id.rb_female) {
			gender = "2";
		}
		// The request is refused only when every field is empty. Any single filled field is enough
		// to send it.
		if (nickname.length() == 0 && birthday.length() == 0 && incomeRange.length() == 0
				&& passport.length() == 0 && gender.length() == 0) {
			Toast.makeText(mContext, getString(R.string.my_profile_input_mes), Toast.LENGTH_SHORT).show();
			return;
		}
		// A birthday, when given, must have the exact shape of four, two and two digits joined by
		// dashes. "1990-05-01" passes and "1990-5-1" fails. Only the shape is checked, not whether
		// the date exists.
		if (birthday.length() > 0 && !Pattern.matches("^\\d{4}-\\d{2}-\\d{2}$", birthday)) {
			Toast.makeText(mContext, getString(R.string.my_profile_birhtday_right), Toast.LENGTH_SHORT).show();
			return;
		}
		// A second tap while a save is pending does nothing.
		if (modifyProfileTask == null) {
			ProgressDialogOperate.showProgressDialog(mContext, handler);
			// passport, gender, birthday, incomeRange, nickname
			String[] params = { passport, gender, birthday, incomeRange, nickname };
			modifyProfileTask = new ModifyProfileTask(mContext, handler);
			modifyProfileTask.execute(params);
		}
	}

	/** 给新手机号发送短信验证码 */
	private void onGetVerifyCode() {
		String phone = edit_phone.getText().toString().trim();
		if (!RegActivity.isPhoneNumberValid(phone)) {
			Toast.makeText(mContext, getString(R.string.modify_phone_email_input_right_phone), Toast.LENGTH_SHORT).show();
			return;
		}
		// Repeat taps during a pending SMS request are ignored. Once the countdown starts, the
		// button is also disabled.
		if (verifyPhoneNumberTask == null) {
			ProgressDialogOperate.showProgressDialog(mContext, handler);
			// smstype, phonenumber
			String[] params = { SMS_TYPE_CHANGE_PHONE, phone };
			verifyPhoneNumberTask = new VerifyPhoneNumberTask(mContext, handler);
			verifyPhoneNumberTask.execute(params);
		}
	}

	/** 修改绑定手机 */
	private void onChangePhone() {
		String phone = edit_phone.getText().toString().trim();
		String code = et_verifycode.getText().toString().trim();
		if (!RegActivity.isPhoneNumberValid(phone)) {
			Toast.makeText(mContext, getString(R.string.modify_phone_email_input_right_phone), Toast.LENGTH_SHORT).show();
			return;
		}
		if (code.length() == 0) {
			Toast.makeText(mContext, getString(R.string.edit_fragment_sms_vcode_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		if (changePhoneNumTask == null) {
			// Remembered before the request, so the success branch stores the number that was
			// actually submitted even if the field is edited meanwhile.
			newPhone = phone;
			ProgressDialogOperate.showProgressDialog(mContext, handler);
			// newPhoneNumber, verifyCode
			String[] params = { phone, code };
			changePhoneNumTask = new ChangePhoneNumTask(mContext, handler);
			changePhoneNumTask.execute(params);
		}
	}

	/** 绑定邮箱 */
	private void onBindEmail() {
		String email = et_email.getText().toString().trim();
		String confirm = et_email_confirm.getText().toString().trim();
		if (email.length() == 0) {
			Toast.makeText(mContext, getString(R.string.modify_phone_email_input_email), Toast.LENGTH_SHORT).show();
			return;
		}
		// Requires a local part, an @ and a domain with at least one dot. A domain without a dot
		// is rejected.
		if (!Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email)) {
			Toast.makeText(mContext, getString(R.string.modify_phone_email_input_email_error), Toast.LENGTH_SHORT).show();
			return;
		}
		// Both values are compared after trimming, so surrounding spaces don't cause a mismatch.
		if (!email.equals(confirm)) {
			Toast.makeText(mContext, getString(R.string.modify_phone_email_input_email_wrong), Toast.LENGTH_SHORT).show();
			return;
		}
		if (bindingEmailTask == null) {
			newEmail = email;
			ProgressDialogOperate.showProgressDialog(mContext, handler);
			bindingEmailTask = new BindingEmailTask(mContext, handler);
			bindingEmailTask.execute(new String[] { email });
		}
	}

	private void startTimer() {
		// Cancelling any earlier timer first keeps two countdowns from decrementing timenum at the
		// same time.
		stopTimer();
		timenum = 60;
		btn_get_verifycode.setEnabled(false);
		time = new Timer();
		// TimerTask.run executes on the Timer's own thread, so the button is updated through
		// viewhandler rather than directly.
		TimerTask task = new TimerTask() {
			public void run() {
				timenum--;
				viewhandler.sendEmptyMessage(0);
			}
		};
		// The first tick fires at delay 0 and then one fires every second. timenum goes from 60 to
		// 59 at once, so the button first shows 59 and reaches 0 at about 59 seconds, when
		// viewhandler stops the timer.
		time.schedule(task, 0, 1000);
	}

	private void stopTimer() {
		if (time != null) {
			// Timer.cancel drops the remaining ticks. Nulling the field makes repeated calls do
			// nothing.
			time.cancel();
			time = null;
		}
	}

	/**
	 * cancel(true) may interrupt a running task. Each field is cleared so the matching on* method
	 * can start a new request later.
	 */
	private void stopAllTask() {
		if (modifyProfileTask != null) {
			modifyProfileTask.cancel(true);
			modifyProfileTask = null;
		}
		if (verifyPhoneNumberTask != null) {
			verifyPhoneNumberTask.cancel(true);
			verifyPhoneNumberTask = null;
		}
		if (changePhoneNumTask != null) {
			changePhoneNumTask.cancel(true);
			changePhoneNumTask = null;
		}
		if (bindingEmailTask != null) {
			bindingEmailTask.cancel(true);
			bindingEmailTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops scheduling ticks and cancels pending requests before the activity goes away.
		stopTimer();
		stopAllTask();
		VpAux.destroyView(this);
		super.onDestroy();
	}
}
