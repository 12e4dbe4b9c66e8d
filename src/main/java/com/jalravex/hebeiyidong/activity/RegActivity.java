/*
 * Runs a multi-step account screen in one layout for three flows: new registration (phone number,
 * SMS code, password, optional store, then login), password reset from a code typed into the phone
 * field, and password change. Each step checks its input, shows a progress dialog and starts a
 * task that reports back through handler, whose message codes pick the next panel via setNowView
 * or leave the activity. The flags isforgetPwd and isChgPwd, set from the launching intent or by
 * the flow itself, decide which branch onClick and setNowView take, while phonenum, vcode,
 * username and password carry values between steps. A Timer posts one tick per second to
 * viewhandler, which runs the 60-second resend countdown on the main thread. onDestroy clears view
 * drawables and cancels the tasks listed in stopAllTask.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.ChangePwdTask;
import com.jalravex.hebeiyidong.task.CreateStoreTask;
import com.jalravex.hebeiyidong.task.FindPhoneByCodeTask;
import com.jalravex.hebeiyidong.task.ForgetPwdTask;
import com.jalravex.hebeiyidong.task.GetStoreTask;
import com.jalravex.hebeiyidong.task.LoginAsyncTask;
import com.jalravex.hebeiyidong.task.ResetPwdTask;
import com.jalravex.hebeiyidong.task.VerifyPasswordTask;
import com.jalravex.hebeiyidong.task.VerifyPhoneNumberTask;
import com.jalravex.hebeiyidong.task.VerifySignCodeTask;
import com.jalravex.hebeiyidong.util.CommonTipDialog;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.FileUtils;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.Log;
import com.jalravex.hebeiyidong.util.LoginLogoutAction;
import com.jalravex.hebeiyidong.util.PictureUtil;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册用例
 * 
 * 
 * 1.访问协议书 2.输入手机号。界面进度条 3.收到手机验证码。包含返回重发
 * 
 */
