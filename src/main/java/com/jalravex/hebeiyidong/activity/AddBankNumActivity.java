/*
 * Runs the screen where the user enters or changes a payout bank card: cardholder name, bank, the
 * card number typed twice, branch, and a province/city/area region. The "addbank" intent flag is
 * read first and drives the title, the back and skip buttons, where a successful save leads, and
 * whether Back works at all. On start, a progress dialog and myProfitThread report back through
 * the shared handler, whose case 28 fills the form and masks a stored card number. Save opens a
 * confirmation dialog, then chgBankAccount validates the fields and runs BandbankaccountTask on
 * the same handler, whose case 35 finishes the flow.
 */
package com.jalravex.hebeiyidong.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.BandbankaccountTask;
import com.jalravex.hebeiyidong.thread.myProfitThread;
import com.jalravex.hebeiyidong.util.ChoiseAreaDialog;
import com.jalravex.hebeiyidong.util.CommonTipDialog;
import com.jalravex.hebeiyidong.util.FileUtils;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.Log;
import com.jalravex.hebeiyidong.util.MUtil;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.VpAux;
import com.jalravex.hebeiyidong.util.ZteUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡
 * @ClassName: AddBankNumActivity
 */
public class AddBankNumActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener{
	
	/**
	 * Bank-name label that opens the popup bank list; chgBankAccount treats its text as empty
	 * while it still shows the placeholder string.
	 */
	private TextView account_bank_view;
	
	/**
	 * True when the intent carries "addbank"; then the back button is hidden, skip is shown,
	 * success opens ActMain, and onBackPressed does nothing.
	 */
	private boolean addbank=false;
	//银行账号
	private String bankaccount=null;
	/**
	 * After a case 28 reply, holds only the part of the server's bank name before its first space.
	 */
	private String bankname=null;
	/**
	 * Cardholder name from the case 28 reply; chgBankAccount submits it unless the name field has
	 * gained focus.
	 */
	private String masterName=null;
	/**
	 * Part of the server's bank name after its first space; stays at its previous value, null at
	 * first, when there is no space to split on.
	 */
	private String bank_branch=null;
	/**
	 * Loaded from R.array.banks in initValue; the popup adapter and its click handler both index
	 * into it by position.
	 */
	private String[] banks = null;
	/**
	 * The popup that is showing, or null once an item is picked.
	 */
	private PopupWindow pop =null;
	
	/**
	 * Non-null while a save is running, which makes chgBankAccount ignore further submissions;
	 * handler cases for message 35 and stopAllTask set it back to null.
	 */
	private BandbankaccountTask bandbankaccountTask=null;
	
	private TextView tv_skip;
	private TextView tv_tips;
	private EditText et_person_name;
	private EditText et_bank_num;
	private EditText et_bank_num_retype;
	private EditText et_bank_branch;
	private TextView tv_save_info;
	private TextView tv_address;
	private Dialog mDialog;
	
	private Spinner spinner_account_open_bank;
	LinearLayout ll_back =null;
	
	//上下文
	Context mContext=this;
	
	//标题
	private TextView      tvTopTitle=null;
	
	//省
	private String province="";
	//市
	private String city="";
	//区
	private String area="";
	/**
	 * Set the first time the name field gains focus; from then on chgBankAccount reads the field
	 * text instead of masterName.
	 */
	private boolean isNameChange=false;
	/**
	 * Same as isNameChange but for the card number field; it also makes the card-number watcher
	 * copy the field into bankaccount.
	 */
	private boolean isNumChange=false;
	
