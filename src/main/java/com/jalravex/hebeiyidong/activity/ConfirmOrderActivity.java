/*
 * Shows an order-confirmation screen for the goods passed in as a JSON array in the intent's
 * "data" extra. It collects address, payment mode, message and invoice, submits the order and then
 * starts payment. onCreate splits the cart into main goods (type "1") and attached sale goods
 * (type "3", grouped by parentid), sums a price and flattens both into commitMessage.goodArray,
 * while the address list loads in the background and its default entry fills commitMessage.
 * Pressing the bottom button builds a JSON order string and posts it through CommitOrderTask; the
 * reply arrives on mHandler as code 208, is kept in ORDER and drives runPay, which dispatches on
 * the server's payment code. Payment results return through pay_handler, onActivityResult or a
 * stored preference read in onResume, and each is reported with PayCallBackTask and a PayDialog;
 * while ORDER is set, the list locks address, message and special-invoice editing.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.pay.PayOrder;
import com.jalravex.hebeiyidong.pay.PayType;
import com.jalravex.hebeiyidong.pay.ZTEPayFactory;
import com.jalravex.hebeiyidong.task.CommitOrderTask;
import com.jalravex.hebeiyidong.task.GainPayInfoTask;
import com.jalravex.hebeiyidong.task.GetAddressListTask;
import com.jalravex.hebeiyidong.task.PayCallBackTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.PayDialog;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.VerifyCodeDialog;
import com.jalravex.hebeiyidong.util.VpAux;
import com.jalravex.hebeiyidong.util.WeiApplication;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class ConfirmOrderActivity extends FragmentActivity {

	/**
	 * The pull-to-refresh list runs with refreshing disabled in initView, so it serves only as the
	 * host of the order rows.
	 */
	private PullToRefreshListView ll_pullview = null;

	private LinearLayout viewTop = null;                        //标题栏
	private LinearLayout llBack = null;                         //标题栏返回键背景
	private ImageView ivTopBack = null;                         //ImageView标题栏返回键
	private TextView tvTopTitle = null;                         //TextView标题栏文字
	private ConfirmListAdapter adapter = null;                  //列表数据适配器
	private ListView actualListView = null;

	/**
	 * Parsed from the "Data" string of the address-list reply; a zero-length array means the user
	 * has no address yet.
	 */
	private JSONArray addressListJsonArray = new JSONArray();   //JSONArray 地址列表
	/**
	 * Parsed from the intent's "data" extra. Every entry needs a "type", and entries of type "1"
	 * or "3" also need price, count and id fields read by getTotalPrice and getPayJson.
	 */
	private JSONArray cartListjJsonArray = new JSONArray();     //JSONArray 勾选的购物车
	/**
	 * Holds only the type "1" entries, in cart order; the adapter's good rows index into this
	 * array.
	 */
	private JSONArray mainListjJsonArray = new JSONArray();     //JSONArray 主商品列表
	                                                              //saleShoppingHm的key是parentID，value是商品的json
	private GetAddressListTask getAddressListTask = null;       //获取地址列表Task
	/**
	 * Non-null while a commit request is in flight, so runCommitOrderTask will not start a second
	 * one; mHandler and stopAllTask set it back to null.
	 */
	private CommitOrderTask commitOrderTask = null;             //提交订单Task
	private GainPayInfoTask gainPayInfoTask = null;             //获取支付信息Task
	private PayCallBackTask payCallBackTask = null;             //返回支付结果Task
	/**
	 * Only the address-list task runs on this two-thread pool; the other tasks use execute().
	 * onDestroy shuts the pool down.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);
	private Context mContext = null;                            //Context
	private Intent mIntent = null;

	private LinearLayout viewBottom = null;                     //下方栏
	private Button btn_pay_bill = null;                         //结算
	private CheckBox chChoise = null;                           //该位确认不用
	private TextView tvPrice = null;                            //价格
	private TextView tv_total = null;                           //合计：
	private TextView tv_free_shipping = null;                   //免邮费

	private String defaultAddress = null;                       //默认地址
	private String defaultAddressId = null;                     //默认地址的Id
	/**
	 * Checked first when the bottom button is pressed; it becomes true only once a default or
	 * chosen address has been copied into commitMessage.
	 */
	private Boolean haveDefaultAddress = false;

	/**
	 * The single accumulator for everything sent with the order: goods, address, contact, message,
	 * invoice and payment code.
	 */
	private CommitMessage commitMessage = new CommitMessage();
	/**
	 * Static, so it is shared by all instances; getTotalPrice only adds to it, and onResume sets
	 * it back to zero.
	 */
	private static float totalPrice = 0;
	/**
	 * Chooses what tapping the receiver row opens: the add-address screen when false, the address
	 * picker when true.
	 */
	private Boolean haveAddress = false;                        //是否含有地址

	/**
	 * Read from the "IDcard" and "phonenum" extras, with empty strings in place of missing ones,
	 * and passed as the second and third CommitOrderTask parameters.
	 */
	private String mIDCard;
	/**
	 * When this equals "11", the adapter uses the layout that has no receiver-address row.
	 */
	private String mVirtualType;
	private String mTelNum;

	/**
	 * These four holders point at the most recently bound rows and stay null until a row of that
	 * kind is drawn; saveChoice, recoveryChoice and getDataFromView read text through them.
	 */
	private ReceiverInfoView rcvInfoView = null;                 //地址栏
	private PaymentModeView payModeView = null;                 //付款方式
	private ReceiptOrderView rcpOrderView = null;               //发票信息
	private MessageView msgView = null;                         //留言信息

	/**
	 * Filled by getPayUserNameAndTel from preferences, then copied into commitMessage as the pay
	 * contact name and phone.
	 */
	private String pay_username = null;                         //填充地址是要的KEY
	private String pay_usertel = null;                          //填充地址是要的KEY

	/**
	 * Null until a commit succeeds (code 208). It then holds the whole reply, whose "Data" object
	 * every payment step reads, and it switches the list rows and the button into pay mode.
	 */
	private JSONObject ORDER = null;

	/**
	 * Mirrors the common-invoice checkbox; getDataFromView sends the invoice text only while this
	 * is true.
	 */
	private boolean isCommonReceiptCheck = false;
	/**
	 * Taken from the "isBuy" extra, default true. It decides whether sale items link to their main
	 * item by "goodsid" (true) or by "id" (false).
	 */
	private boolean isBuy = false;
	private int billType = 0;

	/**
	 * Groups type "3" cart entries under their "parentid", so getPayJson and the gift lookup can
	 * find the items attached to a main good.
	 */
	private HashMap<String, JSONArray> saleShoppingHm = new HashMap<String, JSONArray>();


	/**
	 * Request codes for startActivityForResult; onActivityResult switches on these same values.
	 */
	private final static int RESULT_ADD_ADDRESS = 1;
	private final static int RESULT_MANAGE_ADDRESS = 2;
	private final static int RESULT_UNIPAY = 10;

	/**
	 * Given, through a WeakReference, to the Alipay pay call; a message with what 100 carries the
	 * result code in arg2 and the result text in obj.
	 */
	Handler pay_handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Any exception while handling a result is only printed, so a failed callback leaves
			// the screen unchanged.
			try {
				switch (msg.what) {
					case 100:               //支付宝支付回调
						runAliPayCallBack(msg);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	//创建Handler对象
	Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is parsed as JSON whenever it is present, so every sender must pass JSON
			// text or null; a parse failure falls to the catch below, which stops all tasks.
			JSONObject item = null;
			try {
				if (msg.obj != null) {
					item = new JSONObject(msg.obj.toString());
				}

				switch (msg.what) {
					// Timeout: the dialog is closed and every running task is cancelled, so the
					// user can press the button again.
					case 0:           //超时
						ProgressDialogOperate.dismissProgressDialog();
						Toast.makeText(mContext,
								getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
								.show();
						stopAllTask();
						break;
					case 188:      //获取地址列表成功
						ProgressDialogOperate.dismissProgressDialog();
						// Clearing the reference lets runGetAddressListTask start a new request
						// later, for example after returning from the address screens.
						getAddressListTask = null;
						getAddressListSuccess(item);
						break;
					case 189:          //获取地址列表失败
						ProgressDialogOperate.dismissProgressDialog();
						getAddressListTask = null;
						break;
					case 220:                        //提交订单
						// Runs the same commit-or-pay path that the bottom button uses when no
						// verification code is needed.
						runCommitOrderTask();
						break;
					case 208:                //提交订单成功
						ProgressDialogOperate.dismissProgressDialog();
						// Clears all task references before ORDER is stored; from now on
						// runCommitOrderTask takes the pay-info branch instead of committing
						// again.
						stopAllTask();
						ORDER = item;
						// Payment starts at once after a successful commit, using the payment code
						// in the server reply.
						runPay();
						break;
					case 209:
						ProgressDialogOperate.dismissProgressDialog();
						// A failed commit carries the server's text in "Message"; ORDER stays
						// null, so the next press commits again.
						Toast.makeText(mContext, item.getString("Message"), Toast.LENGTH_SHORT).show();
						stopAllTask();
						break;
					default:
						break;
				}

			} catch (Exception e) {
				// Any exception here, including JSON parse errors from msg.obj, cancels every
				// running task.
				stopAllTask();
			}

		}
	};


	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_pay_bill:                            //结算
					// The checks run in this order: an address, then a supported payment code,
					// then an installed WeChat client (checked only for code 16), and only then
					// the optional verification step.
					if (!haveDefaultAddress) {
						Toast.makeText(mContext, getString(R.string.ConfirmOrderActivity_noaddress_warning), Toast.LENGTH_SHORT).show();
					} else if (!isPaymentSelected()) {
						Toast.makeText(mContext, getString(R.string.ConfirmOrderActivity_nopayment_warning), Toast.LENGTH_SHORT).show();
					} else if (!isWeixinInstall()) {
						Toast.makeText(mContext, getString(R.string.ConfirmOrderActivity_no_weixin), Toast.LENGTH_SHORT).show();
					} else {
						// When the "isNeedVerifyCode" extra is set, a non-cancelable
						// VerifyCodeDialog gets mHandler instead of the order being committed
						// directly.
						if (getIntent().getBooleanExtra("isNeedVerifyCode", false)) {
							VerifyCodeDialog mDialog = new VerifyCodeDialog(mContext, mHandler);
							mDialog.setCancelable(false);
							mDialog.show();
						} else {
							runCommitOrderTask();
						}
					}
					break;
				case R.id.img_top_back_back:                     //标题栏返回键
					// The back arrow falls through into default, which only breaks.
					onBackPressed();
				default:
					break;
			}
		}

	};

	private Boolean isPaymentSelected() {
		// commitMessage.payment starts at the int default 0, so this stays false until a payment
		// radio button sets 16, 14 or 97; 13 is accepted too.
		return ((commitMessage.payment == 14) ||
				(commitMessage.payment == 16) ||
				(commitMessage.payment == 97) ||
				(commitMessage.payment == 13));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initView parses the cart and accumulates totalPrice before initBottom
		// formats it, and initValue starts the network request last, once the adapter exists.
		setContentView(R.layout.activity_confirm_order);
		mContext = ConfirmOrderActivity.this;
		mIntent = getIntent();
		mVirtualType = getIntent().getStringExtra("VirtualType");
		initView();
		initBottom();
		initValue();
	}

	private void initView() {

		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_confirm_order);
		viewTop = (LinearLayout) findViewById(R.id.view_top);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setVisibility(View.VISIBLE);
		ivTopBack = (ImageView) findViewById(R.id.img_top_back_back);
		ivTopBack.setOnClickListener(mListener);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(getString(R.string.ConfirmOrderActivity_top_title));

		// Missing extras become empty strings so CommitOrderTask always receives three non-null
		// parameters.
		mIDCard = mIntent.getStringExtra("IDcard");
		mTelNum = mIntent.getStringExtra("phonenum");
		if (mIDCard == null) {
			mIDCard = "";
		}
		if (mTelNum == null) {
			mTelNum = "";
		}

		// A missing or malformed "data" extra lands in the empty catch, leaving the cart arrays
		// empty and the list with only its fixed rows.
		try {
			String jsonString = mIntent.getStringExtra("data");
			isBuy = mIntent.getBooleanExtra("isBuy", true);
			ORDER_NO = mIntent.getStringExtra("ORDER_NO");
			Log.i("confirm", "=========jsonarray=========");
			Log.i("confirm", jsonString);
			cartListjJsonArray = new JSONArray(jsonString);
			// getTotalPrice must run here so totalPrice is ready before initBottom displays it.
			getTotalPrice();
			getMainGoodList();
		} catch (Exception e) {
		}

		adapter = new ConfirmListAdapter();
		ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
		// The adapter is attached to the inner ListView returned by getRefreshableView.
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Adds price × count for every type "1" and "3" entry to the static total. For example,
	 * currentPrice "12.50" with goodsnum "2" adds 25.0. A bad number or a missing key stops the
	 * loop, and the partial sum is kept.
	 */
	private void getTotalPrice() {
		try {
			JSONObject jsonObject;
			for (int i = 0; i < cartListjJsonArray.length(); i++) {
				jsonObject = cartListjJsonArray.getJSONObject(i);
				if (jsonObject.getString("type").equals("1") || jsonObject.getString("type").equals("3")) {
					String unitPriceString = jsonObject.getString("currentPrice");
					String amountString = jsonObject.getString("goodsnum");
					totalPrice += Float.parseFloat(unitPriceString) * Integer.parseInt(amountString);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Splits the cart into mainListjJsonArray (type "1") and saleShoppingHm (type "3", keyed by
	 * parentid); other types are ignored. getPayJson always runs afterwards, even when the loop
	 * stopped early on an exception.
	 */
	private void getMainGoodList() {
		try {
			JSONObject jsonObject;
			for (int i = 0; i < cartListjJsonArray.length(); i++) {
				jsonObject = cartListjJsonArray.getJSONObject(i);
				if (jsonObject.getString("type").equals("1")) {
					mainListjJsonArray.put(jsonObject);
				} else if (jsonObject.getString("type").equals("3")) {
					JSONArray saleJsonArray = null;
					// Sale items with the same parentid are appended to one shared array. Putting
					// the array back under its existing key replaces it with the same object.
					if (saleShoppingHm.containsKey(jsonObject.getString("parentid"))) {
						saleJsonArray = saleShoppingHm.get(jsonObject.getString("parentid"));
						saleJsonArray.put(saleJsonArray.length(), jsonObject);
						saleShoppingHm.put(jsonObject.getString("parentid"), saleJsonArray);
					} else {
						saleJsonArray = new JSONArray();
						saleJsonArray.put(saleJsonArray.length(), jsonObject);
						saleShoppingHm.put(jsonObject.getString("parentid"), saleJsonArray);
					}
				}
			}
		} catch (Exception e) {
		}
		getPayJson();
	}

	/**
	 * Turns each main good into a GoodMessage under key "i", and each of its sale items under "i"
	 * + "sale" + "j". For example, main good 0 with two sale items gives keys "0", "0sale0" and
	 * "0sale1". Only goodArray is used later to build the order's product list.
	 */
	private void getPayJson() {
		try {
			for (int i = 0; i < mainListjJsonArray.length(); i++) {
				GoodMessage goodMessage = new GoodMessage();
				JSONObject jsonObject = mainListjJsonArray.getJSONObject(i);
				String productId = jsonObject.getString("goodsid");
				goodMessage.productId = Long.parseLong(jsonObject.getString("goodsid"));
				goodMessage.quantum = Integer.parseInt(jsonObject.getString("goodsnum"));
				goodMessage.skuId = Integer.parseInt(jsonObject.getString("skuid"));
				goodMessage.storeId = Integer.parseInt(jsonObject.getString("storeid"));
				goodMessage.unitPrice = jsonObject.getString("currentPrice");
				//支付，第一维拼接
				commitMessage.goodArray.put(i + "", goodMessage);
				//如果关联商品不为空
				String id = "";
				String keyId = "";
				// Sale items point at their main good by goodsid on the direct-buy path and by the
				// cart row "id" otherwise, so the lookup key must match the way the cart was
				// built.
				if (isBuy) {
					keyId = productId;
				} else {
					id = jsonObject.getString("id");
					keyId = id;
				}
				// Main goods without any sale items skip this block, so only their own key is
				// added.
				if (saleShoppingHm.containsKey(keyId)) {
					JSONArray jsoncartArray = saleShoppingHm.get(keyId);
					try {
						for (int j = 0; j < jsoncartArray.length(); j++) {
							if (jsoncartArray.getJSONObject(j).getString("parentid").equals(keyId)) {
								GoodMessage saleGoodMessage = new GoodMessage();
								saleGoodMessage.productId = Long.parseLong(jsoncartArray.getJSONObject(j).getString("goodsid"));
								saleGoodMessage.quantum = Integer.parseInt(jsoncartArray.getJSONObject(j).getString("goodsnum"));
								saleGoodMessage.skuId = Integer.parseInt(jsoncartArray.getJSONObject(j).getString("skuid"));
								saleGoodMessage.storeId = Integer.parseInt(jsoncartArray.getJSONObject(j).getString("storeid"));
								saleGoodMessage.unitPrice = jsoncartArray.getJSONObject(j).getString("currentPrice");
								saleGoodMessage.virtualType = jsoncartArray.getJSONObject(j).getString("virtual_type");
								//支付，第二维拼接
								commitMessage.goodArray.put(i + "sale" + j, saleGoodMessage);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Sets up the bottom bar: it hides the checkbox, relabels the button as confirm and shows the
	 * total accumulated during initView.
	 */
	private void initBottom() {
		viewBottom = (LinearLayout) findViewById(R.id.view_shopping_choise);
		chChoise = (CheckBox) findViewById(R.id.chChoise);
		chChoise.setVisibility(View.GONE);
		btn_pay_bill = (Button) findViewById(R.id.btn_pay_bill);
		btn_pay_bill.setText(getString(R.string.common_confirm));
		btn_pay_bill.setOnClickListener(mListener);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPrice.setText(getString(R.string.ConfirmOrderActivity_no_payment));
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_free_shipping = (TextView) findViewById(R.id.tv_free_shipping);
		// The pattern "########.00" prints no leading zero for values under one: 0.5 formats as
		// ".50", which the middle branch turns into "0.50". 25 formats as "25.00", and exactly
		// zero gets a literal "0.00".
		DecimalFormat df = new DecimalFormat("########.00");
		if (totalPrice == 0)
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + "0.00");
		else if (totalPrice < 1)
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + "0" + df.format(totalPrice));
		else
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + df.format(totalPrice));

		FontManager.setFont(chChoise, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tvPrice, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(btn_pay_bill, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_total, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_free_shipping, mContext, "fonts/xiyuan.ttf");
	}


	private void initValue() {
		// Only the address list is fetched on start; goods come from the intent.
		runGetAddressListTask();
	}


	private void runGetAddressListTask() {
		// The progress dialog is shown on every call, but a new task starts only when none is
		// running; mHandler clears the reference on success or failure.
		ProgressDialogOperate.showProgressDialog(mContext, mHandler);
		if (getAddressListTask == null) {
			getAddressListTask = new GetAddressListTask(mContext, mHandler);
			// GetAddressListTask receives a single empty-string parameter.
			String[] par = {""};
			getAddressListTask.executeOnExecutor(threadPool, par);
		}
	}

	/**
	 * Applies the address-list reply: it sets haveAddress and haveDefaultAddress, builds the
	 * display text of the default entry and redraws the list so the receiver row shows it.
	 */
	private void getAddressListSuccess(JSONObject jsonObject) {
		try {
			String json = jsonObject.getString("Data");
			if (json == null) {
				haveAddress = false;
				haveDefaultAddress = false;
				adapter.notifyDataSetChanged();
				return;
			} else {
				addressListJsonArray = new JSONArray(json);
				// An empty list clears both flags, so tapping the receiver row then opens the
				// add-address screen.
				if (addressListJsonArray.length() > 0) {
					haveAddress = true;
				} else {
					haveAddress = false;
					haveDefaultAddress = false;
					adapter.notifyDataSetChanged();
					return;
				}
			}

			// findDefaultAddress also copies the chosen entry into commitMessage through
			// buildAddress, so the order uses that address without any further tap.
			JSONObject dftObject = findDefaultAddress(addressListJsonArray);
			if (dftObject != null) {
				// Display text: name and phone separated by a space, a line break, then province,
				// city and street joined with no separator. deliveryArea is left out here but is
				// still sent with the order.
				defaultAddress = dftObject.getString("receiveUserName") + " " +
						dftObject.getString("receiveUserTel") + "\n" +
						dftObject.getString("provice") +
						dftObject.getString("city") +
						dftObject.getString("deliveryAddress");
				defaultAddressId = dftObject.getString("consignee_id");
				haveDefaultAddress = true;
			} else {
				haveDefaultAddress = false;
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			haveAddress = false;
			haveDefaultAddress = false;
			adapter.notifyDataSetChanged();
			e.printStackTrace();
		}
		// Reached only after a non-empty list was applied or a JSON error was handled; the two
		// empty-list cases return earlier.
		ll_pullview.onRefreshComplete();
	}


	/**
	 * Returns the first entry whose "isdefult" equals 1, after copying it into commitMessage. It
	 * returns null when there is none, or when reading any entry throws.
	 */
	private JSONObject findDefaultAddress(JSONArray jsonArray) {
		JSONObject jsonObject;
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				if (jsonArray.getJSONObject(i).getInt("isdefult") == 1) {
					buildAddress(jsonObject);
					return jsonObject;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}


	/**
	 * Copies the seven delivery fields into commitMessage in order. A missing key stops the
	 * copying at that field, so later fields keep their previous values.
	 */
	private void buildAddress(JSONObject jsonObject) {
		try {
			commitMessage.receiveUserName = jsonObject.getString("receiveUserName");
			commitMessage.receiveUserTel = jsonObject.getString("receiveUserTel");
			commitMessage.province = jsonObject.getString("provice");
			commitMessage.city = jsonObject.getString("city");
			commitMessage.deliveryArea = jsonObject.getString("deliveryArea");
			commitMessage.deliveryAddress = jsonObject.getString("deliveryAddress");
			commitMessage.deliveryZip = jsonObject.getString("deliveryZip");
		} catch (Exception e) {
		}
	}

	/**
	 * Works in two phases keyed on ORDER. While it is null, the order JSON is posted with
	 * CommitOrderTask. Once a commit reply is stored, GainPayInfoTask is asked for payment data
	 * with that reply's order number. Each phase starts only if its own task is not already
	 * running.
	 */
	private void runCommitOrderTask() {
		try {
			if (ORDER == null) {
				if (commitOrderTask == null) {
					ProgressDialogOperate.showProgressDialog(mContext, mHandler);
					String commitRequestString = null;
					commitOrderTask = new CommitOrderTask(mContext, mHandler);
					// The request string is built at the moment of sending, so it reflects the
					// message, invoice and payment as they are when the button is pressed.
					commitRequestString = buildCommitOrderString();
					String[] par = {commitRequestString, mIDCard, mTelNum};
					commitOrderTask.execute(par);
				}
			} else {
				if (gainPayInfoTask == null) {
					ProgressDialogOperate.showProgressDialog(mContext, mHandler);
					JSONObject value = ORDER.getJSONObject("Data");
					gainPayInfoTask = new GainPayInfoTask(mContext, mHandler);
					// Sends the order number from the first reply together with
					// commitMessage.payment as it is now.
					String[] par = {value.getString("payOrdeNo"),
							String.valueOf(commitMessage.payment)};
					gainPayInfoTask.execute(par);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts payment from the commit reply held in ORDER. The title, button text and list rows
	 * switch to pay mode first, and then the reply's own "payment" code chooses the channel. Any
	 * JSON error, including a missing key, shows the Pay_None toast.
	 */
	private void runPay() {
		System.out.println("ORDER=" + ORDER);
		try {
			// Redrawing the list here makes the rows read ORDER as set and disable address,
			// message and special-invoice editing.
			tvTopTitle.setText(getString(R.string.Pay_Confirm));
			btn_pay_bill.setText(getString(R.string.Pay));
			adapter.notifyDataSetChanged();
			JSONObject value = ORDER.getJSONObject("Data");
			// The PayOrder starts as ALIPAY and is retyped below when another channel is chosen.
			// payAmount is divided by 100, so 2550 becomes 25.5.
			PayOrder orderInfo = new PayOrder(
					value.getString("payOrdeNo"),
					value.getString("payTitle"),
					value.getDouble("payAmount") / 100, //converse to RMB unit
					value.getString("payReamrk"),
					"",
					PayType.ALIPAY,
					value.getString("tn"),
					value.getString("frontUrl"),
					value.getString("backUrl")
			);
			// The channel comes from the server reply, not from the local radio buttons.
			int type = value.getInt("payment");
			if (type == 14) { //if it is alipay
				orderInfo.setPayType(PayType.ALIPAY);
				ZTEPayFactory.getPay(PayType.ALIPAY).pay(this, new WeakReference<Handler>(pay_handler), orderInfo, false);
			} else if (type == 97) { //if it is unionpay
				// An empty "tn" means no UnionPay transaction, so the server's "payReamrk" text is
				// shown instead of starting payment.
				if (value.getString("tn") == null || value.getString("tn").length() <= 0) {
					Toast.makeText(mContext, value.getString("payReamrk"), Toast.LENGTH_SHORT).show();
				} else {
					orderInfo.setPayType(PayType.UNIONPAY);
					String tn = value.getString("tn");
					// Keeps only the text after "tn=": for example "a=1&tn=8xyz" gives "8xyz".
					orderInfo.setTn(tn.substring(tn.indexOf("tn=") + 3));
					// No handler is given here; in this class the only UnionPay result path is the
					// RESULT_UNIPAY case in onActivityResult.
					ZTEPayFactory.getPay(PayType.UNIONPAY).pay(this, null, orderInfo, false);
				}
			} else if (type == 13) {                               //if it is arrive pay
				// Cash-on-delivery orders need no payment step, so the success dialog is shown at
				// once with status "1".
				showArrivePayDialog("1", "");
			} else if (type == 16) {
				// The WeChat result is not returned here; onResume picks it up later from the
				// stored "weixinErrCode" preference.
				sendPayReq(value);
			} else {
				Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
		}
	}

	private Boolean isWeixinInstall() {
		// Channels other than code 16 count as installed, so the installed check blocks only
		// WeChat payment.
		Boolean installed = true;
		if (commitMessage.payment == 16) {
			IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
			api.registerApp("YOUR_WEIXIN_APP_ID");
			installed = api.isWXAppInstalled();
		}
		return installed;
	}

	/**
	 * Sends a WeChat PayReq whose fields are copied one by one from the reply's "ExtendData"
	 * object. A missing key throws JSONException to runPay, which then shows the Pay_None toast.
	 */
	private void sendPayReq(JSONObject json) throws JSONException {

		JSONObject jsonParams = json.getJSONObject("ExtendData");


		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		api.registerApp("YOUR_WEIXIN_APP_ID");

		PayReq req = new PayReq();
		req.appId = jsonParams.getString("appid");
		req.partnerId = jsonParams.getString("partnerid");
		req.prepayId = jsonParams.getString("prepayid");
		req.nonceStr = jsonParams.getString("noncestr");
		req.timeStamp = jsonParams.getString("timestamp");
		req.packageValue = jsonParams.getString("package");
		req.sign = jsonParams.getString("sign");
		api.sendReq(req);

	}


	/**
	 * Reports an Alipay result: arg2 equal to 9000 gives status "1", and every other code gives
	 * "2". The result text in msg.obj is sent to the server and shown in the dialog.
	 */
	private void runAliPayCallBack(Message msg) {
		try {
			String status = "2";
			//返回码是9000 是表示成功
			if (msg.arg2 == 9000) {
				status = "1";
			}
			JSONObject value = ORDER.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			// PayCallBackTask parameters, in order: order number, tn, order number again, status,
			// amount, payment code, local time as yyyy-MM-dd HH:mm:ss, an empty string and the
			// result text.
			String[] par = {value.getString("payOrdeNo"), value.getString("tn"),
					value.getString("payOrdeNo"), status, value.getString("payAmount"),
					value.getString("payment"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(),
					"", msg.obj.toString()};
			payCallBackTask.execute(par);
			// The dialog opens right after the report task starts; it does not wait for the
			// server's answer.
			showPayDialog(status, msg.obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 银联支付回调
	 *
	 * @param data
	 */
	private void runUnionPayCallBack(String data) {
		// null and "fail" give the fail text, "success" gives status "1", and "cancel" gives the
		// cancel text. Any other string keeps an empty message with status "2". The comparisons
		// ignore case.
		try {
			String msg = "";
			String status = "2";
			if (data == null) {
				msg = getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("success")) {
				msg = getString(R.string.Pay_Success);
				status = "1";
			} else if (data.equalsIgnoreCase("fail")) {
				msg = getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("cancel")) {
				msg = getString(R.string.Pay_Cancel);
			}
			JSONObject value = ORDER.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			String[] par = {value.getString("payOrdeNo"), value.getString("tn"),
					value.getString("payOrdeNo"), status, value.getString("payAmount"),
					value.getString("payment"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(),
					"", msg};
			payCallBackTask.execute(par);
			showPayDialog(status, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showArrivePayDialog(String status, String info) throws Exception {
		// Needs ORDER with a "Data" object; a missing key throws to the caller, whose catch
		// handles it.
		final JSONObject value = ORDER.getJSONObject("Data");
		final String payId = value.getString("payOrdeNo");
		final PayDialog mDialog = new PayDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.setTvNameContent(commitMessage.receiveUserName);
		mDialog.setTvTelContent(commitMessage.receiveUserTel);
		mDialog.setTvAddressContent(commitMessage.province +
				commitMessage.city +
				commitMessage.deliveryArea +
				commitMessage.deliveryAddress);
		// Unlike showPayDialog, this variant adds the cash-on-delivery amount description and uses
		// the ArrivePay success texts.
		mDialog.setPayDes(mContext.getString(R.string.ArrivePay_Amount));
		mDialog.setTvMoneyContent(mContext.getString(R.string.common_money_unit) +
				String.valueOf(value.getDouble("payAmount") / 100));  //converse to RMB unit
		mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));
		// Success shows two buttons: one closes the screen, and the other opens the order details
		// and then closes the screen.
		if (status.equals("1")) {
			mDialog.setFirstLineContent(mContext.getString(R.string.ArrivePay_Success));
			mDialog.setSecondLineContent(mContext.getString(R.string.ArrivePay_Success_Des));
			mDialog.setButtonNum(2);
			mDialog.setPositiveBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.cancel();
					finish();
				}

			});
			mDialog.setNegativeBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The details screen is opened by order number, with orderid 0 and order_type
					// 2.
					Intent intent = new Intent(mContext, OrderInfoActivity.class);
					intent.putExtra("orderid", 0);
					intent.putExtra("order_type", 2);
					intent.putExtra("orderNo", payId);
					startActivity(intent);
					mDialog.cancel();
					finish();
				}

			});

		} else {

			// On failure only a close button is shown. ORDER is kept, so pressing the bottom
			// button again requests pay information for the same order.
			mDialog.setPositiveBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.cancel();
				}

			});
			mDialog.setImageBackground(R.drawable.pay_fail);
			mDialog.setFirstLineContent(
					mContext.getString(
							R.string
									.Pay_Fail));
			mDialog.setSecondLineContent(info);
			mDialog.setButtonNum(1);
		}

		mDialog.show();
	}

	private void showPayDialog(String status, String info) throws Exception {
		// Shared by the Alipay, UnionPay and WeChat callbacks; status "1" means success and
		// anything else shows the fail layout with info as its second line.
		final JSONObject value = ORDER.getJSONObject("Data");
		final String payId = value.getString("payOrdeNo");
		final PayDialog mDialog = new PayDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.setTvNameContent(commitMessage.receiveUserName);
		mDialog.setTvTelContent(commitMessage.receiveUserTel);
		mDialog.setTvAddressContent(commitMessage.province +
				commitMessage.city +
				commitMessage.deliveryArea +
				commitMessage.deliveryAddress);
		// The amount is shown in yuan: payAmount 2550 is displayed after the currency unit as
		// 25.5.
		mDialog.setTvMoneyContent(mContext.getString(R.string.common_money_unit) +
				String.valueOf(value.getDouble("payAmount") / 100));  //converse to RMB unit
		mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));
		if (status.equals("1")) {
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
			mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
			mDialog.setButtonNum(2);
			mDialog.setPositiveBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.cancel();
					finish();
				}

			});
			mDialog.setNegativeBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OrderInfoActivity.class);
					intent.putExtra("orderid", 0);
					intent.putExtra("order_type", 2);
					intent.putExtra("orderNo", payId);
					startActivity(intent);
					mDialog.cancel();
					finish();
				}

			});

		} else {

			// After a failed payment the dialog only closes, and the user stays on this screen in
			// pay mode.
			mDialog.setPositiveBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.cancel();
				}

			});
			mDialog.setImageBackground(R.drawable.pay_fail);
			mDialog.setFirstLineContent(
					mContext.getString(
							R.string
									.Pay_Fail));
			mDialog.setSecondLineContent(info);
			mDialog.setButtonNum(1);
		}

		mDialog.show();
	}

	/**
	 * Builds the product array by hand, for example
	 * [{"productid":12,"skuid":3,"unitprice":"9.90","quantum":1,"storeid":5}]. Entries follow
	 * HashMap iteration order, not cart order, and main goods and sale items appear side by side
	 * without nesting.
	 */
	private String buildOrderProductJsonArray() {
		StringBuilder json = new StringBuilder();
		GoodMessage good;
		json.append('[');
		if (commitMessage.goodArray.size() > 0) {
			Iterator<String> iter = commitMessage.goodArray.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				good = (GoodMessage) commitMessage.goodArray.get(key);
				json.append('{');
				// Ids and counts are written as bare numbers, while unitprice stays a quoted
				// string exactly as the cart gave it.
				json.append("\"productid\":").append(good.productId).append(',');
				json.append("\"skuid\":").append(good.skuId).append(',');
				json.append("\"unitprice\":").append('"').append(good.unitPrice).append("\",");
				json.append("\"quantum\":").append(good.quantum).append(',');
				json.append("\"storeid\":").append(good.storeId);
				json.append('}').append(',');
			}
		}
		// Removes the comma written after the last object before the array is closed.
		json.deleteCharAt(json.length() - 1);
		json.append(']');

		return json.toString();
	}

	/**
	 * Each field goes through JSONObject.quote, so quotes and backslashes are escaped. A field
	 * that was never set becomes the text "null" in quotes, via String.valueOf.
	 */
	private String buildDeliveryInfoJsonObject() {
		StringBuilder json = new StringBuilder();
		json.append('{');
		json.append("\"ReceiveUserName\":").append(JSONObject.quote(String.valueOf(commitMessage.receiveUserName))).append(',');
		json.append("\"ReceiveUserTel\":").append(JSONObject.quote(String.valueOf(commitMessage.receiveUserTel))).append(',');
		json.append("\"Provice\":").append(JSONObject.quote(String.valueOf(commitMessage.province))).append(',');
		json.append("\"City\":").append(JSONObject.quote(String.valueOf(commitMessage.city))).append(',');
		json.append("\"DeliveryArea\":").append(JSONObject.quote(String.valueOf(commitMessage.deliveryArea))).append(',');
		json.append("\"DeliveryAddress\":").append(JSONObject.quote(String.valueOf(commitMessage.deliveryAddress))).append(',');
		json.append("\"DeliveryZip\":").append(JSONObject.quote(String.valueOf(commitMessage.deliveryZip)));
		json.append('}');
		return json.toString();

	}

	/**
	 * Builds the whole order body. The contact fields are refreshed from preferences first, then
	 * the message and invoice are read from the rows, and then the product and delivery parts are
	 * embedded as raw JSON rather than quoted strings.
	 */
	private String buildCommitOrderString() {
		StringBuilder json = new StringBuilder();
		String orderProductString = null;
		String deliveryInfoString = null;

		// Must run before getDataFromView, which copies pay_username and pay_usertel into
		// commitMessage.
		getPayUserNameAndTel();

		getDataFromView();
		orderProductString = buildOrderProductJsonArray();
		deliveryInfoString = buildDeliveryInfoJsonObject();
		json.append('{');
		json.append("\"orderProduct\":").append(orderProductString).append(',');
		json.append("\"payContactName\":").append(JSONObject.quote(String.valueOf(commitMessage.payContactName))).append(',');
		json.append("\"payContactTel\":").append(JSONObject.quote(String.valueOf(commitMessage.payContactTel))).append(',');
		json.append("\"leaveMessage\":").append(JSONObject.quote(String.valueOf(commitMessage.leaveMessage))).append(',');
		json.append("\"invoice\":").append(JSONObject.quote(String.valueOf(commitMessage.invoice))).append(',');
		json.append("\"deliveryInfo\":").append(deliveryInfoString).append(',');
		// The payment code is written unquoted, for example "payment":14.
		json.append("\"payment\":").append(commitMessage.payment);
		json.append('}');

		return json.toString();
	}


	private void getDataFromView() {

		// These stay null when the "myshop" preference was empty, and they are then sent as the
		// quoted text "null".
		commitMessage.payContactName = pay_username;
		commitMessage.payContactTel = pay_usertel;

		if (msgView == null) {
			// A message row that was never drawn sends an empty message.
			commitMessage.leaveMessage = "";
		} else {
			commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
		}
		// The invoice text is sent only while the common-invoice checkbox is ticked; otherwise an
		// empty string is sent even if text was typed.
		if (rcpOrderView == null) {
			commitMessage.invoice = "";
		} else if (isCommonReceiptCheck) {
			commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
		} else {
			commitMessage.invoice = "";
		}
	}

	/**
	 * Stores the message and invoice text before leaving for an address screen, so recoveryChoice
	 * can put them back on return. The invoice text is saved whether or not the checkbox is
	 * ticked.
	 */
	private void saveChoice() {
		if (msgView != null) {
			commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
		}
		if (rcpOrderView != null) {
			commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
		}
	}

	private void recoveryChoice() {
		// Runs from onResume and writes the saved text back into the bound rows; rows not yet
		// drawn pick the text up in getView instead.
		if (msgView != null && commitMessage.leaveMessage != null && commitMessage.leaveMessage != "") {
			msgView.messageEditText.setText(commitMessage.leaveMessage);
		}
		if (rcpOrderView != null && commitMessage.invoice != null && commitMessage.invoice != "") {
			rcpOrderView.et_common_receipt.setText(commitMessage.invoice);
		}

	}

	private void getPayUserNameAndTel() {
		SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
		// "myshop" holds a JSON object whose "storeName" becomes the pay contact name. The phone
		// is read from the " username" key, including its leading space.
		String storeinfo = helper.getStringValue("myshop");
		// With an empty preference the fields keep their previous values, which is null on first
		// use.
		if (!"".equals(storeinfo)) {
			try {
				JSONObject json = new JSONObject(storeinfo);
				pay_username = json.getString("storeName");
				pay_usertel = helper.getStringValue(" username");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Handles the three requests: a new address, a picked address and the UnionPay result.
		switch (requestCode) {
			case RESULT_ADD_ADDRESS:
				if (resultCode == this.RESULT_OK && data != null) {
					// The add-address screen returns JSON whose "Data" object holds the new
					// address; it is copied and made the current default.
					String addid = data.getStringExtra("address");
					Log.i("zzzz", "addid:" + addid);
					if (addid != null) {
						try {
							JSONObject retObject = new JSONObject(addid).getJSONObject("Data");
							if (retObject != null) {
								buildAddress(retObject);
								defaultAddress = retObject.getString("receiveUserName") + " " +
										retObject.getString("receiveUserTel") + "\n" +
										retObject.getString("provice") +
										retObject.getString("city") +
										retObject.getString("deliveryAddress");
								defaultAddressId = retObject.getString("consignee_id");
								haveDefaultAddress = true;
								haveAddress = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("zzzz", "JSONException:" + e.toString());
						}
					} else {
						// Without an "address" extra the list is reloaded instead. The break skips
						// the redraw, because the reply handler redraws the list.
						runGetAddressListTask();
						break;
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case RESULT_MANAGE_ADDRESS:
				if (resultCode == this.RESULT_OK && data != null) {
					// The picker returns the address object itself, not wrapped in "Data", with
					// the same keys.
					String addid = data.getStringExtra("address");
					if (addid != null) {
						try {
							JSONObject retObject = new JSONObject(addid);
							buildAddress(retObject);
							if (retObject != null) {
								defaultAddress = retObject.getString("receiveUserName") + " " +
										retObject.getString("receiveUserTel") + "\n" +
										retObject.getString("provice") +
										retObject.getString("city") +
										retObject.getString("deliveryAddress");
								defaultAddressId = retObject.getString("consignee_id");
								haveDefaultAddress = true;
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("zzzz", "e:" + e.toString());
						}
					} else {
						runGetAddressListTask();
					}
				}
				break;
			case RESULT_UNIPAY:
				// The UnionPay result string under "pay_result" goes to runUnionPayCallBack.
				Bundle bundle = data.getExtras();
				String result = bundle.getString("pay_result");
				runUnionPayCallBack(result);
				break;
			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Draws a fixed sequence of rows: an optional receiver row, the payment mode, one row per main
	 * good, the message and the invoice. Recycled views are reused only when their ItemTag type
	 * matches, and each bind stores its holder in the activity's fields for the save and restore
	 * methods.
	 */
	private class ConfirmListAdapter extends BaseAdapter {
		/**
		 * Cached by getCount so getView can locate the last rows.
		 */
		private int count = 0;
		/**
		 * Position of the last edit field touched, or -1; getView requests focus there again after
		 * the list redraws.
		 */
		private int index = -1;

		@Override
		public int getCount() {
			// With n main goods the count is n + 3 for virtual type "11" and n + 4 otherwise; for
			// example, 2 goods in the normal layout give 6 rows.
			if (TextUtils.equals(mVirtualType, "11")) {
				count = mainListjJsonArray.length() + 3;
			} else {
				count = mainListjJsonArray.length() + 4;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				// The position is used as is, without the row offset, so positions past the main
				// goods log the exception and return null.
				jsonObject = mainListjJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("confirmorder", "**********************");
			if (TextUtils.equals(mVirtualType, "11")) {
				// Virtual type "11", one good, count 4: row 0 payment, row 1 the good, row 2
				// message, row 3 invoice.
				if (position == 0) {
					convertView = addSetPaymentMode(convertView);
				} else if (position == 1) {
					convertView = addGoodInfo(convertView, position);
				} else if (position > 1 && position < count - 1) {
					convertView = addMessage(convertView, position);
				} else if (position == count - 1) {
					convertView = addReceiptOrder(convertView, position);
				}
			} else {
				// Normal layout, 2 goods, count 6: row 0 receiver, row 1 payment, rows 2–3 goods,
				// row 4 message, row 5 invoice.
				if (position == 0) {
					convertView = addSetReceiverInfo(convertView);
				} else if (position == 1) {
					convertView = addSetPaymentMode(convertView);
				} else if (position > 1 && position < count - 2) {
					convertView = addGoodInfo(convertView, position);
				} else if (position == count - 2) {
					convertView = addMessage(convertView, position);
				} else if (position == count - 1) {
					convertView = addReceiptOrder(convertView, position);
				}
			}
			return convertView;
		}

		private View addSetReceiverInfo(View convertView) {
			// A new row is inflated when there is nothing to recycle or when the recycled view
			// belongs to another row type.
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_RECEIVERINFO)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_confirm_order_receiver,
						null);
				rcvInfoView = new ReceiverInfoView();
				rcvInfoView.receiverInfolLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_receiver_info);
				rcvInfoView.receiverInfoImageView = (ImageView) convertView.findViewById(R.id.iv_receiver_info);
				rcvInfoView.receiverInfoTextView = (TextView) convertView.findViewById(R.id.tv_receiver_info);
				rcvInfoView.receiverSetAddressImageView = (ImageView) convertView.findViewById(R.id.iv_receiver_set_address);

				FontManager.setFont(rcvInfoView.receiverInfoTextView, mContext, "fonts/xiyuan.ttf");

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECEIVERINFO;
				tag.rcvItem = rcvInfoView;
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				rcvInfoView = tag.rcvItem;
			}

			// Shows the default address text, or a prompt when no default address is known.
			if (haveDefaultAddress) {
				rcvInfoView.receiverInfoTextView.setText(defaultAddress);
			} else {
				rcvInfoView.receiverInfoTextView.setText(getString(R.string.ConfirmOrderActivity_receiver_info));
			}

			if (ORDER != null) {
				// After the order is committed, the receiver row no longer reacts, so the address
				// can't change during payment.
				rcvInfoView.receiverInfolLinearLayout.setEnabled(false);
			} else {
				rcvInfoView.receiverInfolLinearLayout.setEnabled(true);
			}

			rcvInfoView.receiverInfolLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves the typed message and invoice first, because leaving for another
					// screen may lose the row state.
					saveChoice();
					if (!haveAddress) {
						// With no address on file, an empty add form is opened, marked as coming
						// from the order page and flagged to become the default address.
						Intent addIntent = new Intent(mContext, AddAddressActivity.class);
						addIntent.putExtra("page_from", "CommitOrder");
						addIntent.putExtra("consignee_id", "");
						addIntent.putExtra("receiveUserName", "");
						addIntent.putExtra("receiveUserTel", "");
						addIntent.putExtra("provice", "");
						addIntent.putExtra("provicecode", "");
						addIntent.putExtra("city", "");
						addIntent.putExtra("citycode", "");
						addIntent.putExtra("deliveryArea", "");
						addIntent.putExtra("deliveryAreacode", "");
						addIntent.putExtra("deliveryAddress", "");
						addIntent.putExtra("deliveryZip", "");
						addIntent.putExtra("isEdit", false);
						addIntent.putExtra("pay_usertel", "");
						addIntent.putExtra("pay_username", "");
						addIntent.putExtra("isdefult", 1);

						((Activity) mContext).startActivityForResult(addIntent, RESULT_ADD_ADDRESS);
					} else {
						Intent intent = new Intent(mContext, SelectAddressActivity.class);
						// The picker receives the current default id; its choice comes back under
						// RESULT_MANAGE_ADDRESS.
						intent.putExtra("AddressId", defaultAddressId);
						((Activity) mContext).startActivityForResult(intent, RESULT_MANAGE_ADDRESS);
					}
				}
			});

			return convertView;
		}


		/**
		 * Binds the payment-mode row and keeps commitMessage.payment in step with its three radio
		 * buttons: WeChat 16, Alipay 14, UnionPay 97.
		 */
		private View addSetPaymentMode(View convertView) {

			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_PAYMENTMODE)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_set_payment_mode, null);
				payModeView = new PaymentModeView();
				payModeView.paymentModeTextView = (TextView) convertView.findViewById(R.id.tv_payment_mode);
				payModeView.weixinModeCheckBox = (RadioButton) convertView.findViewById(R.id.cb_select_weixin);
				payModeView.alipayModeCheckBox = (RadioButton) convertView.findViewById(R.id.cb_select_alipay);
				payModeView.unionpayModeCheckBox = (RadioButton) convertView.findViewById(R.id.cb_select_unionpay);

				FontManager.setFont(payModeView.paymentModeTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(payModeView.weixinModeTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(payModeView.alipayModeTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(payModeView.unionpayModeTextView, mContext, "fonts/xiyuan.ttf");

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_PAYMENTMODE;
				tag.payItem = payModeView;
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				payModeView = tag.payItem;
			}

			// A recycled row keeps its checked state, so the payment code is read back from it
			// here; when none is checked the code is left unchanged.
			if (payModeView.weixinModeCheckBox.isChecked()) {
				commitMessage.payment = 16;
			} else if (payModeView.alipayModeCheckBox.isChecked()) {
				commitMessage.payment = 14;
			} else if (payModeView.unionpayModeCheckBox.isChecked()) {
				commitMessage.payment = 97;
			}

			// The listeners act only when a button becomes checked; unchecking leaves the last
			// code in place.
			payModeView.weixinModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						commitMessage.payment = 16;
					}
				}
			});

			payModeView.alipayModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						commitMessage.payment = 14;
					}
				}
			});

			payModeView.unionpayModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						commitMessage.payment = 97;
					}
				}
			});

			return convertView;
		}


		/**
		 * Fills one good row from mainListjJsonArray: image, title, optional size, colour and
		 * package lines, price, count and gift line. Any missing key aborts the rest of the fill
		 * and shows an error toast.
		 */
		private View addGoodInfo(View convertView, int position) {
			String imgUrlString = "";
			String zhaiyaoString = "";
			String priceString = "";
			String amountString = "";
			GoodInfoView gdInfoView;

			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_GOODINFO)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_good_order_info, null);
				gdInfoView = new GoodInfoView();

				gdInfoView.goodInfoCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select);
				// Selection checkbox, amount editor, gift block and row total are hidden on this
				// screen.
				gdInfoView.goodInfoCheckBox.setVisibility(View.GONE);
				gdInfoView.goodInfoImageView = (ImageView) convertView.findViewById(R.id.iv_good_info);
				gdInfoView.goodInfoTextView = (TextView) convertView.findViewById(R.id.tv_good_info);
				gdInfoView.goodSizeTextView = (TextView) convertView.findViewById(R.id.tv_good_size);
				gdInfoView.goodColortTextView = (TextView) convertView.findViewById(R.id.tv_good_color);
				gdInfoView.goodPriceTextView = (TextView) convertView.findViewById(R.id.tv_good_prices);
				gdInfoView.goodAmountTextView = (TextView) convertView.findViewById(R.id.tv_good_amount);
				gdInfoView.goodGiftTextView = (TextView) convertView.findViewById(R.id.tv_good_gift);
				gdInfoView.tvGoodPackage = (TextView) convertView.findViewById(R.id.tv_good_package);

				gdInfoView.setGoodAmountLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_good_dynamic_info);
				gdInfoView.setGoodAmountLinearLayout.setVisibility(View.GONE);
				gdInfoView.giftInfoTextView = (TextView) convertView.findViewById(R.id.tv_good_gift_text);
				gdInfoView.giftInfoTextView.setVisibility(View.GONE);
				gdInfoView.giftLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_order_gift);
				gdInfoView.dividerTextView = (TextView) convertView.findViewById(R.id.tv_divider);
				gdInfoView.giftTextView = (TextView) convertView.findViewById(R.id.tv_order_gift);
				gdInfoView.totalPriceTextView = (TextView) convertView.findViewById(R.id.tv_total_price);
				gdInfoView.totalPriceTextView.setVisibility(View.GONE);

				gdInfoView.dividerTextView.setVisibility(View.GONE);
				gdInfoView.giftLinearLayout.setVisibility(View.GONE);

				FontManager.setFont(gdInfoView.goodInfoTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.goodSizeTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.goodColortTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.goodPriceTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.goodAmountTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.goodGiftTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.tvGoodPackage, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.giftInfoTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.giftTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.totalPriceTextView, mContext, "fonts/xiyuan.ttf");

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_GOODINFO;
				tag.gdItem = gdInfoView;
				convertView.setTag(tag);

			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				gdInfoView = tag.gdItem;
			}

			try {
				JSONObject jsonObject;
				String unit_id = "";
				String unit_basetitle = "";
				String unit_title = "";
				String color_id = "";
				String color_title = "";
				String color_basetitle = "";
				String package_id = "";
				String package_title = "";
				String package_basetitle = "";
				if (TextUtils.equals(mVirtualType, "11")) {
					// Subtracts the number of rows above the goods: one for virtual type "11", two
					// otherwise.
					jsonObject = mainListjJsonArray.getJSONObject(position - 1);
				} else {
					jsonObject = mainListjJsonArray.getJSONObject(position - 2);
				}
				imgUrlString = jsonObject.getString("img_url");
				zhaiyaoString = jsonObject.getString("title");
				// These results are discarded, but getString still throws on a missing key, which
				// sends the row to the error toast.
				jsonObject.getString("goodsid");
				jsonObject.getString("color_title");
				jsonObject.getString("unit_title");
				priceString = jsonObject.getString("currentPrice");
				amountString = jsonObject.getString("goodsnum");
				//获得unit_id
				unit_id = jsonObject.getString("unit_id");
				unit_basetitle = jsonObject.getString("unit_basetitle");
				unit_title = jsonObject.getString("unit_title");
				//获得color_id
				color_id = jsonObject.getString("color_id");
				color_title = jsonObject.getString("color_title");
				color_basetitle = jsonObject.getString("color_basetitle");

				package_id = jsonObject.getString("package_id");
				package_title = jsonObject.getString("package_title");
				package_basetitle = jsonObject.getString("package_basetitle");

				WeiApplication.getInstance().showImagge(mContext, imgUrlString, gdInfoView.goodInfoImageView);
				gdInfoView.goodInfoTextView.setText(zhaiyaoString);

				// An id of "0" hides the line. Otherwise it shows a black label, plus a colon when
				// the label is non-empty, and a red value, rendered through Html.fromHtml.
				if (unit_id.equals("0")) {
					gdInfoView.goodSizeTextView.setVisibility(View.GONE);
				} else {
					gdInfoView.goodSizeTextView.setVisibility(View.VISIBLE);
					if (unit_basetitle.length() > 0) {
						unit_basetitle = unit_basetitle + getString(R.string.good_colon);
					}
					String text = "<font color=#000000>" + unit_basetitle + "</font>" +
							" " + "<font color=#ff0000>" + unit_title + "</font>";
					gdInfoView.goodSizeTextView.setText(Html.fromHtml(text));
				}

				if (color_id.equals("0")) {
					gdInfoView.goodColortTextView.setVisibility(View.GONE);
				} else {
					gdInfoView.goodColortTextView.setVisibility(View.VISIBLE);
					if (color_basetitle.length() > 0) {
						color_basetitle = color_basetitle + getString(R.string.good_colon);
					}
					String text = "<font color=#000000>" + color_basetitle + "</font>" +
							" " + "<font color=#ff0000>" + color_title + "</font>";
					gdInfoView.goodColortTextView.setText(Html.fromHtml(text));
				}

				if (package_id.equals("0")) {
					gdInfoView.tvGoodPackage.setVisibility(View.GONE);
				} else {
					gdInfoView.tvGoodPackage.setVisibility(View.VISIBLE);
					if (package_basetitle.length() > 0) {
						package_basetitle = package_basetitle + getString(R.string.good_colon);
					}
					String text = "<font color=#000000>" + package_basetitle + "</font>" +
							" " + "<font color=#ff0000>" + package_title + "</font>";
					gdInfoView.tvGoodPackage.setText(Html.fromHtml(text));
				}

				// Price and count use the same black-label, red-value markup.
				String price_title = getString(R.string.good_prices);
				String text = "<font color=#000000>" + price_title + "</font>" +
						" " + "<font color=#ff0000>" + priceString + "</font>";
				gdInfoView.goodPriceTextView.setText(Html.fromHtml(text));

				String amount_title = getString(R.string.good_amount);
				text = "<font color=#000000>" + amount_title + "</font>" +
						" " + "<font color=#ff0000>" + amountString + "</font>";
				gdInfoView.goodAmountTextView.setText(Html.fromHtml(text));


				// A gift line appears when any cart entry's parentid equals this good's goodsid
				// (direct buy) or its row id (cart).
				if (haveGift(jsonObject)) {
					gdInfoView.goodGiftTextView.setVisibility(View.VISIBLE);
					if (isBuy) {
						String giftString = getGiftFromList(jsonObject.getString("goodsid"));
						String gift_title = getString(R.string.ConfirmOrderActivity_have_gift);
						text = "<font color=#ff0000>" + gift_title + "</font>" +
								" " + "<font color=#000000>" + giftString + "</font>";
						gdInfoView.goodGiftTextView.setText(Html.fromHtml(text));
					} else {
						String giftString = getGiftFromList(jsonObject.getString("id"));
						String gift_title = getString(R.string.ConfirmOrderActivity_have_gift);
						text = "<font color=#ff0000>" + gift_title + "</font>" +
								" " + "<font color=#000000>" + giftString + "</font>";
						gdInfoView.goodGiftTextView.setText(Html.fromHtml(text));
					}

				} else {
					// INVISIBLE, not GONE, keeps the row height the same whether or not a gift is
					// shown.
					gdInfoView.goodGiftTextView.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				Log.i("tester", "nacuole ?" + e.toString());
				Toast.makeText(mContext, "Get goodinfo error", Toast.LENGTH_SHORT).show();

			}

			return convertView;
		}

		/**
		 * Binds the invoice row. commitMessage.receiptType holds 0 for none, 1 for common and 2
		 * for special; the common text box is shown while isCommonReceiptCheck is true, and its
		 * text is mirrored into commitMessage.invoice.
		 */
		private View addReceiptOrder(View convertView, int position) {
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_RECEIPTORDER)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_order_receipt, null);
				rcpOrderView = new ReceiptOrderView();

				rcpOrderView.commonReceiptCheckBox = (CheckBox) convertView.findViewById(R.id.cb_common_receipt);
				rcpOrderView.specialReceiptCheckBox = (CheckBox) convertView.findViewById(R.id.cb_special_receipt);
				rcpOrderView.receiptTitleEditText = (EditText) convertView.findViewById(R.id.et_receipt_title);
				rcpOrderView.et_common_receipt = (EditText) convertView.findViewById(R.id.et_common_receipt);
				rcpOrderView.tv_special_receipt = (TextView) convertView.findViewById(R.id.tv_special_receipt);
				rcpOrderView.tv_contact_service = (TextView) convertView.findViewById(R.id.tv_contact_service);

				FontManager.setFont(rcpOrderView.receiptTitleEditText, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(rcpOrderView.et_common_receipt, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(rcpOrderView.commonReceiptCheckBox, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(rcpOrderView.specialReceiptCheckBox, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(rcpOrderView.tv_special_receipt, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(rcpOrderView.tv_contact_service, mContext, "fonts/xiyuan.ttf");

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECEIPTORDER;
				tag.rcpItem = rcpOrderView;
				convertView.setTag(tag);

			} else {
				Log.i("confirmorder", "hi nice to meeting you");
				ItemTag tag = (ItemTag) convertView.getTag();
				rcpOrderView = tag.rcpItem;
			}
			Log.i("confirmorder", "&&&&&&&commitMessage.receiptType=" + commitMessage.receiptType);
			// The checkbox states are rebuilt from receiptType on every bind, because a recycled
			// row may show an older state.
			if (commitMessage.receiptType == 1) {                   //普通发票
				Log.i("confirmorder", "**commitMessage.receiptType == 1**");
				rcpOrderView.commonReceiptCheckBox.setChecked(true);
				rcpOrderView.specialReceiptCheckBox.setChecked(false);
			} else if (commitMessage.receiptType == 2) {    //是专用发票
				Log.i("confirmorder", "**commitMessage.receiptType == 2**");
				rcpOrderView.commonReceiptCheckBox.setChecked(false);
				rcpOrderView.specialReceiptCheckBox.setChecked(true);
			} else {
				Log.i("confirmorder", "**null**");
				rcpOrderView.commonReceiptCheckBox.setChecked(false);
				rcpOrderView.specialReceiptCheckBox.setChecked(false);
			}

			if (isCommonReceiptCheck) {
				rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
			}
			// Puts the saved invoice text back into a freshly bound row.
			if (commitMessage.invoice != null && commitMessage.invoice != "") {
				rcpOrderView.et_common_receipt.setText(commitMessage.invoice);
			}

			// Every edit of the common-invoice box updates commitMessage.invoice immediately.
			rcpOrderView.et_common_receipt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				                          int arg3) {

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				                              int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
				}
			});

			rcpOrderView.commonReceiptCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The two boxes behave like a radio pair that can also be cleared: clicking
					// common while it is selected gives 0 with both unchecked, and otherwise gives
					// 1 with only common checked.
					if (commitMessage.receiptType == 1) {
						rcpOrderView.commonReceiptCheckBox.setChecked(false);
						rcpOrderView.specialReceiptCheckBox.setChecked(false);
						commitMessage.receiptType = 0;
					} else {
						rcpOrderView.commonReceiptCheckBox.setChecked(true);
						rcpOrderView.specialReceiptCheckBox.setChecked(false);
						commitMessage.receiptType = 1;

					}
					Log.i("confirmorder", "#####commitMessage.receiptType=" + commitMessage.receiptType);
				}
			});

			rcpOrderView.tv_contact_service.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent callIntent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(getString(R.string.ConfirmOrderActivity_call_service)));
					startActivity(callIntent);
				}
			});

			// Gives focus back to this field when it was the last one touched, so a redraw does
			// not drop the keyboard target.
			if (index == position) {
				rcpOrderView.et_common_receipt.requestFocus();
			}
			rcpOrderView.et_common_receipt.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Records the touched row on finger-up; returning false lets the EditText
						// handle the touch as usual.
						index = position;
					}
					return false;
				}
			});
			rcpOrderView.specialReceiptCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (commitMessage.receiptType == 2) {
						rcpOrderView.commonReceiptCheckBox.setChecked(false);
						rcpOrderView.specialReceiptCheckBox.setChecked(false);
						commitMessage.receiptType = 0;
					} else {
						rcpOrderView.commonReceiptCheckBox.setChecked(false);
						rcpOrderView.specialReceiptCheckBox.setChecked(true);
						commitMessage.receiptType = 2;

					}
					Log.i("confirmorder", "#####commitMessage.receiptType=" + commitMessage.receiptType);
				}
			});
			// Once ORDER exists, the text box follows only the checkbox state, and the
			// special-invoice box and title field are disabled.
			if (ORDER != null) {
				if (isCommonReceiptCheck) {
					rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
				} else {
					rcpOrderView.et_common_receipt.setVisibility(View.GONE);

				}
				rcpOrderView.specialReceiptCheckBox.setEnabled(false);
				rcpOrderView.receiptTitleEditText.setEnabled(false);
			} else {
				rcpOrderView.specialReceiptCheckBox.setEnabled(true);
				rcpOrderView.receiptTitleEditText.setEnabled(true);

			}
			// The common checkbox shows or hides the text box and records its state, which decides
			// whether getDataFromView sends the invoice text.
			rcpOrderView.commonReceiptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
					if (isCheck) {
						rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
					} else {
						rcpOrderView.et_common_receipt.setVisibility(View.GONE);
					}
					isCommonReceiptCheck = isCheck;
				}
			});

			return convertView;
		}

		/**
		 * Binds the leave-a-message row. It restores saved text, keeps focus after redraws, locks
		 * the field once an order exists, and caps input at MAX_CHARACTER_COUNT while mirroring
		 * the text into commitMessage.leaveMessage.
		 */
		private View addMessage(View convertView, final int position) {
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_MESSAGE)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_order_message, null);
				msgView = new MessageView();

				msgView.messageEditText = (EditText) convertView.findViewById(R.id.et_leave_message);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_MESSAGE;
				tag.msgItem = msgView;
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				msgView = tag.msgItem;
			}

			// Saved text is restored before the new watcher is attached, so the restore does not
			// trigger the length check.
			if (commitMessage.leaveMessage != null && commitMessage.leaveMessage != "") {
				msgView.messageEditText.setText(commitMessage.leaveMessage);
			}


			FontManager.setFont(msgView.messageEditText, mContext, "fonts/xiyuan.ttf");

			if (index == position) {
				msgView.messageEditText.requestFocus();
			}
			msgView.messageEditText.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						index = position;
					}
					return false;
				}
			});
			if (ORDER != null) {
				msgView.messageEditText.setEnabled(false);
			} else {
				msgView.messageEditText.setEnabled(true);
			}
			// 监听事件
			if (msgView.messageWatcher != null) {
				// Removing the previous watcher keeps one watcher per EditText across rebinds of a
				// recycled row.
				msgView.messageEditText.removeTextChangedListener(msgView.messageWatcher);
			}
			msgView.messageEditText.addTextChangedListener(msgView.messageWatcher = new TextWatcher() {

				// One toast per watcher is created lazily and shown again on each overflow.
				Toast mToast = null;

				@Override
				public void afterTextChanged(Editable s) {
					int nSelStart = msgView.messageEditText.getSelectionStart();
					int nSelEnd = msgView.messageEditText.getSelectionEnd();

					boolean nOverMaxLength = false;
					// With MAX_CHARACTER_COUNT at 400, a 401st character counts as overflow.
					if (s.length() > MAX_CHARACTER_COUNT) {
						nOverMaxLength = true;
					}

					if (nOverMaxLength == true) {
						// 清除多余的文字
						msgView.messageEditText.setLongClickable(false);
						if (mToast == null) {
							mToast = Toast.makeText(mContext,
									getResources().getText(R.string.AddWishActivity_character_count_overflow).toString(),
									Toast.LENGTH_SHORT
							);
						}
						mToast.show();

						// Deletes the character just before the cursor. Typing a 401st character
						// at the end leaves the cursor at 401, so delete(400, 401) removes it, and
						// setTextKeepState keeps the cursor position.
						s.delete(nSelStart - 1, nSelEnd);

						msgView.messageEditText.setTextKeepState(s);
					} else if (s.length() == MAX_CHARACTER_COUNT) {
						msgView.messageEditText.setLongClickable(false);
						if (mToast == null) {
							mToast = Toast.makeText(mContext,
									getResources().getText(R.string.AddWishActivity_character_count_overflow).toString(),
									Toast.LENGTH_SHORT
							);
						}
						mToast.show();
					} else {
						msgView.messageEditText.setLongClickable(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
				                              int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
				                          int count) {
					// Each keystroke updates the message that getDataFromView and saveChoice later
					// read.
					commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
				}

			});

			return convertView;
		}

		/**
		 * Scans the whole cart, not only the sale map, for an entry whose parentid matches this
		 * good; a read error ends the scan and returns what was found so far.
		 */
		private Boolean haveGift(JSONObject jsonObject) {
			Boolean hasGift = false;
			try {
				for (int i = 0; i < cartListjJsonArray.length(); i++) {
					if (isBuy) {
						if (cartListjJsonArray.getJSONObject(i).getString("parentid").equals(jsonObject.getString("goodsid"))) {
							hasGift = true;
							break;
						}
					} else {
						if (cartListjJsonArray.getJSONObject(i).getString("parentid").equals(jsonObject.getString("id"))) {
							hasGift = true;
							break;
						}
					}
				}
			} catch (Exception e) {
			}
			return hasGift;
		}

		/**
		 * Joins the titles of all cart entries with the given parentid, each followed by a space;
		 * for example, titles A and B give "A B ". It returns null if reading any entry fails.
		 */
		private String getGiftFromList(String parentId) {
			String gift = "";
			try {
				for (int i = 0; i < cartListjJsonArray.length(); i++) {
					if (cartListjJsonArray.getJSONObject(i).getString("parentid").equals(parentId)) {
						gift += cartListjJsonArray.getJSONObject(i).getString("title") + " ";
					}
				}
			} catch (Exception e) {
				gift = null;
			}
			return gift;
		}

		/**
		 * 检测itemtype 合法性
		 *
		 * @param type        值可以为
		 *                    {@link ItemType#TYPE_BLANK}
		 *                    {@link ItemType#TYPE_RECEIVERINFO}
		 *                    {@link ItemType#TYPE_PAYMENTMODE}
		 *                    {@link ItemType#TYPE_GOODINFO}
		 *                    {@link ItemType#TYPE_MESSAGE}
		 *                    {@link ItemType#TYPE_RECEIPTORDER}
		 */
		private boolean isTypeCorrect(View convertView, int type) {
			// True only when the view carries an ItemTag of the requested type; untagged or
			// foreign views return false, and the caller inflates a new row.
			boolean matched = false;
			if (convertView != null && convertView.getTag() != null) {
				ItemTag tag = (ItemTag) convertView.getTag();
				if (tag.type == type) {
					matched = true;
				}
			}
			return matched;
		}

	}

	/**
	 * items type
	 */
	private class ItemType {
		/**
		 * These values go into ItemTag.type so recycled rows can be told apart by kind.
		 */
		public static final int TYPE_BLANK = 0;
		public static final int TYPE_RECEIVERINFO = 1;
		public static final int TYPE_PAYMENTMODE = 2;
		public static final int TYPE_GOODINFO = 3;
		public static final int TYPE_RECEIPTORDER = 4;
		public static final int TYPE_MESSAGE = 5;
	}

	/**
	 * 收货地址 view
	 */
	public class ReceiverInfoView {
		/**
		 * View holder for the receiver-address row.
		 */
		ImageView receiverInfoImageView;
		TextView receiverInfoTextView;
		ImageView receiverSetAddressImageView;
		LinearLayout receiverInfolLinearLayout;
	}

	/**
	 * 付款方式 view
	 */
	public class PaymentModeView {
		/**
		 * View holder for the payment-mode row; the three RadioButtons select payment codes 16, 14
		 * and 97.
		 */
		TextView paymentModeTextView;
		TextView arrivepayModeTextView;
		TextView alipayModeTextView;
		TextView unionpayModeTextView;
		TextView weixinModeTextView;
		TextView arrivepayRecommendTextView;
		TextView alipayRecommendTextView;
		TextView unionpayRecommendTextView;
		TextView weixinRecommendTextView;
		ImageView arrivepayModeImageView;
		ImageView alipayModeImageView;
		ImageView unionpayModeImageView;
		ImageView weixinModeImageView;
		RadioButton alipayModeCheckBox;
		RadioButton unionpayModeCheckBox;
		RadioButton weixinModeCheckBox;
	}

	/**
	 * 商品信息 view
	 */
	public class GoodInfoView {
		/**
		 * View holder for one good row.
		 */
		CheckBox goodInfoCheckBox;
		ImageView goodInfoImageView;
		TextView goodInfoTextView;
		TextView goodSizeTextView;
		TextView goodColortTextView;
		TextView goodPriceTextView;
		TextView goodAmountTextView;
		TextView goodGiftTextView;
		LinearLayout setGoodAmountLinearLayout;
		TextView giftInfoTextView;
		TextView dividerTextView;
		LinearLayout giftLinearLayout;
		TextView giftTextView;
		TextView totalPriceTextView;
		TextView tvGoodPackage;
	}

	/**
	 * 发票订单 view
	 */
	public class ReceiptOrderView {
		/**
		 * View holder for the invoice row; et_common_receipt holds the common-invoice text that is
		 * sent with the order.
		 */
		CheckBox commonReceiptCheckBox;
		CheckBox specialReceiptCheckBox;
		EditText receiptTitleEditText;
		EditText et_common_receipt;
		TextView contactServiceTextView;
		TextView tv_contact_service;
		TextView tv_special_receipt;
	}


	/**
	 * 留言框 view
	 */
	public class MessageView {
		/**
		 * messageWatcher keeps the currently attached watcher so the next bind can remove it.
		 */
		EditText messageEditText;
		TextWatcher messageWatcher;
	}

	/**
	 * 循环中带有不同类型item,此类型可定义各自类型item中共有的显示属性
	 */
	private class ItemTag {
		/**
		 * Compared by isTypeCorrect; only the holder field that matches this type is filled.
		 */
		int type;//用于识别View调用
		MessageView msgItem;
		ReceiverInfoView rcvItem;
		PaymentModeView payItem;
		ReceiptOrderView rcpItem;
		GoodInfoView gdItem;
	}

	private class OrderItemView {
	}

	/**
	 * 用于在购物车中存储商品信息
	 */
	private class GoodMessage {
		/**
		 * One product line of the order. The four numeric fields are parsed from the cart strings,
		 * and unitPrice keeps the cart's text form.
		 */
		long productId;
		int quantum;
		int storeId;
		int skuId;
		String unitPrice;
		String virtualType;
	}

	/**
	 * 用于存储订单信息
	 */
	private class CommitMessage {
		String payContactName;
		String payContactTel;
		String leaveMessage;
		/**
		 * Keys are "i" for main goods and "i" + "sale" + "j" for their sale items.
		 */
		HashMap<String, GoodMessage> goodArray = new HashMap<String, GoodMessage>();
		String receiveUserName;
		String receiveUserTel;
		String province;
		String city;
		String deliveryArea;
		String deliveryAddress;
		String deliveryZip;
		/**
		 * 0 none, 1 common invoice, 2 special invoice; only the invoice text, not this type, goes
		 * into the order body.
		 */
		int receiptType;
		String invoice;
		/**
		 * Payment code sent with the order: 16, 14 or 97 from the radio buttons; isPaymentSelected
		 * also accepts 13.
		 */
		int payment;
		String payReamrk;

	}

	/**
	 * Character cap enforced by the message row's watcher.
	 */
	private static final int MAX_CHARACTER_COUNT = 400;
	private String ORDER_NO = "";

	@Override
	public void onBackPressed() {
		// Closes the screen directly; there is no confirmation step before leaving.
		finish();
		super.onBackPressed();
	}


	@Override
	protected void onResume() {
		// Resets the static total so a later instance starts its sum from zero; this screen's
		// price text was already set in initBottom.
		totalPrice = 0;
		super.onResume();
		// Restores typed text after returning from another screen, then checks whether a WeChat
		// payment result is waiting.
		recoveryChoice();
		checkNeedWeixnPayCallBack();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any running request after the screen is gone, then stops the address-list pool.
		stopAllTask();
		threadPool.shutdown();
		destoryImageBackGround();
	}

	private void stopAllTask() {
		// Each task is cancelled and its reference cleared, so the run methods see null and may
		// start it again.
		if (getAddressListTask != null) {
			getAddressListTask.cancel(true);
			getAddressListTask = null;
		}
		if (commitOrderTask != null) {
			commitOrderTask.cancel(true);
			commitOrderTask = null;
		}
		if (payCallBackTask != null) {
			payCallBackTask.cancel(true);
			payCallBackTask = null;
		}
		if (gainPayInfoTask != null) {
			gainPayInfoTask.cancel(true);
			gainPayInfoTask = null;
		}
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	private void checkNeedWeixnPayCallBack() {
		// A stored "weixinErrCode" other than 1 counts as a pending WeChat result; it is handled
		// once and then set back to 1 so later resumes skip it.
		SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(this);
		Log.i("weixin", "weixinErrCode = " + helper.getIntegerValue("weixinErrCode"));
		if (helper.getIntegerValue("weixinErrCode") != 1) {
			runWeixinPayCallBack(helper.getIntegerValue("weixinErrCode"));
			helper.putIntegerValue("weixinErrCode", 1);
		}
	}

	/**
	 * Maps WeChat result codes to status and message: 0 success (status "1"), -1 failure and -2
	 * cancel (status "2"); any other code keeps status "2" with an empty message. If ORDER is
	 * still null, the exception is caught and no dialog is shown.
	 */
	private void runWeixinPayCallBack(int errorCode) {
		try {
			Log.i("weixin", "runWeixinPayCallBack weixinErrCode = " + errorCode);
			String msg = "";
			String status = "2";
			if (errorCode == 0) {
				msg = "支付成功";
				status = "1";
			} else if (errorCode == -1) {
				msg = "支付失败";
			} else if (errorCode == -2) {
				msg = "支付取消";
			}
			JSONObject value = ORDER.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			// Uses the same parameter order as the Alipay and UnionPay reports, so the server
			// receives all three channels in one format.
			String[] par = {value.getString("payOrdeNo"), value.getString("tn"),
					value.getString("payOrdeNo"), status, value.getString("payAmount"),
					value.getString("payment"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(),
					"", msg};
			payCallBackTask.execute(par);
			showPayDialog(status, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
