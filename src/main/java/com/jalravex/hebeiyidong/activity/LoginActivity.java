/*
 * Logs a user in with the typed username and password, which are prefilled from saved preferences
 * unless the screen was opened for password recovery. A login tap shows a progress dialog and runs
 * LoginAsyncTask, which reports to the handler. Code 68 passes the reply and the submitted
 * credentials to LoginLogoutAction, 69 reports a failed login, and 0 and 155 cancel the task.
 * Register and forgotten-password open RegActivity with a mode extra and close this screen. Back
 * exits the whole application.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.LoginAsyncTask;
import com.jalravex.hebeiyidong.util.FileUtils;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.GSApplication;
import com.jalravex.hebeiyidong.util.LoginLogoutAction;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.VpAux;
import com.jalravex.hebeiyidong.util.ZteUtil;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends FragmentActivity {
	Bitmap bitMap01;
	Bitmap bitMap02;
	Bitmap bitMap03;
	Bitmap bitMap04;
	private EditText et_username=null ;
	private EditText et_password= null ;
	private Button btn_forgetpw= null ;//忘记密码
	private Button btn_register= null ;//注册
	private Button bt_login = null;
	private LoginAsyncTask loginAsyncTask = null;//登陆任务
	
	SharedPreferencesHelper sharedPreferencesHelper = null;//缓存
	/**
	 * The last values read from the fields or from preferences; the success handler receives these
	 * as the credentials that were submitted.
	 */
	String username = "";
	String password = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
			sharedPreferencesHelper=SharedPreferencesHelper.getInstance(LoginActivity.this);
			initialization();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	/**
	 * 初始化
	 */
	private void initialization(){
		initView();
		// When true, the saved account is not loaded and both fields start empty.
		boolean isforgetPwd = getIntent().getBooleanExtra("isforgetPwd",false);
		if(!isforgetPwd){//非密码找回时加载已保存的账号
			initLogin();//初始化			
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Exits through the application object and then kills the process, so back from here ends
		// the app rather than returning to an earlier screen.
		GSApplication.getInstance().exit(this);
		android.os.Process.killProcess(android.os.Process.myPid());
		
	}
	/**
	 * 登录
	 * @param view
	 */
	public void login(View view){
		try{
		username = et_username.getText().toString();
		password = et_password.getText().toString();
		// Fields that are empty or only whitespace are rejected with a toast. Values that pass are
		// sent untrimmed.
		if(username==null||username.trim().equals("")||password==null||password.trim().equals("")){
			ZteUtil.showToast(LoginActivity.this, getString(R.string.LoginActivity_login_input), Toast.LENGTH_SHORT);
		}
		else{
			ProgressDialogOperate.showProgressDialog(LoginActivity.this, handler);
			String par []={username, password};
			loginAsyncTask  = new LoginAsyncTask(LoginActivity.this, handler);
			loginAsyncTask.execute(par);
			}
		}catch(Exception e){
		}
	}
	/**
	 * 
	 * @param view
	 */
	public void register(View view){
		Intent intent = new Intent(LoginActivity.this,RegActivity.class);
		 intent.putExtra("login",1);//1注册
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		// Finishing removes the login screen from the back stack after RegActivity opens.
		finish();
	}
	/**
	 * 
	 * @param view
	 */
	public void forgetpwd(View view){
		Intent intent = new Intent(LoginActivity.this,RegActivity.class);
		 intent.putExtra("login",4);//4找回密码
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		finish();
	}
    /**
     * 小店预览
     * @param view
     */
    public void preview(View view){
    	Intent intent = new Intent(this, RoamActivity.class);
    	startActivity(intent);
    }

    /**
     * 初始化控件
     */
	 private void initView() {
			et_username = (EditText) findViewById(R.id.edit_login_username);
			et_password = (EditText) findViewById(R.id.edit_login_pwd);
			btn_forgetpw= (Button) findViewById(R.id.btn_forget_pw);
			bt_login =(Button) findViewById(R.id.btn_login);
			btn_register=(Button)findViewById(R.id.btn_register);
			FontManager.setFont(et_username, LoginActivity.this, "fonts/xiyuan.ttf");
			FontManager.setFont(et_password, LoginActivity.this, "fonts/xiyuan.ttf");
			FontManager.setFont(btn_forgetpw, LoginActivity.this, "fonts/xiyuan.ttf");
			FontManager.setFont(btn_register, LoginActivity.this, "fonts/xiyuan.ttf");
			FontManager.setFont(findViewById(R.id.btn_Preview), LoginActivity.this, "fonts/zhunyuan.ttf");
			FontManager.setFont(findViewById(R.id.btn_login), LoginActivity.this, "fonts/zhunyuan.ttf");
			// Passes the password through FileUtils.stringFilter on every change. If the filter
			// changed the text, the field is reset to the filtered text with the cursor at the
			// change start. Otherwise an insertion moves the cursor past the new characters, and a
			// deletion leaves it at the change start. For example, typing two characters at index
			// 3 of "abcdef" gives start 3, before 0, count 2 and length 8, so the cursor goes to
			// 5.
			et_password.addTextChangedListener(new TextWatcher() {
				private int cou = 0;
				int selectionEnd = 0;
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					String editable = et_password.getText().toString();
					String str = FileUtils.stringFilter(editable);
					if (!editable.equals(str)) {
						et_password.setText(str);
						et_password.setSelection(start);
					} else {
						if (start < editable.length() && before <= 0){
							et_password.setSelection(start+count);
						}else{
							et_password.setSelection(start);
						}
					}
					cou = et_password.length();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {				
				}
			});
		}
		/**
		 *加载账号、密码
		 */
		private void initLogin(){
			// The values are read under these exact keys, including the leading space; a null
			// result leaves the field untouched.
			username = sharedPreferencesHelper.getStringValue(" username");
			password = sharedPreferencesHelper.getStringValue(" password");
			if(username!=null){
				et_username.setText(username);
				et_username.setSelection(username.length());
			}
			if(password!=null){
				et_password.setText(password);
				et_password.setSelection(password.length());
			}
		}
		
		  // Handler
	Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The progress dialog is dismissed for every message. msg.obj is parsed as
					// JSON for all codes, and any exception, including a bad body, is reported as
					// a network timeout and cancels the task.
					super.handleMessage(msg);
					ProgressDialogOperate.dismissProgressDialog();
					JSONObject jsonObject = null;
					if (msg.obj != null) {
						jsonObject = new JSONObject(msg.obj.toString());
					}
					switch (msg.what) {
					case 0:
						Toast.makeText(LoginActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					    stopAllTask();
					     break;
					case 155:
					     stopAllTask();
					     break;
				    case 68:
					      LoginLogoutAction.onLoginSuccessFromLoginActivity(LoginActivity.this,jsonObject,username,password);
					     break;
				    case 69:
					      Toast.makeText(LoginActivity.this, getString(R.string.LoginActivity_login_fail), Toast.LENGTH_SHORT).show();
					      break;
				    }
					} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();
					stopAllTask();
				}
			}
	};
		/**
		 * 停止所有异步任务
		 */
		public void stopAllTask() {
			// Cancels the login task, requesting an interrupt, and clears the reference.
			if (loginAsyncTask != null) {
			loginAsyncTask.cancel(true);
			loginAsyncTask = null;
		}
	}
		@Override 
		protected void onDestroy() {
			destoryImageBackGround();
			super.onDestroy();
		}
		private void destoryImageBackGround()
		{
			// Passes the activity and each of its login views, found by id, to VpAux.destroyView
			// before the superclass teardown.
			VpAux.destroyView(this);
			VpAux.destroyView(findViewById(R.id.ll_logo));
			VpAux.destroyView(findViewById(R.id.img_logo));
			VpAux.destroyView(findViewById(R.id.edit_login_username));
			VpAux.destroyView(findViewById(R.id.iv_username));
			VpAux.destroyView(findViewById(R.id.edit_login_pwd));
			VpAux.destroyView(findViewById(R.id.iv_userpw));
			VpAux.destroyView(findViewById(R.id.btn_Preview));
			VpAux.destroyView(findViewById(R.id.btn_login));
			VpAux.destroyView(findViewById(R.id.btn_forget_pw));
			VpAux.destroyView(findViewById(R.id.btn_register));
		}
}
