/*
 * A dialog collects an ID number, a phone number and a verification code, requires the agreement
 * checkbox to be ticked, and then runs one of two server checks, chosen by type. The get-code
 * button starts the carrier check and a 60-second button countdown. The confirm button runs
 * verifyInput and then validateTask when type is 4 or ValidateContractTask when type is 1. Each
 * AsyncTask reports back through ContractPhoneHandler, which switches on msg.what and nulls the
 * matching task field so the same request can run again. On success it opens ConfirmOrderActivity,
 * so the setters for the JSON objects, num, storeid and productID must be called before confirm.
 */
package com.jalravex.hebeiyidong.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.activity.ConfirmOrderActivity;
import com.jalravex.hebeiyidong.activity.WebActivity;
import com.jalravex.hebeiyidong.task.GetVerifyCodeTask;
import com.jalravex.hebeiyidong.task.IsYIDONGNumberTask;
import com.jalravex.hebeiyidong.task.ValidateContractTask;
import com.jalravex.hebeiyidong.task.VerifySignCodeTask;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAggrementDialog extends Dialog implements View.OnClickListener{
	private View mDialogView;
	private ImageButton mCloseBtn;	//关闭合约协议
	private TextView mReadAggrementView;	//查看并阅读合约协议	
	private CheckBox mAggrementView;//是否阅读合约协议
	private EditText mIDCardsNumView;//身份证编号
	private EditText mPhoneView;
	private Button mGetVerifyCode;
	private EditText mVerifyCodeView;
	private Button mConfrimBtn;
	private TextView mTv_note;
	/**
	 * 用户是否已经勾选了阅读协议
	 */
	private boolean mAggrement;
	/**
	 * 用户输入的身份证号码
	 */
	private String mIDCardsNum;
	private String mPhone;
	private String mVerifyCode;
	/**
	 * Read from jsonSkuObject's "Id" in ValidateContractTask; stays null if that read fails the
	 * first time, and is still sent.
	 */
	private String SkuID;
	/**
	 * sendtoBuy falls back to placeholder ids and the product's SellPrice when this is null.
	 */
	private JSONObject jsonSkuObject;	//合约机对应的sku的json对象
	/**
	 * Must be set before a successful result arrives, because sendtoBuy reads Image_300_300,
	 * ProductName, Id, SellPrice and Gifts from it unconditionally.
	 */
	private JSONObject jsonTotolObject;	//合约机商品总json对象
	/**
	 * Each task field doubles as an in-flight guard: a non-null value blocks a second request of
	 * that kind until the handler or stopAllTask sets it back to null.
	 */
	private VerifySignCodeTask verifySignCodeTask;//验证签约码
	private GetVerifyCodeTask getVerifyCodeTask;//获取验证码
	private IsYIDONGNumberTask isYIDONGNumberTask;//判断是否移动
	private ValidateContractTask validateContractTask;//合约验证
	private Context mContext;
	/**
	 * startCountDown overwrites this with 60 before scheduling, so the countdown length comes from
	 * there.
	 */
	private int time=120;
	/**
	 * One Timer for the dialog's lifetime; each countdown schedules a new TimerTask on it.
	 */
	private Timer timer=new Timer();
	private TimerTask task ;
	private String mStoreid;
	/**
	 * Written as goodsnum on the main product and on every gift entry.
	 */
	private int num;
	private ContractPhoneHandler handler = new ContractPhoneHandler();
	private String productID;
	private boolean isNeedVerifyCode;
	/**
	 * Chooses the cart branch when the sign-code check succeeds (case 7 only); the contract check
	 * (case 227) ignores it.
	 */
	boolean fromCart = false;
	private JSONArray checkedCartArray = null;
	/**
	 * Compared with NAKED and CONTRACT; any other value keeps the layout's default hint and makes
	 * the confirm button do nothing after validation.
	 */
	private int type = 0;
	private int NAKED = 4;
	private int CONTRACT = 1;
	
	/**
	 * type is assigned before initView because initView reads it to pick the hint and note text; a
	 * later setType changes only which check confirm runs.
	 */
	@SuppressLint("InflateParams")
	public PhoneAggrementDialog(Context context, int theme, int type) {
		super(context,theme);		
		// Inflating with a null parent drops the layout root's layout params, which is what the
		// InflateParams suppression covers.
		mDialogView  = LayoutInflater.from(context).inflate(R.layout.dialog_phone_aggrement, null);
		setContentView(mDialogView);
		mContext = context;
		this.type =type;
		initView();
		initEvent();
	}
	
	/**
	 * Plain setters with no validation; the owner calls them after construction and before the
	 * user confirms.
	 */
	public void setjsonTotolObject(JSONObject jsonTotolObject) {
		this.jsonTotolObject = jsonTotolObject;
	}
	
	public void setjsonSkuObject(JSONObject jsonSkuObject) {
		this.jsonSkuObject = jsonSkuObject;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	
	public void setNum(int num){
		this.num=num;
	}
	
	public void setProductID(String productID) {
		this.productID = productID;
	}
	
	public void setStoreid(String mStoreid) {
		this.mStoreid = mStoreid;
	}
	
	public void setIsNeedVerifyCode(boolean isNeedVerifyCode){
		this.isNeedVerifyCode = isNeedVerifyCode;
	}
	
	private void initView() {
		mGetVerifyCode = (Button)mDialogView.findViewById(R.id.btn_agreement_getverifycode);
		mCloseBtn = (ImageButton)mDialogView.findViewById(R.id.ib_close);
		mReadAggrementView = (TextView)mDialogView.findViewById(R.id.aggrement_detail);
		mAggrementView = (CheckBox)mDialogView.findViewById(R.id.cb_detail);
		mIDCardsNumView=(EditText)mDialogView.findViewById(R.id.et_aggrement_IDCard);
		mPhoneView = (EditText)mDialogView.findViewById(R.id.et_aggrement_phone);
		mVerifyCodeView = (EditText)mDialogView.findViewById(R.id.et_aggrement_code);
		mConfrimBtn = (Button)mDialogView.findViewById(R.id.btn_confirm);
		mTv_note = (TextView)mDialogView.findViewById(R.id.tv_note);
		Log.i("devone", "type = "+type);
		if(type == NAKED){
			mPhoneView.setHint(R.string.aggrement_phone_hint1);
			mTv_note.setText(R.string.aggrement_check1);
			Log.i("devone", "type = NAKED");
		}else if(type == CONTRACT){
			mPhoneView.setHint(R.string.aggrement_phone_hint2);
			mTv_note.setText(R.string.aggrement_check2);
			Log.i("devone", "type = CONTRACT");
		}
	}

	public void setFromCart(boolean flag){
		fromCart = flag;
	}
	
	public void setCheckedCartArray(JSONArray checkedCartArray){
		this.checkedCartArray = checkedCartArray;
	}
	
	/**
	 * The checkbox gets no listener; its state is read only when confirm is pressed.
	 */
	private void initEvent() {
		mCloseBtn.setOnClickListener(this);
		mReadAggrementView.setOnClickListener(this);
		mConfrimBtn.setOnClickListener(this);
		mGetVerifyCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_close:
			dismiss();
			break;
		case R.id.aggrement_detail:
			Intent intentPreview = new Intent(mContext, WebActivity.class);
			intentPreview.putExtra("url", "http://shop.example/html/contractProtocol_shop.html");
			
			mContext.startActivity(intentPreview);
			break;
		case R.id.btn_agreement_getverifycode:
			mPhone = mPhoneView.getText().toString();
			// The empty check runs first, so checkPhone only sees non-empty text.
			if (!TextUtils.isEmpty(mPhone) && VerifyUtils.checkPhone(mPhone)) {
				// Carrier check and countdown both start right away; the countdown keeps running
				// whatever the carrier result is.
				IsYIDONGNumberTask();
				startCountDown();
			} else {
				Toast.makeText(mContext, R.string.aggrement_phone_null, Toast.LENGTH_SHORT).show();
			}			
			break;
		case R.id.btn_confirm:
			// verifyInput also stores mPhone and mIDCardsNum, which sendtoBuy later puts into the
			// intent.
			if(verifyInput()){
				if(type == NAKED){
					validateTask();
				}else if (type == CONTRACT) {
					ValidateContractTask();
				}
			}
			break;

		default:
			break;
		}

	}
	/**
	 * 请求签约验证
	 */
	private void validateTask(){
		String phonenum=mPhoneView.getText().toString();
		String verifycode=mVerifyCodeView.getText().toString();
		if(verifySignCodeTask==null){
			// The progress dialog is shown only if none is up, and it is dismissed by handler
			// cases 7 and 0.
			if(!ProgressDialogOperate.isShowing()){
				ProgressDialogOperate.showProgressDialog(mContext, handler);
			}
			verifySignCodeTask=new VerifySignCodeTask(mContext, handler);
			String[] params={verifycode, phonenum};
			verifySignCodeTask.execute(params);
		}
	}
	
	private void ValidateContractTask(){
		String phonenum=mPhoneView.getText().toString();
		String verifycode=mVerifyCodeView.getText().toString();
		// jsonSkuObject must be set before this runs: a null here fails in toString, and only a
		// JSONException from getString is caught.
		try {
			Log.i("devone", "jsonSkuObject = "+jsonSkuObject.toString());
			SkuID=jsonSkuObject.getString("Id");
			Log.i("devone", "phonenum = "+phonenum);
			Log.i("devone", "SkuID = "+SkuID);
			Log.i("devone", "productID = "+productID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(validateContractTask==null){
			if(!ProgressDialogOperate.isShowing()){
				ProgressDialogOperate.showProgressDialog(mContext, handler);
			}
			validateContractTask = new ValidateContractTask(mContext, handler);
			// Parameter order is phone, SKU id, verification code, product id; the result comes
			// back as message 227.
			String[]params={phonenum,SkuID,verifycode,productID};
			validateContractTask.execute(params);
		}
	}
	/**
	 * 获取验证码
	 */
	private void getVeriyCodeTask(){
		String phonenum=mPhoneView.getText().toString();
		if(getVerifyCodeTask==null){
			getVerifyCodeTask=new GetVerifyCodeTask(mContext, handler);
			// Unlike the two validation tasks, this request shows no progress dialog, so cases 800
			// and 801 have nothing to dismiss.
			String[] params={"4",phonenum};
			getVerifyCodeTask.execute(params);
		}
	}
	/**
	 * 判断是否是移动卡号
	 */
	private void IsYIDONGNumberTask(){
		String phonenum=mPhoneView.getText().toString();
		if(isYIDONGNumberTask==null){
			isYIDONGNumberTask=new IsYIDONGNumberTask(mContext, handler);
			String[] params={phonenum};
			isYIDONGNumberTask.execute(params);
		}
	}
	
	
	
	/**
	 * Built as a field initializer, so it binds to the Looper of the thread that constructs the
	 * dialog, normally the UI thread where the toasts and view updates must run.
	 */
	class ContractPhoneHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject jsonObject = null;       
	            try { 
	            	// A null payload or the literal "anyType{}" leaves jsonObject null; cases 7,
	            	// 226 and 227 dereference it, so they depend on a real JSON body.
	            	if((msg.obj != null) && (!msg.obj.equals("anyType{}"))){
	            		jsonObject = new JSONObject(msg.obj.toString()); 
	            	}
					switch (msg.what) {
					case 800://获取验证码成功	
						getVerifyCodeTask=null;
						Toast.makeText(mContext, R.string.getverifycode_success, Toast.LENGTH_LONG).show();
						break;
					case 801://获取验证码失败
						getVerifyCodeTask=null;
						Toast.makeText(mContext, R.string.getverifycode_fail, Toast.LENGTH_LONG).show();
						break;
					case 7://签约验证结果
						ProgressDialogOperate.dismissProgressDialog();
						verifySignCodeTask=null;
						// ResultCode 1000 is the success branch. Any other code clears the code
						// field so the user must enter a fresh one.
						if(jsonObject.getInt("ResultCode")==1000){
							// From the cart, the selected cart array is forwarded as-is with isBuy
							// false; otherwise sendtoBuy builds a one-product list with isBuy
							// true.
							if(fromCart){
								Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
								intent.putExtra("data", checkedCartArray.toString());
								intent.putExtra("isBuy", false);
								mContext.startActivity(intent);
								dismiss();
							}else {
								Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
								sendtoBuy();
							}
						} else {
							mVerifyCodeView.setText("");//还原验证码
							Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						}
						break;
					case 226://判断是否是移动卡
						isYIDONGNumberTask=null;
						// A non-1000 result with Data equal to 1 opens the blocking notice dialog;
						// any other non-1000 Data, and the 1000 case, just toast the server
						// Message.
						if(jsonObject.getInt("ResultCode")!=1000){
							if(jsonObject.getInt("Data")==1){
								showNotYidongDialog();
							}else{
								Toast.makeText(mContext,jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(mContext,jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
						}
						break;
					case 227://合约验证结果
						ProgressDialogOperate.dismissProgressDialog();
						validateContractTask =null;
						if(jsonObject.getInt("ResultCode")==1000){  
							Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
							sendtoBuy();
						}else{
							mVerifyCodeView.setText("");//还原验证码
							Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						}
						break;
					// stopAllTask cancels the sign, carrier and contract tasks, but not
					// getVerifyCodeTask, which only cases 800 and 801 clear.
					case 0://网络错误
						ProgressDialogOperate.dismissProgressDialog();
						mVerifyCodeView.setText("");//还原验证码
						Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
						stopAllTask();
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
				}
		}

		/**
		 * Returns true only when Data is exactly 0; a missing or non-integer Data throws a
		 * JSONException instead.
		 */
		private boolean isTransact(JSONObject jsonObject) throws JSONException {
			int flag = jsonObject.getInt("Data");
			Log.i("devtwo", "devtwo isTransact flat="+flag);
			if(flag == 0){
				return true;
			}else{
				return false;
			}
		}
		
	}
	/**
	 * 提示不是移动卡对话框
	 */
	private void showNotYidongDialog(){
		final NoYidongDialog lmDialog = new NoYidongDialog(mContext);
		lmDialog.setCancelable(false);
		lmDialog.setPositiveBtnListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v){
				lmDialog.cancel();
			}
		});
		lmDialog.show();
	}
	
	/**
	 * 判断是否不是移动卡
	 * @param phone
	 * @return
	 */
	private boolean isNoYidong(String phone){
		String phoneBandString = phone.trim().substring(0, 3);
		Log.i("devone", "phoneBandString == "+phoneBandString);
		if(phoneBandString.equals("134")||phoneBandString.equals("135")
				||phoneBandString.equals("136")||phoneBandString.equals("137")
				||phoneBandString.equals("138")||phoneBandString.equals("139")
				||phoneBandString.equals("158")||phoneBandString.equals("159")
				||phoneBandString.equals("157")||phoneBandString.equals("150")
				||phoneBandString.equals("151")||phoneBandString.equals("187")
				||phoneBandString.equals("188")){
			return false;
		}else{
			return true;
		}
	}
	
	  
	/**
	 * 获取验证码按钮倒计时，倒计时期间按钮不可点击
	 */
	private void startCountDown(){
    	mGetVerifyCode.setEnabled(false);
    	task = new TimerTask() {
              @Override
              public void run() {
                  ((Activity)mContext).runOnUiThread(new Runnable() {
                      public void run() {
                          if (time <= 0) {
                          	 mGetVerifyCode.setEnabled(true);
                             mGetVerifyCode.setText(mContext.getString(R.string.aggrement_code_get));
                             // Cancelling the task stops further ticks but leaves the shared Timer
                             // alive for the next countdown.
                             task.cancel();
                          } else {
                          	mGetVerifyCode.setText(time+"");
                          }
                          // Runs on the final tick too, so time ends at -1 until the next
                          // startCountDown resets it.
                          time--;
                      }
                     
                  });
                 
              }
              
              
          };
          time=60;
          // Zero delay makes the first tick show the full count at once; the period is one second.
          timer.schedule(task, 0,1000); //单位为毫秒
    }

	
	/**
	 * Checks run in a fixed order (agreement, then phone format, then non-empty code) and only the
	 * first failure is toasted. The ID number is trimmed and stored but not checked.
	 */
	private boolean verifyInput() {	
		mIDCardsNum=mIDCardsNumView.getText().toString().trim();
		mPhone = mPhoneView.getText().toString().trim();
		mVerifyCode = mVerifyCodeView.getText().toString().trim();
		mAggrement = mAggrementView.isChecked();    	
		boolean result = false;
		if (!mAggrement) {
			Toast.makeText(mContext, R.string.aggrement_readed_no, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mPhone)||!VerifyUtils.checkPhone(mPhone)) {
			Toast.makeText(mContext, R.string.aggrement_phone_null, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mVerifyCode)) {
			Toast.makeText(mContext, R.string.aggrement_code_null, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}	
	
    /**
     * The main product gets type "1" and gifts get type "2". Any exception, including a missing
     * key in jsonTotolObject, is caught silently, so the dialog stays open and no activity starts.
     */
    protected void sendtoBuy(){     	
    	Intent buyIntent=new Intent();
    	buyIntent.setClass(mContext, ConfirmOrderActivity.class);
        try {
			JSONArray jsonToBuy = new JSONArray();
			//主商品信息
			JSONObject mainProduct = new JSONObject();
			mainProduct.put("img_url", jsonTotolObject.getString("Image_300_300"));
			mainProduct.put("type","1");
			mainProduct.put("title", jsonTotolObject.getString("ProductName"));
			// With no SKU, the id fields fall back to "0", the titles to empty strings, and the
			// price to the product's SellPrice.
			if(jsonSkuObject != null){
				mainProduct.put("skuid", jsonSkuObject.get("Id"));			
				mainProduct.put("unit_basetitle",jsonSkuObject.get("Unit_Basetitle"));					
				mainProduct.put("color_basetitle",jsonSkuObject.get("Color_Basetitle"));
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
				mainProduct.put("color_title","");
				mainProduct.put("unit_title", "");					
				mainProduct.put("package_title","");
				mainProduct.put("unit_basetitle","");					
				mainProduct.put("color_basetitle","");
				mainProduct.put("color_id", "0");
				mainProduct.put("unit_id", "0");
				mainProduct.put("package_id","0");					
				mainProduct.put("package_basetitle", "");	
				mainProduct.put("currentPrice", jsonTotolObject.getString("SellPrice"));
			}
			mainProduct.put("goodsid", jsonTotolObject.getString("Id"));					
			// The main product's parentid is "0"; each gift's parentid is the main product's Id,
			// which ties the two together.
			mainProduct.put("parentid","0");
			mainProduct.put("storeid",mStoreid);
			mainProduct.put("goodsnum",num);				
			jsonToBuy.put(mainProduct);	
			// A missing Gifts key throws here and lands in the silent catch, so no order screen
			// opens; an empty array just skips the gifts.
			if(jsonTotolObject.getJSONArray("Gifts").length()!=0){
				putGiftProduct(jsonToBuy,num);
			}
			buyIntent.putExtra("data", jsonToBuy.toString());	
			buyIntent.putExtra("isNeedVerifyCode",isNeedVerifyCode);
			buyIntent.putExtra("isBuy",true);
			buyIntent.putExtra("IDcard",mIDCardsNum);
			buyIntent.putExtra("phonenum",mPhone);
			mContext.startActivity(buyIntent);
			dismiss();
        } catch (Exception e) {
		}			
	}
    
    /**
     * Appends one entry per gift, copying ImageUrl, ProductName, SellPrice and Id, with the same
     * quantity and store. A JSONException partway through keeps the gifts already added, and
     * sendtoBuy still continues.
     */
    private void putGiftProduct(JSONArray jsonToBuy ,int num) {
    	try {
    		JSONArray giftsArray=jsonTotolObject.getJSONArray("Gifts");
    		for (int i = 0; i < giftsArray.length(); i++) {
		    		JSONObject gift = new JSONObject();
		    		gift.put("img_url", giftsArray.getJSONObject(i).getString("ImageUrl"));
		    		gift.put("type","2");
		    		gift.put("title", giftsArray.getJSONObject(i).getString("ProductName"));					
		    		gift.put("skuid","0");
		    		gift.put("color_title","");
		    		gift.put("unit_title","");					
		    		gift.put("package_title","");						
		    		gift.put("color_basetitle","");
		    		gift.put("unit_basetitle","");					
		    		gift.put("package_basetitle","");
		    		gift.put("color_id","");
		    		gift.put("unit_id","");					
		    		gift.put("package_id","");						
		    		gift.put("currentPrice",giftsArray.getJSONObject(i).get("SellPrice"));					
		    		gift.put("goodsid",giftsArray.getJSONObject(i).get("Id"));
		    		gift.put("parentid",jsonTotolObject.getString("Id"));
		    		gift.put("storeid",mStoreid);
		    		gift.put("goodsnum",num);				
					jsonToBuy.put(gift);			
    		}
    	}catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    /**
     *	停止异步任务
     */
    public void stopAllTask(){
    	if(verifySignCodeTask!=null){
    		verifySignCodeTask.cancel(true);
    		verifySignCodeTask=null;
    		}
    	if(isYIDONGNumberTask!=null){
    		isYIDONGNumberTask.cancel(true);
    		isYIDONGNumberTask=null;
    		}
    	if(validateContractTask!=null){
    		validateContractTask.cancel(true);
    		validateContractTask=null;
    	}
    }
	
	

}
