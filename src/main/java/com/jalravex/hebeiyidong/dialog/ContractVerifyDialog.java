/*
 * Collects an ID card number, phone number and SMS code for a contract purchase, then opens
 * ConfirmOrderActivity once the server accepts them. The get-code button checks the phone number,
 * starts SendSMSCodeContractTask and starts a countdown on the button. The confirm button checks
 * every input and starts CheckContractStatusTask. Both tasks report back through
 * ContractPhoneHandler. The handler closes the shared progress dialog and clears the matching task
 * field, and on ResultCode "1000" it calls sendtoBuy, which builds the order JSON from the
 * product, the optional SKU and any gifts. A non-null task field blocks a second request of that
 * kind.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.activity.ConfirmOrderActivity;
import com.jalravex.hebeiyidong.activity.WebActivity;
import com.jalravex.hebeiyidong.task.CheckContractStatusTask;
import com.jalravex.hebeiyidong.task.SendSMSCodeContractTask;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.ZteUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractVerifyDialog extends Dialog implements View.OnClickListener {
    private View mDialogView;
    private ImageButton mCloseBtn;
    private Context mContext;
    private EditText mIDCardsNumView;
    private EditText mPhoneView;
    private EditText mVerifyCodeView;
    private Button mConfrimBtn;
    private String mIDCardsNum;
    private String mPhone;
    private String mVerifyCode;
    private TextView mReadAggrementView;
    private CheckBox mAggrementView;
    private boolean mAggrement;
    private ScrollView mScrollView;
    private Button mGetVerifyCode;
    private CheckContractStatusTask checkContractStatusTask;
    private SendSMSCodeContractTask sendSMSCodeContractTask;
    private TimerTask task;
    /**
     * Not used for validation here; it is only forwarded to ConfirmOrderActivity as the
     * "isNeedVerifyCode" extra.
     */
    private boolean isNeedVerifyCode;
    /**
     * Seconds left on the get-code button. startCountDown resets it to 60 before each run, so the
     * 120 here is never shown.
     */
    private int time = 120;
    /**
     * One Timer for the dialog's lifetime; each countdown schedules a new TimerTask on it.
     */
    private Timer timer = new Timer();
    private LinearLayout ll_argeement;
    /**
     * Created when the field is initialised, so it binds to the Looper of the thread that builds
     * the dialog, which must therefore be one with a Looper (normally the main thread).
     */
    private ContractPhoneHandler handler = new ContractPhoneHandler();
    //购买数据
    private JSONObject jsonTotolObject;
    /**
     * May be null when no SKU was chosen; validateTask and sendtoBuy then fall back to skuid "0"
     * and the product's own SellPrice.
     */
    private JSONObject jsonSkuObject;
    /**
     * Quantity written as goodsnum on the main product and on every gift entry.
     */
    private int num;
    private String mStoreid;
    @SuppressLint("InflateParams")
    public ContractVerifyDialog(Context context, int theme, JSONObject jsonTotolObject,
                                JSONObject jsonSkuObject, int num, String mStoreid, boolean isNeedVerifyCode) {
        // The context is cast to Activity here and in the countdown, so it must be an Activity,
        // not an application context.
        super(context, theme);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_contract_verify,null);
        setContentView(mDialogView);
        this.mContext = context;
        ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.jsonTotolObject = jsonTotolObject;
        this.jsonSkuObject = jsonSkuObject;
        this.num = num;
        this.mStoreid = mStoreid;
        this.isNeedVerifyCode = isNeedVerifyCode;
        initView();
        initEvent();
        System.out.println("jsonTotal=" + jsonTotolObject + "; jsonSku=" + jsonSkuObject);
    }

    private void initView() {
        ll_argeement = (LinearLayout) mDialogView.findViewById(R.id.ll_argeement);
        ll_argeement.setOnClickListener(this);
        mGetVerifyCode = (Button) mDialogView.findViewById(R.id.btn_agreement_getverifycode);
        mCloseBtn = (ImageButton) mDialogView.findViewById(R.id.ib_close);
        mReadAggrementView = (TextView) mDialogView.findViewById(R.id.aggrement_detail);
        mAggrementView = (CheckBox) mDialogView.findViewById(R.id.cb_detail);
        mIDCardsNumView = (EditText) mDialogView.findViewById(R.id.et_aggrement_IDCard);
        mIDCardsNumView.setOnClickListener(this);
        // Each field gets its own listener instance because the listener keeps the saved hint in a
        // field; a shared instance would mix up hints between fields.
        mIDCardsNumView.setOnFocusChangeListener(new MyfocusChangedListener());
        mPhoneView = (EditText) mDialogView.findViewById(R.id.et_aggrement_phone);
        mPhoneView.setOnClickListener(this);
        mPhoneView.setOnFocusChangeListener(new MyfocusChangedListener());
        mVerifyCodeView = (EditText) mDialogView.findViewById(R.id.et_aggrement_code);
        mVerifyCodeView.setOnClickListener(this);
        mVerifyCodeView.setOnFocusChangeListener(new MyfocusChangedListener());
        mConfrimBtn = (Button) mDialogView.findViewById(R.id.btn_confirm);
        // Looked up through the dialog rather than mDialogView; both work, since setContentView
        // has already attached mDialogView.
        mScrollView = (ScrollView) findViewById(R.id.myscroll);
    }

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
                Intent intentPreview=new Intent(mContext, WebActivity.class);
                intentPreview.putExtra("url","http://h5.example/html/contractProtocol.html");
                mContext.startActivity(intentPreview);
                break;
            // Lets a tap anywhere on the agreement row flip the checkbox, not only a tap on the
            // box.
            case  R.id.ll_argeement:
                if(mAggrementView.isChecked()){
                    mAggrementView.setChecked(false);
                }else {
                    mAggrementView.setChecked(true);
                }
                break;
            case R.id.et_aggrement_IDCard:
            case R.id.et_aggrement_phone:
            case R.id.et_aggrement_code:
                // Delayed by 100 ms so the scroll happens after the keyboard has resized the
                // window; scrolling at once would use the old height.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);
                break;
            case R.id.btn_agreement_getverifycode:
                // 获取验证码
                mPhone=mPhoneView.getText().toString();
                if (TextUtils.isEmpty(mPhone) || !ZteUtil.isPhoneValid(mPhone)) {
                    Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The countdown starts even when a code request is already pending and no new task
                // is created; the button is disabled until the countdown ends, which stops
                // repeated taps.
                getVeriyCodeTask();
                startCountDown();
                break;
            case R.id.btn_confirm:
                if (verifyInput()){
                    validateTask();
                }
                break;
        }
    }

    /**
     * Sends phone, code, a fixed "0", product Id and SKU Id, in that order, to
     * CheckContractStatusTask. If reading an Id throws, the exception is printed and the defaults
     * stay: "" for productid and "0" for skuid.
     */
    private void validateTask() {
        String productid="";
        String skuid="0";
        try {
            productid=jsonTotolObject.getString("Id");
            if(jsonSkuObject==null){
                skuid="0";
            }else {
                skuid=jsonSkuObject.getString("Id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String phonenum=mPhoneView.getText().toString();
        String verifycode=mVerifyCodeView.getText().toString();
        //启动请求任务校验号码和验证码
        if (!ProgressDialogOperate.isShowing()){
            ProgressDialogOperate.showProgressDialog(mContext,handler);
        }
        // Acts as a single-flight guard: while a check is pending, further confirm taps send
        // nothing. The field is cleared by handler message 237 or by stopAllTask.
        if (checkContractStatusTask==null){
            checkContractStatusTask=new CheckContractStatusTask(mContext,handler);
            String[] params={phonenum,verifycode,"0",productid,skuid};
            checkContractStatusTask.execute(params);
        }
    }

    private void getVeriyCodeTask() {
        String phonenum=mPhoneView.getText().toString();
        if (sendSMSCodeContractTask==null){
            ProgressDialogOperate.showProgressDialog(mContext,handler);
            sendSMSCodeContractTask=new SendSMSCodeContractTask(mContext,handler);
            // Sends the phone number and the product's "virtual_type", which optString turns into
            // "" when the key is absent.
            String[] params={phonenum,jsonTotolObject.optString("virtual_type")};
            sendSMSCodeContractTask.execute(params);
        }
    }


    /**
     * Example: time is set to 60 and the task runs at once, then every 1000 ms. The button shows
     * 60, 59, … 1, and on the 61st tick time is 0, so the button is enabled again with its label
     * restored and the task cancelled. Each UI update is posted through runOnUiThread because
     * TimerTask runs on the Timer's own thread.
     */
    private void startCountDown() {
        mGetVerifyCode.setEnabled(false); // 倒计时开始前，应该能点击； 开始后，不能点击
        task = new TimerTask() {

            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (time<=0 ) {
                            mGetVerifyCode.setEnabled(true);
                            mGetVerifyCode.setText("获取验证码");
                            task.cancel();
                        } else {
                            mGetVerifyCode.setText(time + "");
                        }
                        // Still runs on the tick that cancels the task, leaving time at -1 until
                        // the next startCountDown sets it back to 60.
                        time--;
                    }
                });
            }
        };
        time = 60;
        timer.schedule(task, 0, 1000);

    }

    /**
     * Checks run in a fixed order: agreement ticked, then ID card format, then phone format, then
     * a non-empty code. The first failure shows its toast and returns false. The trimmed ID card
     * and phone are kept in fields because sendtoBuy later passes them to ConfirmOrderActivity.
     */
    private boolean verifyInput() {
        boolean flag = false;
        mIDCardsNum = mIDCardsNumView.getText().toString().trim();
        mPhone = mPhoneView.getText().toString().trim();
        mVerifyCode = mVerifyCodeView.getText().toString().trim();
        mAggrement = mAggrementView.isChecked();
        if (!mAggrement) {
            Toast.makeText(mContext, "未同意电子协议", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(mIDCardsNum)
                && ZteUtil.checkIDCardsNum(mIDCardsNum)) {
            if (!TextUtils.isEmpty(mPhone) && ZteUtil.isPhoneValid(mPhone)) {
                if (TextUtils.isEmpty(mVerifyCode)) {
                    Toast.makeText(mContext, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                } else {
                    flag = true;
                }
            } else {
                Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(mContext, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }
    /**
     * Builds a JSON array whose first entry is the main product (type "1") and whose other entries
     * are gifts (type "2"). It passes the array as a string in "data", along with the flags and
     * identity extras, then closes the dialog. If any key is missing, the exception is caught with
     * nothing done, so neither the activity start nor dismiss happens.
     */
    protected void sendtoBuy() {
        Intent buyIntent=new Intent();
        buyIntent.setClass(mContext, ConfirmOrderActivity.class);
        try {
            JSONArray jsonToBuy=new JSONArray();
            JSONObject mainProduct=new JSONObject();
            mainProduct.put("img_url", jsonTotolObject.getString("Image_300_300"));
            mainProduct.put("type", "1");
            mainProduct.put("title", jsonTotolObject.getString("ProductName"));
            if(jsonSkuObject!=null){
                // SKU values are copied with get(), keeping their original JSON types, whereas the
                // fallback branch writes fixed strings such as "0" and "".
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
                mainProduct.put("currentPrice", jsonTotolObject.getString("SellPrice"));
            }
            mainProduct.put("goodsid", jsonTotolObject.getString("Id"));
            mainProduct.put("parentid", "0");
            mainProduct.put("storeid", mStoreid);
            mainProduct.put("goodsnum", num);
            jsonToBuy.put(mainProduct);
            // getJSONArray throws when "Gifts" is absent, which ends sendtoBuy through its catch
            // block; an empty array just skips the gift entries.
            if(jsonTotolObject.getJSONArray("Gifts").length()!=0){
                putGiftProduct(jsonToBuy,num);
            }
            buyIntent.putExtra("data", jsonToBuy.toString());
            buyIntent.putExtra("isNeedVerifyCode", isNeedVerifyCode);
            buyIntent.putExtra("isBuy", true);
            buyIntent.putExtra("IDcard", mIDCardsNum);
            buyIntent.putExtra("phonenum", mPhone);
            mContext.startActivity(buyIntent);
            dismiss();
        } catch (Exception e) {
        }
    }
    /**
     * Adds one entry per gift. Each gift's parentid is the main product's Id, and each gift gets
     * the same goodsnum as the main product. Gift option ids are "", unlike the "0" used for a
     * main product without a SKU. A JSON error partway through leaves the gifts added so far in
     * the array.
     */
    private void putGiftProduct(JSONArray jsonToBuy, int num) {
        try {
            JSONArray giftsArray=jsonTotolObject.getJSONArray("Gifts");
            for(int i=0;i<giftsArray.length();i++){
                JSONObject gift=new JSONObject();
                gift.put("img_url", giftsArray.getJSONObject(i).getString("ImageUrl"));
                gift.put("type", "2");
                gift.put("title", giftsArray.getJSONObject(i).getString("ProductName"));
                gift.put("skuid", "0");
                gift.put("color_title", "");
                gift.put("unit_title", "");
                gift.put("package_title", "");
                gift.put("color_basetitle", "");
                gift.put("unit_basetitle", "");
                gift.put("package_basetitle", "");
                gift.put("color_id", "");
                gift.put("unit_id", "");
                gift.put("package_id", "");
                gift.put("currentPrice", giftsArray.getJSONObject(i).get("SellPrice"));
                gift.put("goodsid", giftsArray.getJSONObject(i).get("Id"));
                gift.put("parentid", jsonTotolObject.getString("Id"));
                gift.put("storeid", mStoreid);
                gift.put("goodsnum", num);
                jsonToBuy.put(gift);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Cancels both network tasks with interruption and nulls them, so that the next button tap can
     * start fresh ones. The handler also calls it when a reply cannot be parsed.
     */
    public void stopAllTask(){
        if (checkContractStatusTask!=null){
            checkContractStatusTask.cancel(true);
            checkContractStatusTask =null;
        }
        if (sendSMSCodeContractTask!=null){
            sendSMSCodeContractTask.cancel(true);
            sendSMSCodeContractTask =null;
        }
    }

    /**
     * Hides the hint while a field has focus and restores it when focus leaves. A non-empty hint
     * is remembered before it is cleared, so the empty hint seen on the next focus change does not
     * overwrite it.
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
     * Message codes: 0 means a timeout and clears only the SMS task field; 237 is the contract
     * check result; 236 is the SMS send result, and its Message text is shown as a toast. Any
     * other code only closes the progress dialog.
     */
    class ContractPhoneHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressDialogOperate.dismissProgressDialog();
            try {
                switch (msg.what) {
                    case 0:
                        sendSMSCodeContractTask=null;
                        Toast.makeText(mContext,
                                mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    case 237:
                        checkContractStatusTask=null;
                        // The reply arrives as text in msg.obj and is parsed here. Only ResultCode
                        // "1000" goes on to sendtoBuy; any other code shows the server's Message.
                        JSONObject jsonObject=new JSONObject(msg.obj.toString());
                        if(jsonObject.getString("ResultCode").equals("1000")){
                            sendtoBuy();
                        }else {
                            Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 236:
                        sendSMSCodeContractTask=null;
                        Toast.makeText(mContext,
                                new JSONObject(msg.obj.toString()).getString("Message"), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext,
                        mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                stopAllTask();
            }
        }

        /**
         * Returns true when the integer under "Data" is 0. It throws if that key is missing or not
         * a number.
         */
        private boolean isTransact(JSONObject jsonObject) throws JSONException {
            int flag=jsonObject.getInt("Data");
            return flag==0 ? true: false;
        }
    }
}