	/**
	 * initTopBar must run before initView, because initView reads the addbank flag that initTopBar
	 * loads.
	 */
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_add_bank);
		initTopBar();
		initView();
		initValue();
	}
	
	/**
	 * 初始化TopBar
	 */
	private void initTopBar(){
		// A missing extra reads as false, so by default the screen is in change mode with Back
		// enabled.
		addbank=this.getIntent().getBooleanExtra("addbank", false);
		Log.i("", "haveBeenBind="+addbank);
		tvTopTitle=(TextView)findViewById(R.id.tv_top_title);
		FontManager.setFont(tvTopTitle, this, "fonts/zhunyuan.ttf");
		
		ll_back =(LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(myOnClickListener);
		ll_back.setVisibility(View.VISIBLE);
		if(addbank){
			tvTopTitle.setText(R.string.AddBankNum_add_bank);
			ll_back.setVisibility(View.GONE);
			
		}else{
			tvTopTitle.setText(R.string.AddBankNum_chg_bank);
			ll_back.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		FontManager.changeFonts((ScrollView)findViewById(R.id.lay_bankinfo), this,"fonts/xiyuan.ttf");
		
		et_person_name=(EditText) findViewById(R.id.et_person_name);
		spinner_account_open_bank=(Spinner) findViewById(R.id.spinner_account_open_bank);
		et_bank_num=(EditText) findViewById(R.id.et_bank_num);
		et_bank_num_retype=(EditText) findViewById(R.id.et_bank_num_retype);
		et_bank_branch=(EditText) findViewById(R.id.et_bank_branch);
		tv_save_info=(TextView) findViewById(R.id.tv_save_info);
		tv_skip =(TextView)findViewById(R.id.tv_skip);
		account_bank_view =(TextView)findViewById(R.id.account_bank_view);
		account_bank_view.setOnClickListener(myOnClickListener);
		tv_save_info.setOnClickListener(myOnClickListener);
		FontManager.setFont(tv_save_info, this, "fonts/zhunyuan.ttf");
		tv_skip.setOnClickListener(myOnClickListener);
		tv_tips=(TextView)findViewById(R.id.tv_tips);
		tv_address=(TextView)findViewById(R.id.tv_address);
		
		et_person_name.addTextChangedListener(mynameTextWatcher);
		et_bank_branch.addTextChangedListener(mybranchTextWatcher);
		et_bank_num.addTextChangedListener(myBanckNumTextWatcher);
		
		// When focus arrives and the name holds an asterisk, the field is cleared so the user
		// types a fresh name, and the name is marked as user-edited.
		et_person_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(et_person_name.getText().toString().contains("*")){
						et_person_name.setText("");
					}
					isNameChange=true;
				}
			}
		});
		
		// Clears a masked card number on focus. setText runs before isNumChange is set, so on the
		// first focus the watcher's afterTextChanged does not wipe bankaccount.
		et_bank_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(et_bank_num.getText().toString().contains("*")){
						et_bank_num.setText("");
					}
					isNumChange=true;
				}
				
			}
		});
		FontManager.setFont(tv_skip, this, "fonts/zhunyuan.ttf");
		/**以下代码是当不绑定直接进入主页面时-判断如果为true修改此view的宽度*/
		if(addbank){
			// In add mode the button row is fixed at 250 dp, converted to pixels for the screen
			// density, so it can sit beside the skip button shown below.
			LinearLayout.LayoutParams p  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			p.width=ZteUtil.dip2px(this, 250);
			LinearLayout lladdnum = (LinearLayout) findViewById(R.id.ll_bank_num_but);
			lladdnum.setLayoutParams(p);
			tv_skip.setVisibility(View.VISIBLE);
		}
		
		/**-------------------------地区选择-----------------------**/
		tv_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a new area dialog on each tap, seeded with the current province, city and
				// area so it reopens on the last choice.
				final ChoiseAreaDialog mDialog=new ChoiseAreaDialog(mContext,province,city,area,true);
				mDialog.setCancelBtnListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mDialog!=null){
							mDialog.cancel();
						}
					}
				});
				mDialog.setOkBtnListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// OK is accepted only for a full three-level choice; otherwise a toast
						// appears and the dialog stays open.
						if( !mDialog.isFullArea()){
							Toast.makeText(mContext, getString(R.string.choise_full_area), Toast.LENGTH_LONG).show();
						}else{
							// These three fields become the last three parameters sent by
							// BandbankaccountTask.
							province = mDialog.getProvince();
							city = mDialog.getCity();
							area = mDialog.getCounty();
							// chgBankAccount rejects the save while this label is empty, so
							// choosing an area here is required.
							tv_address.setText(mDialog.getProvince()+" "+mDialog.getCity()+" "+mDialog.getCounty());
							if(mDialog!=null){
								mDialog.cancel();
							}	
						}
					}
				});
				mDialog.show();
			}
		});
		
		FontManager.setFont(et_person_name, AddBankNumActivity.this, "fonts/xiyuan.ttf");
		FontManager.setFont(et_bank_num, AddBankNumActivity.this, "fonts/xiyuan.ttf");
		FontManager.setFont(et_bank_num_retype, AddBankNumActivity.this, "fonts/xiyuan.ttf");
		FontManager.setFont(et_bank_branch, AddBankNumActivity.this, "fonts/xiyuan.ttf");
		FontManager.setFont(account_bank_view, AddBankNumActivity.this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_tips, AddBankNumActivity.this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_skip, AddBankNumActivity.this, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_save_info, this, "fonts/zhunyuan.ttf");
	}
	
	/**
	 * 初始化值
	 */
	private void initValue(){
		/**用来请求返回的数据中用来判断是否有银卡账号*/
		ProgressDialogOperate.showProgressDialog(AddBankNumActivity.this, handler);
		// Starts the background request. The handler dismisses the progress dialog on every
		// message, and its case 28 reads the bank fields out of a "Data" object.
		new myProfitThread(handler,MUtil.getStringTime(1393603300000L),MUtil.getNoewStringTime(),AddBankNumActivity.this).start();
		Resources res = this.getResources();
		// The spinner is filled from the same array as banks, but its selection callbacks are
		// empty, so the bank name actually comes from the popup list.
		ArrayAdapter<String> apModeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, res
						.getStringArray(R.array.banks));
		apModeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_account_open_bank.setAdapter(apModeAdapter);
		spinner_account_open_bank.setOnItemSelectedListener(this);
		banks =res.getStringArray(R.array.banks);
	}
	
	
	/**
	 * 银行列表点击
	 */
	private void showBankPop(){
		// Hides the soft keyboard first, then builds and shows the popup 300 ms later through a
		// new Handler on the calling thread.
		try{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(account_bank_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			Handler handler =new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					View	view= LayoutInflater.from(AddBankNumActivity.this).inflate(R.layout.menu_bank, null);
					ListView listview=(ListView) view.findViewById(R.id.listview);
					listview.setAdapter(new ListAdapter(AddBankNumActivity.this));
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView parent, View view, int position, long id) {
							// Position maps straight into banks because the adapter rows follow
							// the array order; the red text marks that a real bank was picked.
							account_bank_view.setText(banks[position]);
							account_bank_view.setTextColor(getResources().getColor(R.color.top_background_red));
							if(pop!=null){
								pop.dismiss();
								pop=null;
							}
						}
					});
					
					// Being focusable, touchable outside and having a non-null background drawable
					// lets a tap outside the popup dismiss it.
					pop=new PopupWindow();
					pop.setFocusable(true);
					pop.setOutsideTouchable(true);
					pop.setContentView(view);
					
					WindowManager wm = (WindowManager) AddBankNumActivity.this
							.getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					int height = wm.getDefaultDisplay().getHeight();
					pop.setWidth(width);
					// Height is three fifths of the screen, e.g. a 1920 px tall display gives 1152
					// px.
					pop.setHeight(height * 3 / 5);
					
					pop.setBackgroundDrawable(new BitmapDrawable());
					pop.setAnimationStyle(R.style.activityAnimation);
					
					// Overrides the full-screen width set above, so the popup drops down exactly
					// as wide as the bank label.
					pop.setWidth(account_bank_view.getWidth());
						
					pop.showAsDropDown(account_bank_view, 0, 0);
				}
			}, 300);
		}catch (Exception e) {
			// Any exception while scheduling is only printed, and no popup appears.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * One row per entry in banks. getItem returns null and getItemId returns 0, so callers must
	 * work with the row position.
	 */
	public class ListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater ;
		public ListAdapter(Context context){
			layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return banks.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ItemView itemView =null;
			// A recycled row already carries its ItemView holder in its tag, so the TextView
			// lookup happens only when a row is first inflated.
			if(convertView==null){
				itemView = new ItemView();
				convertView= layoutInflater.inflate(R.layout.item_integral_one, null);
				itemView.tv_text= (TextView) convertView.findViewById(R.id.tv_text);
				
				convertView.setTag(itemView);
			}else{
				itemView =(ItemView) convertView.getTag();
			}
			itemView.tv_text.setText(banks[position]);
			return convertView;
		}
	
		class ItemView {
			TextView tv_text;
		}
	}
	
	
	/**
	 * 如果用户的账号信息里有银行卡绑定过信息把银行名称显示出来
	 */
	private void setMyBankName(){
		// A non-empty loaded name is shown in the normal text color; otherwise the placeholder is
		// shown, which chgBankAccount reads as no bank chosen.
		if(bankname!=null&&!(bankname.equals(""))){
			account_bank_view.setText(bankname);
			account_bank_view.setTextColor(getResources().getColor(R.color.default_text_content));
		}else{
			account_bank_view.setText(getString(R.string.AddBankNum_china_bank));
		}
		
	}
	
	/**
	 * 银行卡号监听事件
	 */
	TextWatcher myBanckNumTextWatcher = new TextWatcher() {
		int selectionEnd = 0;
		private int cou = 0;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Runs the text through FileUtils.stringFilter; if that changes it, the field is
			// rewritten and the cursor goes to the edit start, and the setText re-enters this
			// watcher, which then finds the text unchanged.
			String editable = et_bank_num.getText().toString();
			String str = FileUtils.stringFilter(editable);
			if (!editable.equals(str)) {
				et_bank_num.setText(str);
				et_bank_num.setSelection(start);
			} else {
				// On an insertion inside the text the cursor moves past the new characters, e.g.
				// typing one digit at index 3 (start 3, before 0, count 1) puts it at 4; on a
				// deletion it stays at start.
				if (start < editable.length() && before <= 0) {
					et_bank_num.setSelection(start + count);
				} else {
					et_bank_num.setSelection(start);
				}
			}
			// cou records the field length after each change.
			cou = et_bank_num.length();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Keeps bankaccount equal to the field text after every change made once the field has
			// gained focus, so the masked text set after loading never replaces it.
			if(isNumChange){
				bankaccount=et_bank_num.getText().toString();
			}
		}
	};

	/**
	 * 开户支行监听事件
	 */
	TextWatcher mybranchTextWatcher = new TextWatcher() {
		int selectionEnd = 0;
		private int cou = 0;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Same filtering and cursor handling as the card-number watcher, applied to the branch
			// field.
			String editable = et_bank_branch.getText().toString();
			String str = FileUtils.stringFilter(editable);
			if (!editable.equals(str)) {
				et_bank_branch.setText(str);
				et_bank_branch.setSelection(start);
			} else {
				if (start < editable.length() && before <= 0) {
					et_bank_branch.setSelection(start + count);
				} else {
					et_bank_branch.setSelection(start);
				}
			}
			cou = et_bank_branch.length();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * 持卡人姓名监听事件
	 */
	TextWatcher mynameTextWatcher = new TextWatcher() {
		int selectionEnd = 0;
		private int cou = 0;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Same filtering and cursor handling as the card-number watcher, applied to the
			// cardholder name.
			String editable = et_person_name.getText().toString();
			String str = FileUtils.stringFilter(editable);
			if (!editable.equals(str)) {
				et_person_name.setText(str);
				et_person_name.setSelection(start);
			} else {
				if (start < editable.length() && before <= 0) {
					et_person_name.setSelection(start + count);
				} else {
					et_person_name.setSelection(start);
				}
			}
			cou = et_person_name.length();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		// Dispatches on the clicked view's id: bank list, save, skip, or back.
		public void onClick(View v) {
			Intent intent =null;
			switch (v.getId()) {
			case R.id.account_bank_view:
				showBankPop();
				break;
			case R.id.tv_save_info:
				// Save first asks for confirmation; chgBankAccount runs only from that dialog's
				// positive button.
				chgBankAccountDialog();
				
				break;
			case R.id.tv_skip:
				// Skip leaves for the main screen without saving anything.
				intent =new Intent(AddBankNumActivity.this,ActMain.class);
				startActivity(intent);
				AddBankNumActivity.this.finish();
				break;
			case R.id.ll_back:
				AddBankNumActivity.this.onBackPressed();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 对用户的账号信息做修改
	 */
	public void chgBankAccount(){
		//精确获取银行账户信息
		String name = masterName;
		// Starts from the values loaded by case 28 and switches to the field text for any field
		// that has gained focus, so an untouched masked number is never submitted.
		String bankaccount_num=bankaccount;
		if(isNameChange){
			name=et_person_name.getText().toString();
		}
		if(isNumChange){
			bankaccount_num=et_bank_num.getText().toString();
		}
		Log.i("AddBankNum", "name = "+name);
		Log.i("AddBankNum", "bankaccount = "+bankaccount_num);
		String bankaccountagin=et_bank_num_retype.getText().toString();
		String bank_branch=et_bank_branch.getText().toString();
		String bank_name=account_bank_view.getText().toString();
		String address = tv_address.getText().toString();
		// The placeholder label means no bank was chosen, so it is turned into an empty name for
		// validation.
		if(bank_name.equalsIgnoreCase(getString(R.string.AddBankNum_china_bank))){
			bank_name="";
		}
		// On failure only the first problem is reported, in this order: name, bank, branch or
		// address (one shared message), number empty, retype mismatch, length. For example a
		// matching seven-digit number gives the confirm-card-id toast, because the limits of 7 and
		// 8 agree for whole numbers.
		if(TextUtils.isEmpty(name)||TextUtils.isEmpty(bank_name)||TextUtils.isEmpty(bankaccount_num)||TextUtils.isEmpty(bank_branch)||TextUtils.isEmpty(bankaccountagin)
				||TextUtils.isEmpty(address)||!(bankaccount_num.equals(bankaccountagin))||bankaccount_num.length()<=7){
			if(TextUtils.isEmpty(name)){//持卡人姓名不能为空，请输入持卡人姓名
				Toast.makeText(AddBankNumActivity.this, getString(R.string.AddBankNum_input_bank_owner), Toast.LENGTH_SHORT).show();
			}else{
				if(TextUtils.isEmpty(bank_name)){
					Toast.makeText(AddBankNumActivity.this, getString(R.string.AddBankNum_china_bank), Toast.LENGTH_SHORT).show();
				}else{	
					if((!("").equals(bank_branch))&&(!("").equals(address))){
						if(TextUtils.isEmpty(bankaccount_num)){
							Toast.makeText(AddBankNumActivity.this, getString(R.string.AddBankNum_input_card_id), Toast.LENGTH_SHORT).show();
						}else if(!(bankaccount_num.equals(bankaccountagin))){
							Toast.makeText(AddBankNumActivity.this, getString(R.string.AddBankNum_input_card_id_dif), Toast.LENGTH_SHORT).show();
						}else if(bankaccount_num.length()<8){
							Toast.makeText(AddBankNumActivity.this, getString(R.string.AddBankNum_conform_card_id), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(AddBankNumActivity.this, getString(R.string.layout_activityaddbank_branch), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}else{
			// Joins bank and branch with one space, which case 28 splits again at the first space,
			// e.g. "BankA Branch1".
			String bank=bank_name+" "+bank_branch;
			// While a task is pending, further confirmed saves do nothing.
			if(bandbankaccountTask==null){
				bandbankaccountTask=new BandbankaccountTask(this,handler);
				// Parameter order: name, card number, bank with branch, province, city, area.
				String[] params={name,bankaccount_num,bank,province,city,area};
				bandbankaccountTask.execute(params);
			}
		}
	}
	
	public void chgBankAccountDialog(){
		// A message-only confirmation dialog; the negative button just closes it.
		final CommonTipDialog mDialog=new CommonTipDialog(this);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(R.string.AddBankNum_conform_modify_card_info));
		mDialog.setNegativeBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDialog!=null){
					mDialog.cancel();
				}
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is closed before chgBankAccount, so its validation toasts show on the
				// bare form.
				if(mDialog!=null){
					mDialog.cancel();
				}
				chgBankAccount();
			}
		});
		mDialog.show();
	}
	
	Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			// Every message, success or not, closes the progress dialog that initValue opened.
			ProgressDialogOperate.dismissProgressDialog();
			super.handleMessage(msg);
			try {
				JSONObject json =null;
				// When a message carries an object, it is parsed as JSON, and any ResultCode other
				// than 1000 shows the server Message and stops; for message 35 the task is also
				// released so the user can retry.
				if(msg.obj!=null){
					json=new JSONObject(msg.obj.toString());
					if(!(json.getInt("ResultCode")==1000)){
						Toast.makeText(AddBankNumActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
						if(msg.what==35){
							bandbankaccountTask=null;
						}
						return;
					}
				}
				switch (msg.what) {
				// Message 0 is reported as a network timeout and cancels any running save.
				case 0:
					Toast.makeText(AddBankNumActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				// Message 155 cancels any running save without a toast.
				case 155:
					stopAllTask();
					break;
				case 28:
					// Fills the form from the reply's "Data" object; every field is trimmed.
					JSONObject jsondata=json.getJSONObject("Data");
					bankaccount=jsondata.getString("bankaccount").trim();
					bankname=jsondata.getString("bankname").trim();
					//持卡人名称
					masterName = jsondata.getString("masterName").trim();
					
					province = jsondata.getString("bank_province").trim();
					city = jsondata.getString("bank_city").trim();
					area = jsondata.getString("bank_area").trim();
					
					//银行名称与支行以空格分隔
					int len =bankname.indexOf(" ");
					Log.i("AddBankNum", "len="+len);
					// For example "BankA Branch1" gives bankname "BankA" and bank_branch
					// "Branch1". A missing space (index -1) or a leading space (index 0) keeps the
					// whole string as bankname.
					if(len>0){
						bank_branch=  bankname.substring(len+1,bankname.length());
						bankname = bankname.substring(0,len);
					}
					Log.i("AddBankNum", "bank_branch="+bank_branch);
					Log.i("AddBankNum", "bankname="+bankname);
					Log.i("AddBankNum", "masterName = "+masterName);
					
					
					et_person_name.setText(masterName);
					et_bank_branch.setText(bank_branch);
					
					setMyBankName();//用户的银行名称
					
					// A stored number is shown as its first 3 characters, nine asterisks and its
					// last 4, e.g. "1234567890123456" becomes "123*********3456". The asterisks
					// are what make the focus listener clear the field.
					if(!TextUtils.isEmpty(bankaccount)){

						tvTopTitle.setText(R.string.AddBankNum_chg_bank);
						//修改银行卡号加*
						String substringEnd = bankaccount.substring(bankaccount.length()-4);
						
						String substringStart = bankaccount.substring(0,3);
						Log.i("AddBankNum", "substringEnd == "+substringEnd);
						Log.i("AddBankNum", "substringStart== "+substringStart);
						et_bank_num.setText(substringStart+"*********"+substringEnd);
					}else{
						tvTopTitle.setText(R.string.AddBankNum_add_bank);
						et_bank_num.setText(bankaccount);
					}
					// The region is shown when at least one of its three parts is non-empty;
					// missing parts show as blanks between the spaces.
					if(!TextUtils.isEmpty(province)||!TextUtils.isEmpty(city)||!TextUtils.isEmpty(area)){
						tv_address.setText(province+" "+city+" "+area);
					}
					
					break;
				case 35:
					// Releases the task so another save can be started.
					bandbankaccountTask=null;
					if(json.getInt("ResultCode")==1000){
						
						// In add mode success goes to the main screen; otherwise onBackPressed
						// finishes this screen, because addbank is false there.
						if(addbank){
							//表示登陆
							Intent intent =new Intent(AddBankNumActivity.this,ActMain.class);
							startActivity(intent);
							AddBankNumActivity.this.finish();
						}else{
							//表示从中心登陆到这里来
							AddBankNumActivity.this.onBackPressed();
						}
						
						Toast.makeText(AddBankNumActivity.this, getString(R.string.AddBankNum_save_success), Toast.LENGTH_SHORT).show();
						
					}else{
						Toast.makeText(AddBankNumActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
					}
					break;
				}
			} catch (JSONException e) {
				// A malformed reply is treated like a timeout: toast, then any running save is
				// cancelled.
				e.printStackTrace();
				Toast.makeText(AddBankNumActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		};
	};
	
	private void stopAllTask(){
		// Cancels with interruption allowed and clears the reference so chgBankAccount can start a
		// new task.
		if(bandbankaccountTask!=null){
			bandbankaccountTask.cancel(true);
			bandbankaccountTask=null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Views are released before super.onDestroy, and the save task is cancelled after it.
		destoryImageBackGround();
		super.onDestroy();
		stopAllTask();
	}
	
	
	
	private void destoryImageBackGround(){
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.ll_add_back));
		VpAux.destroyView(findViewById(R.id.et_person_name));
	}

	/**
	 * Spinner selections are ignored; the bank name comes only from the popup list.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
		
	}
	/**
	 * 添加银行卡模式下不允许返回
	 */
	@Override
	public void onBackPressed() {
		// Finishes directly without calling super. In add mode Back is swallowed, so the user can
		// leave only by saving or skipping.
		if(!addbank){
			AddBankNumActivity.this.finish();
		}else{
			return;
		}
	}
	
}