@SuppressLint("HandlerLeak")
public class RegActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "RegActivity";

	private LinearLayout btn_get_verifycode;// 获取验证码按钮********
	private Button btn_reg_next;// 注册界面下一步按钮********
	private TextView tv_sms_time_warning,// 未收到验证码投诉********
			tv_sms_time_warning1, tv_sms_phone,// "我们已将验证码发送至"提示框
			tv_goods_info_web, tv_reg_info_web;
	private LinearLayout ll_reg_phone, ll_reg_addshop, ll_reg_set_pass;
	private EditText et_reg_sms,// 注册界面输入验证码文本框********
			edit_phone;// 手机号输入文本框********
	private EditText et_person_name_old;// 原密码修改界面********
	private EditText et_store_name;// 新建店铺界面********
	private CheckBox cb_reg_phone, // 我已阅读并同意《xxx服务协议》********
			cb_show_phone;// 显示手机号********
	private EditText et_set_pwd;// 新建密码输入框界面********
	private EditText et_set_repeatpassword;// 重复密码输入框********
	private Button btn_reg_pw_next;// 注册界面第二步、修改密码、找回密码界面提交数据按钮********
	private EditText et_wechat_id;// 微信号输入框界面********
	private ImageButton btn_add_store_create_ic;// 店铺头像按钮********
	private Button btn_reg_shop_next;// 新建店铺完成按钮********
	private Button btn_reg_shop_skip;// 略过新建店铺按钮********
	private LinearLayout ll_add_store_create_ic;
	private TextView tv_fragment_password;
	private TextView tv_des1, tv_des2, tv_set_img;
	/**
	 * Panel ids are read from the TAG intent extra and passed to setNowView; only 0, 1, 5 and 6
	 * have a case there, so 2 only hides the store and password panels.
	 */
	private static final int TAG_REG_PHONE = 0;// 注册手机输入界面
	private static final int TAG_REG_ADDSHOP = 1;// 注册添加店铺界面
	private static final int TAG_REG_ADDSHOP_SECCESS = 2;// 添加店铺成功
	private static final int TAG_REG_SET_PASS = 5;// 注册设置密码界面
	private static final int TAG_REG_SMS = 6;// 注册短信界面
	/**
	 * Values compared against the Status field of message 3; any other status leaves GetStoreTask
	 * unstarted.
	 */
	private static final int TAG_USER_STATE_VALID = 1;// 有效店铺
	private static final int TAG_USER_STATE_INVALID = 2;// 无效店铺

	/**
	 * First parameter of the SMS tasks: "1" is sent by runVerifyPhoneNumberTask for registration
	 * and "2" by runForgetPwdTask for a reset.
	 */
	private static final String SMSTYPE_REGISTE = "1";
	private static final String SMSTYPE_FORGETPWD = "2";

	// 短信有效(秒)
	private static final int VERIFYCODE_VILID_TIME = 60;

	/**
	 * Seconds left in the resend countdown; zero means no countdown is running, which setNowView
	 * checks before starting one and stopTimer restores.
	 */
	private int timenum = 0;// 倒计时剩余数
	private Timer time;// 倒计时定时器

	/**
	 * isforgetPwd sends the get-code tap to the code lookup and the password submit to resetPwd;
	 * isChgPwd sends the submit to changePwd and changes titles, toasts and back navigation, and
	 * onClick tests it before isforgetPwd.
	 */
	boolean isPhoneRegist, isforgetPwd = false, isChgPwd = false;
	/**
	 * SMS code as typed when btn_reg_next was pressed; it is stored before its length is checked
	 * and is later sent by runVerifyPasswordTask and resetPwd.
	 */
	String vcode;
	/**
	 * Credentials of the account being created or changed; they are persisted under the keys "
	 * username" and " password" (with a leading space), which createStoreInfo reads back with the
	 * same spelling when these fields are empty.
	 */
	private String password, username;

	/**
	 * Set from message 3: its Status field when present, invalid when the result is false.
	 */
	int userState = TAG_USER_STATE_VALID;// 当前用户状态默认有效
	/**
	 * Target phone number, typed in setPhone or returned as Data in handleFindPhoneByCode; it is
	 * sent by the SMS, code check, password-set and reset tasks and shown on the SMS panel.
	 */
	private String phonenum = null;
	private TextView tvTopTitle = null;
	private LinearLayout llBack = null;
	/**
	 * Each task field is non-null only while its request is pending: the run methods start a task
	 * only when the field is null, and handler or stopAllTask clears it, so repeated taps do not
	 * launch duplicates.
	 */
	private ResetPwdTask resetPwdTask = null;
	private ChangePwdTask changePwdTask = null;
	private ForgetPwdTask forgetPwdTask = null;// 获取验证码
	private VerifyPhoneNumberTask verifyPhoneNumberTask = null;
	private VerifySignCodeTask verifySignCodeTask = null;// 验证验证码
	private VerifyPasswordTask verifyPasswordTask = null;
	private CreateStoreTask createStoreTask = null;
	private LinearLayout Top = null;
	private Context mContext = null;
	private LoginAsyncTask loginAsyncTask = null;
	/**
	 * Cleared only when message 239 arrives.
	 */
	private FindPhoneByCodeTask mFindPhoneByCodeTask;
	

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_reg);
		mContext = this;
		// initTopBar must run first, because initValue calls setNowView, which writes tvTopTitle.
		initTopBar();
		initview();
		initValue();
	}

	private void initTopBar() {
		Top = (LinearLayout) findViewById(R.id.view_top);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.tv_reg);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		// Back is shown in every mode and is routed through onClick to onBackPressed.
		llBack.setVisibility(View.VISIBLE);
		llBack.setOnClickListener(this);
	}

	private void initview() {
		ll_reg_phone = (LinearLayout) findViewById(R.id.ll_reg_phone);
		ll_reg_addshop = (LinearLayout) findViewById(R.id.ll_reg_addshop);
		ll_reg_set_pass = (LinearLayout) findViewById(R.id.ll_reg_set_pass);
		ll_add_store_create_ic = (LinearLayout) findViewById(R.id.ll_add_store_create_ic);
		tv_goods_info_web = (TextView) findViewById(R.id.tv_goods_info_web);
		tv_reg_info_web = (TextView) findViewById(R.id.tv_reg_info_web);
		et_reg_sms = (EditText) findViewById(R.id.et_reg_sms);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		cb_reg_phone = (CheckBox) findViewById(R.id.cb_reg_phone);
		cb_show_phone = (CheckBox) findViewById(R.id.cb_show_phone);
		btn_get_verifycode = (LinearLayout) findViewById(R.id.btn_get_verifycode);
		btn_reg_next = (Button) findViewById(R.id.btn_reg_next);
		tv_sms_time_warning = (TextView) findViewById(R.id.tv_sms_time_warning);
		tv_sms_time_warning1 = (TextView) findViewById(R.id.tv_sms_time_warning1);
		tv_sms_phone = (TextView) findViewById(R.id.tv_sms_phone);
		// Hidden by initValue in forget-password mode.
		ll_reg_protocol = (LinearLayout) findViewById(R.id.ll_reg_protocol);

		tv_goods_info_web.setOnClickListener(this);
		tv_reg_info_web.setOnClickListener(this);
		tv_sms_time_warning.setOnClickListener(this);
		btn_get_verifycode.setOnClickListener(this);
		btn_reg_next.setOnClickListener(this);

		et_set_pwd = (EditText) findViewById(R.id.et_set_pwd);
		et_set_repeatpassword = (EditText) findViewById(R.id.et_set_repeatpassword);

		btn_reg_pw_next = (Button) findViewById(R.id.btn_reg_pw_next);
		btn_reg_pw_next.setOnClickListener(this);

		et_store_name = (EditText) findViewById(R.id.et_store_name);
		et_wechat_id = (EditText) findViewById(R.id.et_wechat_id);

		btn_add_store_create_ic = (ImageButton) findViewById(R.id.btn_add_store_create_ic);
		btn_add_store_create_ic.setOnClickListener(this);

		btn_reg_shop_next = (Button) findViewById(R.id.btn_reg_shop_next);
		btn_reg_shop_next.setOnClickListener(this);
		btn_reg_shop_skip = (Button) findViewById(R.id.btn_reg_shop_skip);
		btn_reg_shop_skip.setOnClickListener(this);
		et_person_name_old = (EditText) findViewById(R.id.et_person_name_old);

		tv_fragment_password = (TextView) findViewById(R.id.tv_fragment_password);
		tv_des1 = (TextView) findViewById(R.id.tv_des1);
		tv_des2 = (TextView) findViewById(R.id.tv_des2);
		tv_set_img = (TextView) findViewById(R.id.tv_set_img);
		// The three password fields pass their text through FileUtils.stringFilter as the user
		// types; see the watchers at the end of the class.
		et_person_name_old.addTextChangedListener(mynameOldTextWatcher);
		et_set_pwd.addTextChangedListener(mysetPwdTextWatcher);
		et_set_repeatpassword.addTextChangedListener(mysetRepeatpasswordTextWatcher);

		// Applies asset fonts to each view by path.
		FontManager.setFont(edit_phone,mContext,"fonts/xiyuan.ttf");
		FontManager.setFont(et_reg_sms,mContext,"fonts/xiyuan.ttf");
		FontManager.setFont(tv_sms_time_warning,mContext,"fonts/zhunyuan.ttf");
		FontManager.setFont(tv_sms_time_warning1,mContext,"fonts/zhunyuan.ttf");
		FontManager.setFont(tv_sms_phone,mContext,"fonts/xiyuan.ttf");
		FontManager.setFont(et_set_pwd,mContext,"fonts/xiyuan.ttf");
		FontManager.setFont(et_set_repeatpassword,mContext,"fonts/xiyuan.ttf");
		FontManager.setFont(btn_reg_pw_next,mContext,"fonts/zhunyuan.ttf");
		FontManager.setFont(et_store_name,mContext,"fonts/xiyuan.ttf");
		FontManager.setFont(et_wechat_id,mContext,"fonts/xiyuan.ttf");
		FontManager.setFont(btn_add_store_create_ic,mContext,"fonts/zhunyuan.ttf");
		FontManager.setFont(btn_reg_shop_skip,mContext,"fonts/zhunyuan.ttf");
		FontManager.setFont(et_person_name_old,mContext,"fonts/xiyuan.ttf");
		FontManager.setFont(tv_fragment_password,mContext,"fonts/xiyuan.ttf");
		FontManager.setFont(tv_goods_info_web,mContext,"fonts/xiyuan.ttf");
		FontManager.setFont(tv_reg_info_web,mContext,"fonts/xiyuan.ttf");
		FontManager.setFont(tv_des1,mContext,"fonts/xiyuan.ttf");
		FontManager.setFont(tv_des2,mContext,"fonts/xiyuan.ttf");
		FontManager.setFont(tv_set_img,mContext,"fonts/xiyuan.ttf");
		FontManager.setFont(tv_set_img,mContext,"fonts/xiyuan.ttf");
	}

	/**
	 * Shows the panel for nowView and adjusts the title, hints and buttons. It first hides the
	 * store and password panels so only the chosen one remains visible; for a value without a
	 * case, such as TAG_REG_ADDSHOP_SECCESS, only that hiding happens.
	 */
	public void setNowView(int nowView) {
		ll_reg_addshop.setVisibility(View.GONE);
		ll_reg_set_pass.setVisibility(View.GONE);
		switch (nowView) {
		case TAG_REG_PHONE:// 设置注册界面布局
			ll_reg_phone.setVisibility(View.VISIBLE);
			tvTopTitle.setText(R.string.tv_reg);
			break;
		case TAG_REG_SMS://
			// The SMS step reuses the phone panel; the get-code button is greyed and made
			// unclickable, which also blocks onClick's resend branch until the countdown ends.
			ll_reg_phone.setVisibility(View.VISIBLE);
			et_reg_sms.requestFocus();
			tv_sms_phone.setText(phonenum);
			btn_reg_next.setClickable(true);
			tv_sms_time_warning1.setVisibility(View.VISIBLE);
			tv_sms_time_warning1.setText(String.valueOf(VERIFYCODE_VILID_TIME));
			tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
			btn_get_verifycode.setBackgroundResource(R.drawable.btn_default_pressed);
			btn_get_verifycode.setClickable(false);
			Log.i(TAG, "timenum=" + timenum);
			// Starts the countdown only if none is running, so re-entering this view does not
			// restart a running count; the next tick replaces the 60 shown above.
			if (timenum == 0) {
				timenum = VERIFYCODE_VILID_TIME;
				startTimer();
			}
			break;
		case TAG_REG_SET_PASS:
			ll_reg_phone.setVisibility(View.GONE);
			ll_reg_set_pass.setVisibility(View.VISIBLE);
			// Change-password mode also shows the old-password field and relabels the submit
			// button; reset mode changes only the title and hints.
			if (isChgPwd) {
				tvTopTitle.setText(R.string.set_menu_pwdmodify);
				et_person_name_old.setVisibility(View.VISIBLE);
				et_set_pwd.setHint(R.string.hint_change_pwd_new);
				et_set_repeatpassword.setHint(R.string.hint_change_pwd_new_retype);
				btn_reg_pw_next.setText(R.string.common_finish);
				tv_fragment_password.setVisibility(View.GONE);
			} else if (isforgetPwd) {
				tvTopTitle.setText(R.string.tv_resetPwd);
				et_set_pwd.setHint(R.string.hint_change_pwd_new);
				et_set_repeatpassword.setHint(R.string.hint_change_pwd_new_retype);
				tv_fragment_password.setVisibility(View.GONE);
			} else {
				tvTopTitle.setText(R.string.n_top_setpass);
			}
			break;
		case TAG_REG_ADDSHOP:// 注册后创建店铺
			ll_reg_phone.setVisibility(View.GONE);
			ll_reg_set_pass.setVisibility(View.GONE);
			ll_reg_addshop.setVisibility(View.VISIBLE);
			tvTopTitle.setText(R.string.tv_title_store_create);
			break;
		}

	}

	private void initValue() {
		Intent intent = getIntent();
		// TAG selects the first panel and defaults to the phone panel.
		int nowView = intent.getIntExtra("TAG", TAG_REG_PHONE);// 获得展现view
		isChgPwd = intent.getBooleanExtra("isChangePwd", false);
		setNowView(nowView);
		// A login extra of 4 selects forget-password mode. It is read after setNowView, so the
		// first panel is laid out with isforgetPwd still false, and the title is replaced below.
		if (intent.getIntExtra("login", 0) == 4) {// 从登录界面的忘记密码进入
			isforgetPwd = true;
		}
		// In reset mode, but not in change-password mode, the agreement row is hidden; get-code
		// taps in this mode go to ForgetPwd, which does not check cb_reg_phone.
		if (isforgetPwd && !isChgPwd) {
			ll_reg_protocol.setVisibility(View.GONE);
			tvTopTitle.setText(R.string.tv_forget_pw);
		}
		if (isChgPwd) {
			llBack.setVisibility(View.VISIBLE);
		}
	}

	// 创建更新异步请求结果Handler
	Handler handler = new Handler() {
		// Receives each task result on the main thread. msg.what names the request and msg.obj
		// holds the response text. The progress dialog is dismissed first, whatever the message.
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			try {
				JSONObject jsonObject = null;
				// jsonObject stays null when there is no payload or the payload is the literal
				// "anyType{}"; any other payload is parsed, and a parse failure lands in the catch
				// below.
				if ((null != msg.obj) && !msg.obj.equals("anyType{}")) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				Log.i(TAG, "msg.what=" + msg.what);
				// Success paths: 5 (phone accepted) leads to the SMS panel, 7 (code accepted) to
				// the password panel, 1 (password accepted) to the store panel, 19 (store created)
				// to login, 41 to the reset SMS panel, and 42 and 43 close the screen. Where
				// ResultCode is read, 1000 is the only success value.
				switch (msg.what) {
				case 0:// 网络请求失败
					// Cancels all tracked tasks and nulls their fields so the user can retry.
					stopAllTask();
					if (isChgPwd) {
						Toast.makeText(RegActivity.this, getString(R.string.RegActivity_modify_password_fail), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(RegActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					}
					break;
				case 155:// 请求取消
					stopAllTask();
					break;
				case 5://验证手机号
					verifyPhoneNumberTask = null;
					// On success, setNowView(TAG_REG_SMS) also starts the countdown.
					if (jsonObject.getInt("ResultCode") == 1000) {
						setNowView(TAG_REG_SMS);// 展现获取short messages界面
					} else {
						toastResultMessage(jsonObject);
					}
					break;
				case 7:// 验证验证码
					verifySignCodeTask = null;
					if (jsonObject.getInt("ResultCode") == 1000) {
						// The countdown is stopped before leaving the SMS panel so the timer does
						// not keep ticking behind the password panel.
						stopTimer();
						setNowView(TAG_REG_SET_PASS);// 展现设置密码界面
					} else {
						toastResultMessage(jsonObject);
					}
					break;
				case 1://验证密码
					verifyPasswordTask = null;
					// The server message is shown whether or not the step succeeded.
					toastResultMessage(jsonObject);
					if (jsonObject.getInt("ResultCode") == 1000) {
						SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
						// Saved so that createStoreInfo can still log in with these values if the
						// fields are empty later.
						helper.putStringValue(" username", username);
						helper.putStringValue(" password", password);
						setNowView(TAG_REG_ADDSHOP);// 展现创建店铺信息
					}
					break;
				case 19://创建店铺
					createStoreTask = null;
					if (jsonObject.getInt("ResultCode") == 1000) {
						// A created store is followed by a login with the new credentials.
						createStoreInfo();
					} else {
						toastResultMessage(jsonObject);
					}
					break;
				case 68://登录
					loginAsyncTask = null;
					// username and password may have been filled from preferences by
					// createStoreInfo.
					LoginLogoutAction.onLoginSuccess(RegActivity.this, jsonObject, username, password);
					break;
				case 69://登录失败
					loginAsyncTask = null;
					Toast.makeText(RegActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 11:// 验证店铺名
					// Messages 11 and 3 read a boolean result field instead of ResultCode.
					if (jsonObject.getBoolean("result")) {
						setNowView(TAG_REG_ADDSHOP);
						et_store_name.requestFocus();
					} else {
						Toast.makeText(RegActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:// 是否有效
					if (jsonObject.getBoolean("result")) {
						try {
							// A missing Status counts as valid. Only a valid store starts
							// GetStoreTask, whose reply comes back as message 15.
							userState = jsonObject.getInt("Status");
						} catch (JSONException e) {
							userState = TAG_USER_STATE_VALID;
						}
						if (userState == TAG_USER_STATE_VALID) {
							GetStoreTask getStoreTask = new GetStoreTask(handler, RegActivity.this);
							getStoreTask.execute(new String[] { "" });
						}
					} else {
						Toast.makeText(RegActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						userState = TAG_USER_STATE_INVALID;
					}
					break;
				case 15://获取店铺信息
					try {
						// Stores the first store object as JSON under myshop and its id under
						// storeid. Any failure here only cancels tasks, and finishReg runs either
						// way.
						JSONArray jaStore = jsonObject.getJSONArray("store");
						JSONObject json = jaStore.getJSONObject(0);
						SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(RegActivity.this);
						sharedPreferencesHelper.putStringValue("myshop", json.toString());
						sharedPreferencesHelper.putStringValue("storeid", json.getString("id"));
					} catch (Exception e) {
						stopAllTask();
					}
					finishReg();
					break;
				case 41://忘记密码
					forgetPwdTask = null;
					toastResultMessage(jsonObject);
					// Success switches to the SMS panel and reuses the registration code entry and
					// countdown.
					if (jsonObject.getInt("ResultCode") == 1000) {
						setNowView(TAG_REG_SMS);
					}
					break;
				case 42://重置密码
					resetPwdTask = null;
					toastResultMessage(jsonObject);
					if (jsonObject.getInt("ResultCode") == 1000) {
						// Success opens LoginActivity with the isforgetPwd extra and closes this
						// screen.
						isforgetPwd = false;
						Intent intent = new Intent(RegActivity.this, LoginActivity.class);
						intent.putExtra("isforgetPwd", true);
						startActivity(intent);
						finish();
					}
					break;
				case 43:// 修改密码
					changePwdTask = null;
					toastResultMessage(jsonObject);
					if (jsonObject.getInt("ResultCode") == 1000) {
						SharedPreferencesHelper shelper = SharedPreferencesHelper.getInstance(RegActivity.this);
						// password holds the new value set in runChangePwdTask, so the stored
						// login matches the changed password.
						shelper.putStringValue(" password", password);
						isChgPwd = false;
						finish();
					}
					break;
				case 239://验证码反找手机号
					mFindPhoneByCodeTask = null;
					// Passes the raw payload, because handleFindPhoneByCode does its own null
					// check and parsing.
					handleFindPhoneByCode(msg.obj);
					
					break;
				}

			} catch (JSONException e) {
				// A malformed reply is reported as a timeout, and all tracked tasks are cancelled.
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	/**
	 * Applies countdown ticks on the main thread; the Timer thread only sends what 0 here.
	 * Starting from 60, the first tick arrives at once and shows 59. The sixtieth tick reaches 0,
	 * stops the timer, clears the number, shows the resend text and makes the get-code button
	 * clickable again.
	 */
	Handler viewhandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg.what=" + msg.what);
			switch (msg.what) {
			case 0:
				timenum--;
				if (timenum <= 0) {
					stopTimer();
					timenum = 0;
					tv_sms_time_warning1.setText("");
					tv_sms_time_warning.setText(getString(R.string.RegActivity_resend));
					btn_get_verifycode.setBackgroundResource(R.drawable.btn_default);
					btn_get_verifycode.setClickable(true);
				} else {
					tv_sms_time_warning1.setText("" + timenum);
					tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
				}
				break;
			}
		}
	};

	/**
	 * Shows the reply's Message field; if that field is missing, the exception is only logged.
	 */
	@SuppressWarnings("unused")
	private void toastResultMessage(JSONObject jo) {
		try {
			Toast.makeText(RegActivity.this, jo.getString("Message"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	};
	
	/**
	 * Handles message 239. An empty payload asks for a correct code. On ResultCode "1000" it takes
	 * Data as the phone number and asks before sending the reset SMS; on any other code it shows
	 * the server message.
	 */
	protected void handleFindPhoneByCode(Object obj){
		if (obj == null) {
			Toast.makeText(mContext, getString(R.string.RegActivity_input_right_code), Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jo = new JSONObject(obj.toString());
				if (jo.getString("ResultCode").equals("1000")) {
					phonenum = jo.getString("Data");
					showSendMsgDialog();
				} else {
					Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 对HTTP返回结果进行处理
	public Boolean handleHttpResult2(Object obj, boolean datatag, boolean showtag) {
		// Returns true when ResultCode is "1000" and either datatag is false or Data is not the
		// text null and is longer than 6 characters; && binds tighter than ||, so a false datatag
		// skips the Data test. For example, Data "12345" with datatag true gives false, and the
		// Message is toasted if showtag is set. Null input or any parse error gives false without
		// a toast.
		boolean result = false;

		if ((null == obj)) {
			result = false;
		} else {
			try {
				JSONObject jo = new JSONObject(obj.toString());
				if (jo.getString("ResultCode").equals("1000")
						&& (!jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 6 || !datatag)) {
					result = true;
				} else {
					result = false;
				}
				if (!result && showtag) {
					Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	// 创建店铺成功后登录
	private void createStoreInfo() {
		// Logs in with the current credentials, falling back to the stored ones when a field is
		// null or empty; the reply is handled as message 68 (login) or 69 (failure). The skip
		// button also comes here.
		ProgressDialogOperate.showProgressDialog(RegActivity.this, handler);
		SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
		if (username == null || "".equals(username)) {

			username = helper.getStringValue(" username");
		}
		if (password == null || "".equals(password)) {
			password = helper.getStringValue(" password");
		}
		String[] par = { username, password };
		loginAsyncTask = new LoginAsyncTask(RegActivity.this, handler);
		loginAsyncTask.execute(par);
	}

	// 添加店铺成功，跳转到绑定账户界面
	private void finishReg() {
		// Reached after message 15. It stores the credentials again, shows the store-opened toast,
		// then starts AddBankNumActivity with addbank set and closes this screen.
		SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(RegActivity.this);
		sharedPreferencesHelper.putStringValue(" username", username);
		sharedPreferencesHelper.putStringValue(" password", password);
		Toast.makeText(RegActivity.this, getString(R.string.tv_title_store_open), Toast.LENGTH_SHORT).show();
		setNowView(TAG_REG_ADDSHOP_SECCESS);
		Intent intent = new Intent(RegActivity.this, AddBankNumActivity.class);
		intent.putExtra("addbank", true);
		startActivity(intent);
		finish();
	}

	/**
	 * 恢复数据
	 * 
	 * @see android.support.v4.app.FragmentActivity#onRestoreInstanceState(android.os.Bundle)
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so the saved flag overrides the one taken from the intent; the key
		// must match the one in onSaveInstanceState.
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			isforgetPwd = savedInstanceState.getBoolean("isForgetPwd");
		}
	}

	/**
	 * 保存数据
	 * 
	 * @see android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os.Bundle)
	 */
	protected void onSaveInstanceState(Bundle outState) {
		// Only isforgetPwd is saved here; phonenum, vcode and the countdown are not.
		outState.putBoolean("isForgetPwd", isforgetPwd);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "btn_get_verifycode=" + btn_get_verifycode.isClickable() + ",v.getId()=" + v.getId());
		switch (v.getId()) {
		case R.id.btn_get_verifycode:// 获取短信
		case R.id.tv_sms_time_warning:// 未收到验证码投诉
		case R.id.tv_sms_time_warning1:// 未收到验证码投诉
			Log.i(TAG, "btn_get_verifycode" + btn_get_verifycode.isClickable());
			// While the countdown runs the button is unclickable, so taps on it or on the warning
			// text are ignored; after the countdown the same tap resends along the current mode's
			// path.
			if (btn_get_verifycode.isClickable()) {
				if (isforgetPwd) {
					ForgetPwd();
				} else {
					setPhone();
				}
			}
			break;
		// Both agreement texts open through showWebviewDialog.
		case R.id.tv_reg_info_web:// 协议服务
			String ruaUrl = "http://www.company.example/rua.html";// 备案授权书
			showWebviewDialog(ruaUrl);
			break;
		case R.id.tv_goods_info_web:// 商品管理条例
			String lcmUrl = "http://www.company.example/lcm.html";// 商品管理条例
			showWebviewDialog(lcmUrl);
			break;
		case R.id.btn_reg_next:// 验证短信验证码
			setSignCode();
			break;
		case R.id.ll_back:// 返回按钮
			onBackPressed();
			break;
		case R.id.btn_add_store_create_ic:// 店铺头像按钮
			cbImage();
			break;
		case R.id.btn_reg_shop_next:// 新建店铺
			createStore();
			break;
		case R.id.btn_reg_shop_skip:// 注册过程略过新建店铺，直接绑定账户
			createStoreInfo();// 先登录，再到绑定账户
			break;
		case R.id.btn_reg_pw_next:// 提交密码
			// The mode order matters: change-password first, then reset, otherwise the
			// registration password step.
			if (isChgPwd) {
				changePwd();
			} else if (isforgetPwd) {
				resetPwd();
			} else {
				setPass();
			}
			break;
		}
	}

	// 显示协议书界面
	private void showWebviewDialog(String url) {
		// Shows the page in a WebView set as the dialog's whole view with no padding; the confirm
		// button only dismisses the dialog.
		WebView wv = new WebView(this);
		wv.loadUrl(url);
		wv.setBackgroundResource(R.drawable.bg_btn_login_red);
		Dialog dialog = new AlertDialog.Builder(this).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		}).create();
		((AlertDialog) dialog).setView(wv, 0, 0, 0, 0);
		dialog.show();
	}
	
	

	/**
	 * Needs a new password of 6 to 16 characters that matches the retype. Each broken rule shows
	 * its own toast, so a short, mismatched pair gives two toasts. The saved SMS code vcode is
	 * passed first to the task.
	 */
	private void resetPwd() {
		String newPwd = et_set_pwd.getText().toString();
		String newPwdRetype = et_set_repeatpassword.getText().toString();
		if (newPwd.length() > 5 && newPwd.length() < 17 && newPwdRetype.equals(newPwd)) {
			ProgressDialogOperate.showProgressDialog(RegActivity.this, handler);

			runResetPwdTask(vcode, newPwd);
		} else {
			if (newPwd.length() < 6 || newPwd.length() > 16) {
				Toast.makeText(RegActivity.this, getString(R.string.RegActivity_password_pattern), Toast.LENGTH_SHORT).show();
			}
			if (!newPwdRetype.equals(newPwd)) {
				Toast.makeText(RegActivity.this, getString(R.string.RegActivity_password_diffrent), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends the code, the new password and phonenum; answered as message 42. A request that is
	 * still pending blocks another one.
	 */
	private void runResetPwdTask(String pwd, String repeatPwd) {
		if (resetPwdTask == null) {
			resetPwdTask = new ResetPwdTask(this, handler);
			String[] params = { pwd, repeatPwd, phonenum };
			resetPwdTask.execute(params);
		}
	}

	/**
	 * Checks in order: any field empty, old password outside 6 to 16 characters, new passwords
	 * that differ, new password outside 6 to 16. Only the first failure is shown.
	 */
	private void changePwd() {
		String oldPwd = et_person_name_old.getText().toString();
		String newPwd1 = et_set_pwd.getText().toString();
		String newPwd2 = et_set_repeatpassword.getText().toString();
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd1) || TextUtils.isEmpty(newPwd2)) {
			Toast.makeText(RegActivity.this, getString(R.string.RegActivity_input_password), Toast.LENGTH_SHORT).show();
		} else {
			if (oldPwd.length() > 5 && oldPwd.length() < 17) {
				if (newPwd1.equals(newPwd2)) {
					if (newPwd1.length() > 5 && newPwd1.length() < 17) {
						ProgressDialogOperate.showProgressDialog(RegActivity.this, handler);
						runChangePwdTask(oldPwd, newPwd1);
					} else {
						Toast.makeText(RegActivity.this, getString(R.string.RegActivity_new_password_error), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegActivity.this, getString(R.string.RegActivity_two_new_password_dif), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegActivity.this, getString(R.string.RegActivity_old_password_length_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void runChangePwdTask(String oldPwd, String newPwd1) {
		if (changePwdTask == null) {
			// Kept so that message 43 can store the new password.
			this.password = newPwd1;
			changePwdTask = new ChangePwdTask(this, handler);
			String[] params = { oldPwd, newPwd1 };
			changePwdTask.execute(params);
		}
	}

	/**
	 * In reset mode, edit_phone holds a code rather than a phone number. FindPhoneByCodeTask looks
	 * the code up, and the reply arrives as message 239.
	 */
	private void ForgetPwd() {
		ProgressDialogOperate.showProgressDialog(RegActivity.this, handler);
		if (mFindPhoneByCodeTask == null) {
			mFindPhoneByCodeTask = new FindPhoneByCodeTask(mContext, handler);
			String code = edit_phone.getText().toString().trim();
			mFindPhoneByCodeTask.execute(new String[] { code });
		}
	}

	private void showSendMsgDialog() {
		// Only an 11-character number is offered. The dialog shows its last four characters,
		// substring(7, 11).
		if (!TextUtils.isEmpty(phonenum) && phonenum.length() == 11) {
			final String str = phonenum.substring(phonenum.length()- 4, phonenum.length());
			
			final CommonTipDialog mDialog = new CommonTipDialog(RegActivity.this);
			mDialog.setContainHeadVisi(View.GONE);
			mDialog.setOneContentViewVisi(View.VISIBLE);
			mDialog.setOneContentViewText("我们将向你尾号为"+str+"的手机号码发送验证码？");
			mDialog.setNegativeBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.setPositiveBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming sends the reset SMS, which is answered as message 41.
					if (mDialog != null) {
						mDialog.dismiss();
						ProgressDialogOperate.showProgressDialog(RegActivity.this, handler);
						runForgetPwdTask();
						
					}
				}
			});
			mDialog.show();
			
		} else {
			Toast.makeText(mContext, getString(R.string.RegActivity_input_right_phone), Toast.LENGTH_SHORT).show();
		}
	}

	private void runForgetPwdTask() {
		if (forgetPwdTask == null) {
			forgetPwdTask = new ForgetPwdTask(this, handler);
			String[] params = { SMSTYPE_FORGETPWD, phonenum };
			forgetPwdTask.execute(params);
		}
	}

	/**
	 * Registration entry point. It clears reset mode, requires the agreement box to be checked,
	 * then needs a non-empty number that passes isPhoneNumberValid; the number also becomes the
	 * username.
	 */
	private void setPhone() {
		isforgetPwd = false;
		if (cb_reg_phone.isChecked()) {
			phonenum = null;
			phonenum = edit_phone.getText().toString();
			if (!TextUtils.isEmpty(phonenum)) {
				if (RegActivity.isPhoneNumberValid(phonenum)) {
					username = phonenum;
					ProgressDialogOperate.showProgressDialog(RegActivity.this, handler);
					runVerifyPhoneNumberTask();
				} else {
					Toast.makeText(mContext, getString(R.string.RegActivity_input_right_phone), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, getString(R.string.RegActivity_input_phone), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(RegActivity.this, getString(R.string.RegActivity_read_ruler), Toast.LENGTH_SHORT).show();
		}
	}

	private void runVerifyPhoneNumberTask() {
		if (verifyPhoneNumberTask == null) {
			verifyPhoneNumberTask = new VerifyPhoneNumberTask(this, handler);
			// Answered as message 5.
			String[] params = { SMSTYPE_REGISTE, phonenum };
			verifyPhoneNumberTask.execute(params);
		}
	}

	/**
	 * The code must be exactly five characters; 4 or 6 characters show the code error toast. The
	 * server's reply arrives as message 7.
	 */
	private void setSignCode() {
		String sms = et_reg_sms.getText().toString();
		// 验证码
		vcode = sms;
		String phone = phonenum;
		Log.i(TAG, "onClick-sms");
		if (!TextUtils.isEmpty(sms)) {
			if (sms.length() == 5) {// 验证验证码长度
				if (verifySignCodeTask == null) {
					verifySignCodeTask = new VerifySignCodeTask(this, handler);
					String[] params = { sms, phone };
					ProgressDialogOperate.showProgressDialog(RegActivity.this, handler);
					verifySignCodeTask.execute(params);
				}
			} else {
				Toast.makeText(RegActivity.this, getString(R.string.RegActivity_validate_code_error), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, getString(R.string.edit_fragment_sms_vcode_hint), Toast.LENGTH_SHORT).show();
		}
	}

	private void createStore() {
		String store_name = et_store_name.getText().toString();
		String wechat_id = et_wechat_id.getText().toString();
		// Accepts names of 1 to 10 characters. An 11-character name shows the length toast and
		// then the general one; an empty name shows only the general one. No image bytes are sent.
		if (!TextUtils.isEmpty(store_name) && store_name.length() < 11) {
			runCreateStoreTask(store_name, wechat_id, null);
		} else {
			if (store_name.length() > 10) {
				Toast.makeText(mContext, getString(R.string.RegActivity_shopname_length), Toast.LENGTH_SHORT).show();
			}
			Toast.makeText(mContext, getString(R.string.RegActivity_input_shop_info), Toast.LENGTH_SHORT).show();
		}
	}

	private void runCreateStoreTask(String store_name, String wechat_id, byte[] filebyte) {
		if (createStoreTask == null) {
			// Answered as message 19.
			createStoreTask = new CreateStoreTask(this, handler, filebyte);
			String[] params = { store_name, wechat_id };
			createStoreTask.execute(params);
		}
	}

	/**
	 * Registration password step: both fields must be 6 to 16 characters and equal. The value is
	 * kept in password for the later save and login.
	 */
	private void setPass() {
		String pwd = et_set_pwd.getText().toString();
		String repeatpassword = et_set_repeatpassword.getText().toString();
		if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(repeatpassword)) {
			if (!isforgetPwd) {
				if (pwd.length() > 5 && pwd.length() < 17 && repeatpassword.length() > 5 && repeatpassword.length() < 17) {
					if (pwd.equals(repeatpassword)) {
						password = pwd;
						ProgressDialogOperate.showProgressDialog(RegActivity.this, handler);
						runVerifyPasswordTask(pwd, repeatpassword);
					} else {
						Toast.makeText(RegActivity.this, getString(R.string.RegActivity_two_password_dif), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegActivity.this, getString(R.string.RegActivity_password_length_error), Toast.LENGTH_SHORT).show();
				}
			} else {
				// In reset mode the first field is taken as a five-character code, the same length
				// setSignCode requires, and the second as a new password of 6 to 16 characters.
				if (pwd.length() == 5 && repeatpassword.length() > 5 && repeatpassword.length() < 17) {
					runResetPwdTask(pwd, repeatpassword);
				} else if (pwd.length() != 5) {
					Toast.makeText(RegActivity.this, getString(R.string.RegActivity_validate_code_info), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RegActivity.this, getString(R.string.RegActivity_new_password_info), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (!isforgetPwd) {
				Toast.makeText(RegActivity.this, getString(R.string.RegActivity_input_password), Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(RegActivity.this, getString(R.string.edit_sms_vcode_hint), Toast.LENGTH_SHORT).show();
				}
				if (TextUtils.isEmpty(repeatpassword)) {
					Toast.makeText(RegActivity.this, getString(R.string.RegActivity_input_reset_password), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void runVerifyPasswordTask(String pwd, String repeatpassword) {
		if (verifyPasswordTask == null) {
			verifyPasswordTask = new VerifyPasswordTask(this, handler);
			// Sends the phone number, the saved SMS code and both passwords; answered as message
			// 1.
			String[] params = { phonenum, vcode, pwd, repeatpassword };
			verifyPasswordTask.execute(params);
		}
	}

	// 提示暂不支持设置店铺头像
	private void cbImage() {
		Toast.makeText(mContext, getString(R.string.reg_no_photo), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Request code 2 is the crop started by startPhotoZoom; codes 0 and 1 pass a picked or
	 * captured image into that crop. Cancelled results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			Log.i("", "YBB-requestCode=" + requestCode + ",resultCode=" + resultCode + ",data" + data);
			switch (requestCode) {
			case 0:// 相册选图
				startPhotoZoom(data.getData());
				break;
			case 1:// 拍照
				String state = Environment.getExternalStorageState();
				Log.i("", "YBB-state=" + state);
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					// Reads the same faceImage.jpg path that getImageToView writes.
					File tempFile = new File(Contents.imagepath + "faceImage.jpg");
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(RegActivity.this, getString(R.string.RegActivity_no_take_photo), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 裁剪完成
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 验证输入的电话是否合法
	public static boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false;
		// Matches eleven digits that start with 1 and have 3 to 9 as the second digit: a number
		// beginning 13 passes, one beginning 12 fails, and 10 or 12 digits fail because the
		// pattern is anchored at both ends.
		String expression = "^[1](([3-9])[0-9])[0-9]{8}$";
		CharSequence inputStr = phoneNumber;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 进行截图
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Log.i("==========android.os.Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
		Intent intent = new Intent("com.android.camera.action.CROP");
		// From API 19 on, PictureUtil.getPath turns the URI into a file path, which is passed on
		// as a file URI.
		if (Build.VERSION.SDK_INT >= 19) {
			String path = PictureUtil.getPath(this, uri);
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		// return-data asks the cropper to put the bitmap in the data extra, which getImageToView
		// reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * Shows the cropped bitmap on the store icon and writes it as a JPEG at quality 90; write
	 * failures are only logged.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			@SuppressWarnings("deprecation")
			Drawable drawable = new BitmapDrawable(getResources(), photo);
			btn_add_store_create_ic.setImageDrawable(drawable);
			try {
				FileOutputStream out = new FileOutputStream(Contents.imagepath + "faceImage.jpg");
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a tick at once and then every 1000 ms; the Timer thread never touches views,
	 * viewhandler does. Calling stopTimer first keeps at most one timer running.
	 */
	private void startTimer() {
		stopTimer();
		time = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				viewhandler.sendEmptyMessage(0);
			}
		};
		time.schedule(task, 0, 1000);
	}

	/**
	 * The timer is cancelled and timenum zeroed only when a timer exists, so this is harmless to
	 * call repeatedly.
	 */
	private void stopTimer() {
		Log.i(TAG, "stopTimer");
		if (null != time) {
			time.cancel();
			time = null;
			timenum = 0;
		}
	}

	@Override
	public void onBackPressed() {
		// In change-password mode, back only closes this screen; in the other modes it opens
		// LoginActivity first.
		if (!isChgPwd) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {

		// Clears the backgrounds of the main inputs and buttons to drop drawable references before
		// the activity goes away.
		destroyView(edit_phone);
		destroyView(btn_get_verifycode);
		destroyView(cb_reg_phone);
		destroyView(btn_reg_next);
		destroyView(ll_add_store_create_ic);
		destroyView(et_store_name);
		destroyView(et_wechat_id);
		destroyView(cb_show_phone);
		destroyView(et_person_name_old);
		destroyView(et_set_pwd);
		destroyView(et_set_repeatpassword);
		destroyView(btn_reg_pw_next);
		destroyImage(btn_add_store_create_ic);

		View v = null;
		// Top-bar children are looked up by id, and destroyView skips any lookup that returns
		// null.
		v = Top.findViewById(R.id.img_top_back_back);
		destroyView(v);
		v = Top.findViewById(R.id.img_top_back_logo);
		destroyView(v);
		v = Top.findViewById(R.id.img_top_menu_logo);
		destroyView(v);
		v = Top.findViewById(R.id.et_search_text);
		destroyView(v);
		v = Top.findViewById(R.id.img_search_clear);
		destroyView(v);
		v = Top.findViewById(R.id.img_top_share);
		destroyView(v);
		v = Top.findViewById(R.id.img_top_add);
		destroyView(v);
		v = Top.findViewById(R.id.img_top_preview);
		destroyView(v);
		v = Top.findViewById(R.id.img_top_find);
		destroyView(v);
		Top.removeAllViews();
		Top.removeAllViewsInLayout();
		getResources().flushLayoutCache();
		// Cancels the tracked requests and nulls their fields.
		stopAllTask();

		super.onDestroy();
	}

	/**
	 * Acts only on views that have a background: it unhooks the drawable's callback, drops the
	 * drawing cache and the background, then requests a garbage collection. Any exception is
	 * logged and ignored.
	 */
	private void destroyView(View v) {
		if (null != v) {
			try {
				Drawable d = v.getBackground();
				if (null != d) {
					d.setCallback(null);
					v.destroyDrawingCache();
					v.setBackgroundDrawable(null);
					v.setBackgroundResource(0);
					System.gc();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the button's image by resource and by drawable, then requests a garbage collection.
	 */
	private void destroyImage(ImageButton v) {
		if (null != v) {
			try {
				v.setImageResource(0);
				v.setImageDrawable(null);
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private LinearLayout ll_reg_protocol;// 注册协议书
	/**
	 * The three watchers follow one pattern. If FileUtils.stringFilter changes the text, the
	 * filtered text replaces it and the cursor moves to start; otherwise the cursor follows the
	 * edit. setText calls onTextChanged again with already-filtered text, and the setSelection
	 * after it sets the final cursor.
	 */
	TextWatcher mynameOldTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String input = et_person_name_old.getText().toString();
			String result = FileUtils.stringFilter(input);
			if (!input.equals(result)) {
				et_person_name_old.setText(result);
				et_person_name_old.setSelection(start);
			} else {
				// An insertion (before is 0) puts the cursor after the inserted text: typing one
				// character at index 2 gives start 2 and count 1, so the cursor goes to 3. A
				// deletion leaves it at start.
				if (start < input.length() && before <= 0) {
					et_person_name_old.setSelection(start + count);
				} else {
					et_person_name_old.setSelection(start);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	TextWatcher mysetPwdTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String input = et_set_pwd.getText().toString();
			String result = FileUtils.stringFilter(input);
			if (!input.equals(result)) {
				et_set_pwd.setText(result);
				et_set_pwd.setSelection(start);
			} else {
				if (start < input.length() && before <= 0) {
					et_set_pwd.setSelection(start + count);
				} else {
					et_set_pwd.setSelection(start);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	TextWatcher mysetRepeatpasswordTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String input = et_set_repeatpassword.getText().toString();
			String result = FileUtils.stringFilter(input);
			if (!input.equals(result)) {
				et_set_repeatpassword.setText(result);
				et_set_repeatpassword.setSelection(start);
			} else {
				if (start < input.length() && before <= 0) {
					et_set_repeatpassword.setSelection(start + count);
				} else {
					et_set_repeatpassword.setSelection(start);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Cancels each tracked task and nulls its field so the run methods can start fresh.
	 * mFindPhoneByCodeTask and the local GetStoreTask are not in this list.
	 */
	private void stopAllTask() {
		if (resetPwdTask != null) {
			resetPwdTask.cancel(true);
			resetPwdTask = null;
		}

		if (changePwdTask != null) {
			changePwdTask.cancel(true);
			changePwdTask = null;
		}

		if (forgetPwdTask != null) {
			forgetPwdTask.cancel(true);
			forgetPwdTask = null;
		}

		if (verifyPhoneNumberTask != null) {
			verifyPhoneNumberTask.cancel(true);
			verifyPhoneNumberTask = null;
		}

		if (verifySignCodeTask != null) {
			verifySignCodeTask.cancel(true);
			verifySignCodeTask = null;
		}

		if (verifyPasswordTask != null) {
			verifyPasswordTask.cancel(true);
			verifyPasswordTask = null;
		}

		if (createStoreTask != null) {
			createStoreTask.cancel(true);
			createStoreTask = null;
		}

		if (loginAsyncTask != null) {
			loginAsyncTask.cancel(true);
			loginAsyncTask = null;
		}
	}
}
