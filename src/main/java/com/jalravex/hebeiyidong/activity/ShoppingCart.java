/*
 * Shows the user's shopping cart and lets them select items, change quantities, delete items and
 * go to checkout. Each server call runs as its own async task on a two-thread pool and reports
 * back to cartHandler by message code. A loaded cart is split into main items (type "1"), which
 * back the list, and gift ("2") and accessory ("3") entries, which are grouped under their
 * parent's id. Selection is kept per item id in markCheckStatue. changeTotalPrice turns that
 * selection, plus the per-item prices from doMarkPrice, into the shown total, the checkout array
 * and the delete id list, so it must run after doMarkPrice.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.ClearShopCartByProductIdTask;
import com.jalravex.hebeiyidong.task.ClearShopCartTask;
import com.jalravex.hebeiyidong.task.GainCartListTask;
import com.jalravex.hebeiyidong.task.ModifyProductNumTask;
import com.jalravex.hebeiyidong.task.SetProductNumTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.GoodNumerDialog;
import com.jalravex.hebeiyidong.util.Log;
import com.jalravex.hebeiyidong.util.PhoneAggrementDialog;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.VpAux;
import com.jalravex.hebeiyidong.util.WeiApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 *
 */
public class ShoppingCart extends FragmentActivity implements View.OnClickListener {
	/**
	 * 购物车相关
	 */
	private PullToRefreshListView ll_pullview = null; 

	private LinearLayout viewTop = null;
	private LinearLayout viewBottom = null;
	private CartListAdapter adapter = null;
	private ListView actualListView	= null;
	
	/**
	 * Raw CartList from the last successful response, with every type mixed together; haveGift and
	 * getGiftFromList scan this array rather than the grouped maps.
	 */
	private JSONArray shoppingCartJsonArray = new JSONArray();
	/**
	 * Only the type "1" entries, kept in server order; this is the adapter's whole data set, so
	 * its length is the row count.
	 */
	private JSONArray mainShoppingJsonArray = new JSONArray();
	/**
	 * Type "2" entries keyed by their "parentid", which matches the "id" of a main item, so a main
	 * item's gifts are looked up with its own id.
	 */
	private HashMap<String, JSONArray>  giveShoppingHm = new HashMap<String, JSONArray>();
	/**
	 * Type "3" entries keyed the same way; unlike gifts, their price times quantity is added to
	 * the parent's line total in getProducePrice.
	 */
	private HashMap<String, JSONArray>  saleShoppingHm = new HashMap<String, JSONArray>();
	
	private Context mContext = null;
	private int viewStatus = 0;
	
	/**
	 * Request code for the goods detail screen; onActivityResult reloads the cart when this
	 * request comes back with RESULT_OK and data.
	 */
	private static final int RESULT_ADD_CART = 3;
	
	/**
	 * 异步任务
	 */
	private GainCartListTask getGainCartListTask = null;
	private ModifyProductNumTask modifyProductNumTask = null;
	private ClearShopCartByProductIdTask clearShopCartByProductIdTask = null;
	private SetProductNumTask setProductNumTask = null;
	private ClearShopCartTask clearShopCartTask = null;
	/**
	 * With two threads, at most two tasks run at once and any further ones queue on the pool.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);
	
	
	//数据赠品
	private ArrayList<GiftInfoView> listGift = null;
	
	private LinearLayout ll_back = null;
	private TextView tv_top_title = null;
	
	/**
	 * Server-reported total from the last response; the label the user sees is recomputed locally
	 * by changeTotalPrice from markPrice instead.
	 */
	private double totalPrice = 0;
	
	/**
	 * Row holders collected in getView so setPriceVisible can show or hide the quantity controls
	 * of rows already on screen.
	 */
	private ArrayList<ProductItemView> lstItemView = null;	
	
	/**
	 * Item id to checked state. It is kept across reloads and only replaced after a delete
	 * succeeds, so selections survive quantity changes.
	 */
	private HashMap<String, Boolean> markCheckStatue = new HashMap<String, Boolean>();
	/**
	 * Item id to line total (main price times quantity plus accessories), filled by doMarkPrice
	 * and read by changeTotalPrice; entries are overwritten, never removed.
	 */
	private HashMap<String, Double> markPrice = new HashMap<String, Double>();
	
	private Button btn_pay_bill = null;
	private Button btn_pay_del = null;
	private CheckBox chChoise = null; 
	private TextView tvPrice = null;
	private TextView tv_total = null;
	private TextView tv_free_shipping = null;
	/**
	 * True while the title toggle is in edit mode, where the delete button replaces the pay button
	 * and rows show the quantity controls.
	 */
	private boolean isEdit = false;
	/**
	 * Fallback state for any row id with no entry in markCheckStatue, updated whenever the
	 * select-all box changes through its listener.
	 */
	private boolean chChoiseChecked = true;
	private LinearLayout ll_right_title = null;
	private TextView tv_right_title = null;
	
	/**
	 * Checked main items each followed by their gifts and accessories, rebuilt by every
	 * changeTotalPrice call and handed to checkout or the agreement dialog.
	 */
	private JSONArray checkedCartArray = null;
	
	private int countAll = 0;
	/**
	 * True for the first load and after a delete, so that the next successful cart response ticks
	 * the select-all box.
	 */
	private boolean isLoadData = true;
	/**
	 * Comma-joined ids of the checked items, each followed by a comma, e.g. "5,9,"; the delete
	 * button trims the last comma before sending.
	 */
	private String delProId = "";
	private LinearLayout ll_null_product = null;
	private TextView tv_null_info = null;
	
	/**
	 * 是否所有都没选中
	 */
	private boolean isAllNotChecked = false;
	/**
	 * 是否支持合同验证
	 */
	private boolean supportContractValidate = false;
	
	/**
	 * 初始化消息系统.
	 */
	Handler cartHandler = new Handler() {
		// Runs each task's result by message code: even codes from 180 up report success and the
		// next odd code reports failure, while 0 reports a timeout. Every branch dismisses the
		// progress dialog and nulls the finished task's field so its run method can start a new
		// one.
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// When msg.obj is null, jsonObject stays null and any branch that reads it throws,
			// ending in the catch below.
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}

				switch (msg.what) {

				case 0: // 请求超时
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					// Cancels and nulls every pending task, so the next run call is not blocked by
					// a stale reference.
					stopAllTask();
					break;
					
				case 180: //获取购物车信息
					ProgressDialogOperate.dismissProgressDialog();
					getGainCartListTask = null;
					
					// getString throws when "Data" is missing, which also lands in the catch
					// block.
					if (jsonObject.getString("Data") != null) {
						getGainCartListSuccess(jsonObject);
					}
					break;
					
				case 181:
					ProgressDialogOperate.dismissProgressDialog();
					getGainCartListTask = null;
					break;
					
				case 186: //修改产品数量
					ProgressDialogOperate.dismissProgressDialog();
					modifyProductNumTask = null;
					// The quantity-change response carries the same "Data" shape as the cart list,
					// so the list is rebuilt from it without a second request.
					getGainCartListSuccess(jsonObject);
					break;

				case 187:
					ProgressDialogOperate.dismissProgressDialog();
					modifyProductNumTask = null;
					break;
					
				case 200: //根据产品ID批量删除购物车
					ProgressDialogOperate.dismissProgressDialog();
					clearShopCartByProductIdTask = null;
					// Nulling the list task and raising isLoadData lets initValue start a fresh
					// load that re-ticks select-all, and the new map drops the states of deleted
					// ids.
					getGainCartListTask = null;
					isLoadData = true;
					chChoise.setChecked(false);
					markCheckStatue = new HashMap<String, Boolean>();
					initValue();
					Toast.makeText(mContext, getString(R.string.cart_delete_seccuss), Toast.LENGTH_SHORT).show();
					break;
					
				case 201:
					ProgressDialogOperate.dismissProgressDialog();
					clearShopCartByProductIdTask = null;
					Toast.makeText(mContext, getString(R.string.cart_delete_fail), Toast.LENGTH_SHORT).show();
					break;
					
				case 202: //批量删除购物车
					ProgressDialogOperate.dismissProgressDialog();
					clearShopCartTask = null;
					// The list task reference is cleared so the reload started by initValue is not
					// skipped by its null guard.
					getGainCartListTask = null;
					Toast.makeText(mContext, getString(R.string.cart_del_all_seccuss), Toast.LENGTH_SHORT).show();
					initValue();
					break;
					
				case 203:
					ProgressDialogOperate.dismissProgressDialog();
					clearShopCartTask = null;
					Toast.makeText(mContext, getString(R.string.cart_del_all_fail), Toast.LENGTH_SHORT).show();
					break;
					
				case 204: //设置产品数量
					ProgressDialogOperate.dismissProgressDialog();
					setProductNumTask = null;
					// Same reset as above, so the reload after a set-quantity call always starts.
					getGainCartListTask = null;
					Toast.makeText(mContext, getString(R.string.cart_num_seccuss), Toast.LENGTH_SHORT).show();
					initValue();
					break;
					
				case 205:
					ProgressDialogOperate.dismissProgressDialog();
					setProductNumTask = null;
					Toast.makeText(mContext, getString(R.string.cart_num_fail), Toast.LENGTH_SHORT).show();
					break;
					
				default:
					break;
				}

			} catch (Exception e) {
				// Any exception reaches here, including a null jsonObject or a
				// NumberFormatException from price parsing inside getGainCartListSuccess, and the
				// user sees the timeout message.
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}

	};
	
	/**
	 * 记录列表滚动状态
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// Only stores the latest scroll state in viewStatus; no per-scroll work is done.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			viewStatus = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView creates the adapter before initValue starts the first cart request, and
		// initBottom binds chChoise and tvPrice, which the response handling writes to.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		mContext = this;
		lstItemView = new ArrayList<ProductItemView>();
		isLoadData = true;
		initView();
		initValue();
		initBottom();
	}
	
	@Override
	public void onResume() {
	    super.onResume();	    
	    // Reports this page's resume and pause to the Baidu Mobile Stat SDK; the two calls are
	    // paired across onResume and onPause.
	    StatService.onResume(this);
	} 
	
	@Override
	protected void onPause() {
	    super.onPause();	    
	    StatService.onPause(this);
	}
	
	/**
	 * 加载界面
	 */
	private void initView(){
		
		viewTop =  (LinearLayout) findViewById(R.id.view_top);
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		tv_top_title = (TextView)findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.shoppingcart));
	    ll_right_title = (LinearLayout)findViewById(R.id.ll_right_title);
	    ll_right_title.setVisibility(View.VISIBLE);	
	    tv_right_title = (TextView)findViewById(R.id.tv_right_title);
	    tv_right_title.setText(getString(R.string.cart_edit));
	    tv_right_title.setOnClickListener(ShoppingCart.this);
	    ll_null_product = (LinearLayout)findViewById(R.id.ll_null_product);
	    tv_null_info = (TextView)findViewById(R.id.tv_null_info);
		FontManager.setFont(tv_null_info, mContext, "fonts/xiyuan.ttf");
		
		ll_pullview  =  (PullToRefreshListView) findViewById(R.id.pull_shopping_cart);
		// Pull gestures are disabled, so the list only changes through reloads; onRefreshComplete
		// calls elsewhere just end any refresh state.
		ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
		
		actualListView =   ll_pullview.getRefreshableView();
		adapter = new CartListAdapter();
		// The list is registered for a context menu, but this class defines no menu callbacks.
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化Bottom View
	 */
	private void initBottom() {
		viewBottom = (LinearLayout) findViewById(R.id.view_shopping_choise);
		chChoise= (CheckBox) findViewById(R.id.chChoise);
		btn_pay_bill = (Button)findViewById(R.id.btn_pay_bill);
		btn_pay_del = (Button)findViewById(R.id.btn_pay_del);
		btn_pay_del.setText(getString(R.string.choise_delete));
		// Delete stays hidden until the title toggle enters edit mode.
		btn_pay_del.setVisibility(View.GONE);
		btn_pay_bill.setText(getString(R.string.cart_commfit));
		tvPrice = (TextView)findViewById(R.id.tvPrice);
		tv_total = (TextView)findViewById(R.id.tv_total);
		tv_free_shipping = (TextView)findViewById(R.id.tv_free_shipping);
		
		FontManager.setFont(chChoise, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tvPrice, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(btn_pay_bill, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_total, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_free_shipping, mContext, "fonts/xiyuan.ttf");
		
		// Ticking or unticking select-all writes that state for every main item, rebinds the rows
		// and recomputes the total and selection.
		chChoise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	// isAllNotChecked is raised by a row listener while it unticks this box, so a
		    	// single row being unticked does not also untick every other row.
		    	if (!isAllNotChecked) {
		    		chChoiseChecked = isChecked;
			    	allCheckMardCheckedState(isChecked);
			    	adapter.notifyDataSetChanged();
			    	ll_pullview.onRefreshComplete();
					// 计算总价
					changeTotalPrice();	 
		    	}
		    }
		});
		
		// With nothing selected, the toast tells an empty cart apart from a cart that has items
		// but none ticked.
		btn_pay_bill.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (checkedCartArray == null || checkedCartArray.length() <= 0) {
					if (mainShoppingJsonArray.length() <= 0) {
						Toast.makeText(mContext, getString(R.string.please_add_cart), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, getString(R.string.check_pay_goods), Toast.LENGTH_SHORT).show();
					}
				} else {
					// supportContractValidate starts false and is only read here, so in this class
					// payment goes straight to showConfirmOrder.
					if (supportContractValidate) {
						ValidateContractOrConfirmOrder();
					} else {
						this.showConfirmOrder();
					}
				}
			}
			/**
			 * 判断购物车是否有合约机，如果有则弹出合约协议对话框
			 */
			private void ValidateContractOrConfirmOrder() {
				// The flag is set if any checked entry has virtual_type 4. A missing virtual_type
				// key makes getInt throw, and then neither dialog nor checkout opens.
				boolean flag = false;
				try {
					for (int i = 0; i < checkedCartArray.length(); i++) {
						Log.i("tester1", "checkedCartArray = " + checkedCartArray.getJSONObject(i).toString());
						if (checkedCartArray.getJSONObject(i).getInt("virtual_type") == 4) {
							flag = true;
						}
					}
					System.out.println("virtual_type 4 eixsts:" + flag);
					if (flag) {
						showPhoneAggrementDialog();
					} else {
						showConfirmOrder();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Hands the checked entries to ConfirmOrderActivity as a JSON string; isBuy false
			// marks the order as coming from the cart.
			private void showConfirmOrder() {
				Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
				intent.putExtra("data", checkedCartArray.toString());
				intent.putExtra("isBuy", false);
				mContext.startActivity(intent);
			}
		});
		
		btn_pay_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// delProId was built by changeTotalPrice, e.g. "5,9,", and the trailing comma is
				// cut to give "5,9".
				if (delProId.length() > 0) {
					delProId = delProId.substring(0, delProId.length() - 1);
					runClearShopCartByProductIdTask(delProId);
				} else {
					Toast.makeText(mContext, getString(R.string.please_choise_pro), Toast.LENGTH_SHORT).show();
				}
				// The list is cleared after each tap, so a second tap without a new
				// changeTotalPrice sees it as empty and shows the prompt.
				delProId = "";
			}
		});
	}
	
	private void showPhoneAggrementDialog() {
		// The agreement dialog receives the same checkedCartArray that checkout would get and is
		// told that it was opened from the cart.
		PhoneAggrementDialog mAggrementDialog = new PhoneAggrementDialog(mContext, R.style.WeidianAlertDialogTheme, 4);
		
		Window window = mAggrementDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.ChooseInfoDialog);

		mAggrementDialog.setCheckedCartArray(checkedCartArray);
		mAggrementDialog.setFromCart(true);
		mAggrementDialog.show();

		// 设置宽度为屏幕宽度
		WindowManager windowManager = ((Activity) mContext).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mAggrementDialog.getWindow().getAttributes();
		// The width is set to the display width after show(), on the dialog window's current
		// attributes.
		lp.width = display.getWidth(); // 设置宽度
		mAggrementDialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Rebuilds the main list and the gift and accessory maps from a response, then refreshes the
	 * prices, the total, the selection and the empty view. Any JSONException leaves the cart shown
	 * as empty with select-all unticked.
	 */
	private void getGainCartListSuccess(JSONObject jsonObject){
		try {
			// "Data" holds a JSON string that is parsed a second time to reach CartList and
			// totalPrice.
			JSONObject json = new JSONObject(jsonObject.getString("Data"));
     		//重新拼装
			shoppingCartJsonArray = json.getJSONArray("CartList");
			mainShoppingJsonArray = new JSONArray();
			giveShoppingHm = new HashMap<String,JSONArray>();
			saleShoppingHm = new HashMap<String,JSONArray>();
			int j = 0;

	    	// Example: entries {id 7, type 1}, {type 2, parentid 7} and {type 3, parentid 7} give
	    	// one row, giveShoppingHm {7: [gift]} and saleShoppingHm {7: [accessory]}. Types other
	    	// than 1, 2 and 3 are dropped.
	    	for (int i = 0;i < shoppingCartJsonArray.length();i++){
	    		final JSONObject jsonItem = shoppingCartJsonArray.getJSONObject(i);  		
	    		if (jsonItem.getString("type").equals("1")) { //主卖品
	    			
	    			// j counts the main items so far, so put(j, …) appends and keeps server order.
	    			mainShoppingJsonArray.put(j,shoppingCartJsonArray.getJSONObject(i));
	    			j++;
	    			
	    		} else if (jsonItem.getString("type").equals("2")) { //赠品
	    			
	    			// The first entry for a parent creates its group; later ones are appended to
	    			// the same JSONArray.
	    			if (giveShoppingHm.containsKey(jsonItem.getString("parentid"))) {
	    				final JSONArray giveJsonArray = giveShoppingHm.get(jsonItem.getString("parentid"));
	    				giveJsonArray.put(giveJsonArray.length(), shoppingCartJsonArray.getJSONObject(i));
	    				giveShoppingHm.put(jsonItem.getString("parentid"), giveJsonArray);
	    			} else {
	        			final JSONArray giveJsonArray = new JSONArray();
	        			giveJsonArray.put(giveJsonArray.length(), shoppingCartJsonArray.getJSONObject(i));
	        			giveShoppingHm.put(jsonItem.getString("parentid"), giveJsonArray);
	    			}      			
	    		} else if (jsonItem.getString("type").equals("3")) { //配品
	    			if (saleShoppingHm.containsKey(jsonItem.getString("parentid"))) {
	    				final JSONArray saleJsonArray = saleShoppingHm.get(jsonItem.getString("parentid"));
	    				saleJsonArray.put(saleJsonArray.length(), shoppingCartJsonArray.getJSONObject(i));
		    			saleShoppingHm.put(jsonItem.getString("parentid"), saleJsonArray);
	    			} else {
	        			final JSONArray saleJsonArray = new JSONArray();
	        			saleJsonArray.put(saleJsonArray.length(), shoppingCartJsonArray.getJSONObject(i));
	        			saleShoppingHm.put(jsonItem.getString("parentid"), saleJsonArray);
	    			}      			
	    		}
	    	}
	    	//显示初始化界面
			adapter.notifyDataSetChanged();
			//得到实际价格
			totalPrice = Double.valueOf(json.getString("totalPrice"));
			// setChecked(true) only fires the select-all listener if the box was unticked, which
			// is what case 200 arranges before reloading.
			if (isLoadData) {
				chChoise.setChecked(true);
			}			
		} catch (JSONException e) {
			// Resetting the main array empties the list and the next steps show a zero total and
			// the empty view.
			e.printStackTrace();
			mainShoppingJsonArray = new JSONArray();
			adapter.notifyDataSetChanged();
			totalPrice = 0;
			chChoise.setChecked(false);
		}
		// Later reloads keep the user's selection instead of re-ticking everything.
		isLoadData = false;
		//初始化标签位置
		doMarkPrice();
		// Must follow doMarkPrice, because the total is summed from markPrice.
		changeTotalPrice();
		ll_pullview.onRefreshComplete();
		// Shows the empty-cart layout whenever no main items remain, gifts and accessories aside.
		if (mainShoppingJsonArray.length() <= 0) {
			ll_null_product.setVisibility(View.VISIBLE);
		} else {
			ll_null_product.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initValue() {
		// All later refreshes also go through here, so every reload is a fresh GainCartListTask.
		runGetGainCartListTask();
	}
	
	/**
	 * 修改产品数量
	 * @param productId
	 * @param type
	 * @param skuid
	 */
	private void runModifyPrpductNumTask(String productId,String type,String skuid) {
		// The dialog is shown before the guard, so calling this while a task is pending shows the
		// dialog without starting a second task.
		ProgressDialogOperate.showProgressDialog(mContext, cartHandler);
		// A non-null field means a task is still pending; the handler and stopAllTask null it when
		// it ends.
		if (modifyProductNumTask == null) {
			modifyProductNumTask = new ModifyProductNumTask(mContext, cartHandler);
			String[] par = {productId,type,skuid};
			// Runs on the activity's two-thread pool and reports through cartHandler, codes 186
			// and 187.
			modifyProductNumTask.executeOnExecutor(threadPool, par);
		}
	}
	
	/**
	 * 获取购物车产品列表
	 */
	private void runGetGainCartListTask(){
		ProgressDialogOperate.showProgressDialog(mContext, cartHandler);
		if (getGainCartListTask == null) {
			getGainCartListTask = new GainCartListTask(mContext, cartHandler);
			// The list request takes one empty argument; results come back as codes 180 and 181.
			String[] par = {""};
			getGainCartListTask.executeOnExecutor(threadPool, par);
		}
	}
	
	/**
	 * 设产品数量
	 * @param productId
	 * @param num
	 * @param skuid
	 */
	private void runSetPrpductNumTask(String productId,String num,String skuid) {
		ProgressDialogOperate.showProgressDialog(mContext, cartHandler);
		// Same guard pattern; the result arrives as code 204, which reloads the cart, or 205.
		if (setProductNumTask == null) {
			setProductNumTask = new SetProductNumTask(mContext, cartHandler);
			Log.i("tester2", "num:" + num);
			String[] par = {productId,num,skuid};
			setProductNumTask.executeOnExecutor(threadPool, par);
		}
	}
	
	/**
	 * 根据产品批量清空购物车
	 * @param productId
	 */
	private void runClearShopCartByProductIdTask(String productId) {
		ProgressDialogOperate.showProgressDialog(mContext, cartHandler);
		if (clearShopCartByProductIdTask == null) {
			clearShopCartByProductIdTask = new ClearShopCartByProductIdTask(mContext, cartHandler);
			// productId may hold several comma-joined ids from delProId; success is code 200.
			String[] par = {productId};
			clearShopCartByProductIdTask.executeOnExecutor(threadPool, par);
		}
	}
	
	/**
	 * 批量清空购物车
	 */
	private void runClearShopCartTask() {
		// Results are codes 202 and 203.
		ProgressDialogOperate.showProgressDialog(mContext, cartHandler);
		if (clearShopCartTask == null) {
			clearShopCartTask = new ClearShopCartTask(mContext, cartHandler);
			String[] par = {""};
			clearShopCartTask.executeOnExecutor(threadPool, par);
		}
	}	
	/**
	 * 获取选中的产品及其赠品、配品
	 * @param id
	 */
	private void getCheckedProductJson(String id) {
		// Appends to checkedCartArray, so that array must already exist, as changeTotalPrice
		// ensures.
		JSONArray jsoncartArray = mainShoppingJsonArray;
		try {
			for (int i = 0;i < jsoncartArray.length();i++){
				// The value is discarded, but getString still throws if "goodsid" is absent,
				// ending the scan for that id.
				jsoncartArray.getJSONObject(i).getString("goodsid");
				final String idtmp = jsoncartArray.getJSONObject(i).getString("id");				
				if (idtmp.equals(id)) {
					// For each matching id the main entry is added first, then its gifts, then its
					// accessories.
					checkedCartArray.put(jsoncartArray.getJSONObject(i));
					getCheckedGiveProductJson(id);
					getCheckedSaleProductJson(id);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends every gift grouped under id to checkedCartArray.
	 */
	private void getCheckedGiveProductJson(String id) {
		if (giveShoppingHm.containsKey(id)) {
			JSONArray jsoncartArray = giveShoppingHm.get(id);
			try {
				for (int i = 0;i < jsoncartArray.length();i++){
					// Entries in a group were filed by this same parentid, so the check keeps
					// every one of them.
					if (jsoncartArray.getJSONObject(i).getString("parentid").equals(id)) {
						checkedCartArray.put(jsoncartArray.getJSONObject(i));
					}	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends every accessory grouped under id to checkedCartArray.
	 */
	private void getCheckedSaleProductJson(String id) {
		if (saleShoppingHm.containsKey(id)) {
			JSONArray jsoncartArray = saleShoppingHm.get(id);
			try {
				for (int i = 0;i < jsoncartArray.length();i++){
					if (jsoncartArray.getJSONObject(i).getString("parentid").equals(id)) {
						checkedCartArray.put(jsoncartArray.getJSONObject(i));
					}	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// After stopping the tasks, shutdownNow interrupts any running pool thread and drops
		// queued tasks, so none starts after the activity is gone.
		destoryImageBackGround();
		super.onDestroy();
		stopAllTask();
		threadPool.shutdownNow();
	}
	
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}
	
	/**
	 * 停止所有异步任务
	 */
	private void stopAllTask() {
		// Each task is cancelled with interruption allowed and its field nulled, so the run
		// methods can create new ones.
		if (getGainCartListTask != null) {
			getGainCartListTask.cancel(true);
			getGainCartListTask = null;
		}
		
		if (modifyProductNumTask != null) {
			modifyProductNumTask.cancel(true);
			modifyProductNumTask = null;
		}
		
		if (setProductNumTask != null) {
			setProductNumTask.cancel(true);
			setProductNumTask =  null;
		}
		
		if (clearShopCartByProductIdTask != null) {
			clearShopCartByProductIdTask.cancel(true);
			clearShopCartByProductIdTask =  null;
		}
		
		if (clearShopCartTask != null) {
			clearShopCartTask.cancel(true);
			clearShopCartTask =  null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_right_title:
			// The mode is read from the title's current text: showing cart_edit_gone means edit
			// mode is on and this tap leaves it.
			if (tv_right_title.getText().equals(getString(R.string.cart_edit_gone))) {
				tv_right_title.setText(getString(R.string.cart_edit));
				isEdit = false;
				btn_pay_del.setVisibility(View.GONE);
				btn_pay_bill.setVisibility(View.VISIBLE);
			} else {
				tv_right_title.setText(getString(R.string.cart_edit_gone));
				tv_right_title.setFocusable(true);
				tv_right_title.requestFocus();
				isEdit = true;
				btn_pay_del.setVisibility(View.VISIBLE);
				btn_pay_bill.setVisibility(View.GONE);
				// Entering edit mode unticks select-all, which through its listener clears every
				// row, so deletion starts with nothing selected.
				chChoise.setChecked(false);
				FontManager.setFont(btn_pay_del, mContext, "fonts/xiyuan.ttf");
			}
			// Rows bound later pick up the mode from isEdit in getView; this only updates holders
			// already collected.
			setPriceVisible(isEdit);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 标记价格
	 */
	private void doMarkPrice() {
		// Example: currentPrice "12.50", goodsnum "2" and one accessory at 3.00 × 1 give 25.00 +
		// 3.00 = 28.00 stored under the item's id. Gifts add nothing.
		JSONArray jsoncartArray = mainShoppingJsonArray;
		try {
			for (int i = 0;i < jsoncartArray.length();i++){
				jsoncartArray.getJSONObject(i).getString("goodsid");
				final String currentPrice = jsoncartArray.getJSONObject(i).getString("currentPrice");
				final String goodsNum = jsoncartArray.getJSONObject(i).getString("goodsnum");
				// Double.valueOf throws NumberFormatException, not JSONException, on a non-numeric
				// price or quantity, so that escapes this catch.
				double dPrice = Double.valueOf(currentPrice) * Double.valueOf(goodsNum);
				final String id = jsoncartArray.getJSONObject(i).getString("id");
				dPrice = dPrice + getProducePrice(id);
				markPrice.put(id, dPrice);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取配品总价
	 * @param id
	 * @return
	 */
	private double getProducePrice(String id) {
		// Sums price times quantity over the accessories grouped under id and returns 0 when there
		// are none.
		double dPrice = 0;
		if (saleShoppingHm.containsKey(id)) {
			JSONArray jsoncartArray = saleShoppingHm.get(id);
			try {
				for (int i = 0;i < jsoncartArray.length();i++){
					if (jsoncartArray.getJSONObject(i).getString("parentid").equals(id)) {
						String currentPriceSale = jsoncartArray.getJSONObject(i).getString("currentPrice");
						String goodsNumSale = jsoncartArray.getJSONObject(i).getString("goodsnum");
						dPrice = dPrice + (Double.valueOf(currentPriceSale) * Double.valueOf(goodsNumSale));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dPrice;
	}
	
	/**
	 * 全选与全不选
	 * @param isChecked
	 */
	private void allCheckMardCheckedState(boolean isChecked) {
		// Writes the same state for every main item. A missing "goodsid" or "skuid" key throws and
		// leaves the remaining items unchanged.
		JSONArray jsoncartArray = mainShoppingJsonArray;
		try {
			for (int i = 0;i < jsoncartArray.length();i++){
				jsoncartArray.getJSONObject(i).getString("goodsid");
				final String id = jsoncartArray.getJSONObject(i).getString("id");
				jsoncartArray.getJSONObject(i).getString("skuid");
				inputMarkCheckedState(id, isChecked);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 记录选中项
	 * @param id
	 * @param isCheck
	 */
	private void inputMarkCheckedState(String id, boolean isCheck) {
		// Afterwards id maps to isCheck whether or not it had an entry before.
		if (markCheckStatue.containsKey(id)) {
			markCheckStatue.remove(id);
		}	
		markCheckStatue.put(id, isCheck);
	}
	
	/**
	 * 设置选中状态
	 * @param id
	 * @return 
	 */
	private boolean setMarkCheckedState(String id) {
		// Returns the recorded state, or chChoiseChecked for an id seen for the first time.
		if(markCheckStatue == null) {
			return chChoiseChecked;
		} else {
			if (markCheckStatue.containsKey(id)) {	
				return markCheckStatue.get(id);
			} else {
				return chChoiseChecked;
			}
		}	
	}
	
	/**
	 * 编辑时是否显示数量价格
	 * @param isVisible
	 */
	private void setPriceVisible(boolean isVisible) {
		// Goes over every collected holder, whether or not it is still on screen.
		for (int i = 0;i < lstItemView.size();i++) {				
			if (isVisible) {
				lstItemView.get(i).llDynamicInfoLayout.setVisibility(View.VISIBLE);
			} else {
				lstItemView.get(i).llDynamicInfoLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 支付总价的更改
	 */
	private void changeTotalPrice() {

		// Rebuilds the total, checkedCartArray and delProId from scratch on each call from the
		// ticked ids that have a price.
		delProId = "";
		double dTotalPrice = 0;
		checkedCartArray = new JSONArray();
		// HashMap order is unspecified, so the order of items in checkedCartArray and delProId is
		// not the list order.
		Iterator<Map.Entry<String, Boolean>> it = markCheckStatue.entrySet().iterator();  
		while (it.hasNext()) {  
			 Map.Entry<String, Boolean> entry = it.next();  
			 String id = entry.getKey();
			 Boolean isChecked = entry.getValue();
			 
			 if (isChecked){
				 // Ticked ids with no price entry add nothing and are left out of checkout and
				 // delete.
				 if(markPrice.containsKey(id)){
					 dTotalPrice = dTotalPrice + markPrice.get(id);
					 getCheckedProductJson(id);
					 delProId = delProId + id +  ",";
				 }
			 }
		}
		// The "#" digits are optional, so 0.5 formats as ".50"; the < 1 branch adds the leading
		// "0" to give "0.50", 28 gives "28.00", and zero is written out directly.
		DecimalFormat df = new DecimalFormat("########.00");
		if (dTotalPrice == 0) {
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + "0.00");
		} else if (dTotalPrice  < 1) {
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + "0" + df.format(dTotalPrice));				
		} else {
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + df.format(dTotalPrice));
		}
	}
	
	/**
	 *    控制Choise的状态
	 */
	private void controlChoise() {
		// Counts all entries (i), unticked ones (j) and ticked ones (f); select-all is ticked only
		// when all are ticked, unticked only when none are, and left alone for a mix.
		int j = 0;
		int i = 0;
		int f = 0;
		Boolean[] arrKey = new Boolean[markCheckStatue.size()];
		Iterator<Map.Entry<String, Boolean>> it = markCheckStatue.entrySet().iterator();  
		while (it.hasNext()) { 
			i++;
			Map.Entry<String, Boolean> entry = it.next();  
			arrKey[j] = entry.getValue();		
			if (!arrKey[j]) {
				j++;
			} else {			
				f++;
			}
		}
		
		// An empty map would meet both conditions and end ticked, but the only caller records an
		// entry first.
		if (i == j) {
			chChoise.setChecked(false);
			isAllNotChecked = false;
		}
		
		if (i == f) {
			chChoise.setChecked(true);
			isAllNotChecked = false;
		}
	}
	
	/**
	 * 跳转到商品详情页
	 * @param productId
	 */
	private void openGoodsDetailActivity(String productId) {
		// Opened for a result so a cart change made on the detail screen can trigger a reload.
		Intent intent = new Intent(mContext, GoodsDetailActivity.class);
		intent.putExtra("id", productId);
		startActivityForResult(intent, RESULT_ADD_CART);
	}
	
	/**
	 * 使按钮，动态改变图片   
	 * @param et_num
	 * @param ib_minus
	 */
	private void changeBtnMinusImage(EditText et_num,ImageButton ib_minus) {
		// The gray minus image marks a quantity of exactly "1", the lowest the minus button will
		// go.
		if (et_num.getText().toString().equals("1")) {
			ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
		} else {
			ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the detail-screen request reloads, and only when it returns RESULT_OK with an
		// Intent.
		switch (requestCode) {
		case RESULT_ADD_CART:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					initValue();
				}
			}
			break;

		default:
			break;
		}
	}
	
	/***********************************************************************************/

	private class CartListAdapter extends BaseAdapter {
		/**
		 * Row count from the last getCount call; getView uses it to cap lstItemView.
		 */
		private int count = 0;
		ProductItemView itemView = null;
		
		@Override
		public int getCount() {
			// Read live from mainShoppingJsonArray, so a notifyDataSetChanged after a rebuild
			// picks up the new size.
			count = mainShoppingJsonArray.length();
			countAll = count;
			return count;
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				// Returns null if the position is out of range for the current array.
				jsonObject = mainShoppingJsonArray.getJSONObject(position);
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			return addProductView(position, convertView);
		}

		/**
		 * 主产品
		 * @param position
		 * @param convertView
		 * @return
		 */
		private View addProductView(final int position, View convertView) {
			// A recycled view is reused only when its tag marks it as a product row; otherwise a
			// new row is inflated and its holder built.
			if(convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_PRODUCT_TYPE))
			{
				itemView = new ProductItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cart_good, null);
				itemView.llProduct = (LinearLayout) convertView.findViewById(R.id.ll_product);
				itemView.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
				itemView.ivGoodInfo = (ImageView) convertView.findViewById(R.id.iv_good_info);
				itemView.tvGoodInfo = (TextView) convertView.findViewById(R.id.tv_good_info);
				itemView.llStaticInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_good_static_info);
				itemView.tvGoodSizeTextView = (TextView) convertView.findViewById(R.id.tv_good_size);
				itemView.tvGoodColorTextView = (TextView) convertView.findViewById(R.id.tv_good_color);
				itemView.tvGoodPriceTextView = (TextView) convertView.findViewById(R.id.tv_good_prices);
				itemView.tvGoodAmountTextView =  (TextView) convertView.findViewById(R.id.tv_good_amount);
				itemView.tvGoodGiftTextView = (TextView) convertView.findViewById(R.id.tv_good_gift);
				itemView.tvGoodPackage = (TextView) convertView.findViewById(R.id.tv_good_package);
				itemView.llDynamicInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_good_dynamic_info);
				itemView.ib_minus = (ImageButton) convertView.findViewById(R.id.ib_minus);
				itemView.ib_add = (ImageButton) convertView.findViewById(R.id.ib_add);
				itemView.et_num = (EditText) convertView.findViewById(R.id.et_num);
				// The quantity field cannot be typed in; tapping it opens GoodNumerDialog below.
				itemView.et_num.setFocusable(false);
				itemView.ib_del = (ImageButton) convertView.findViewById(R.id.ib_del);
				itemView.llGiftInfo = (LinearLayout) convertView.findViewById(R.id.ll_gift_list);
				itemView.lstGiftInfoView = new ArrayList<GiftInfoView>();
				itemView.tvGiftTextView = (TextView) convertView.findViewById(R.id.tv_good_gift_text);
				
				FontManager.setFont(itemView.tvGiftTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.et_num, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tvGoodSizeTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tvGoodColorTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tvGoodPriceTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tvGoodAmountTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tvGoodGiftTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tvGoodInfo, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tvGoodPackage, mContext, "fonts/xiyuan.ttf");
				
				// The tag carries the row type for isTypeCorrect and the holder for reuse.
				final ItemTag tag = new ItemTag(); 
				tag.type = ItemType.TYPE_PRODUCT_TYPE;
				tag.item = itemView;
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag(); 
				itemView = (ProductItemView) tag.item;
			}

			// If any getString below throws, binding stops and the row keeps whatever a recycled
			// view last showed.
			try {
				JSONObject json = mainShoppingJsonArray.getJSONObject(position);
				json.getString("type");
				final String img_url = json.getString("img_url");
				final String zhaiyao = json.getString("title");
				final String currentPrice = json.getString("currentPrice");
				final String goodsNum = json.getString("goodsnum");
				final String productId = json.getString("goodsid");
				final String id = json.getString("id");
				final String skuiId = json.getString("skuid");
				json.getString("color_title");
				/**
				 * 型号
				 */
				final String unit_id = json.getString("unit_id");
				String unit_basetitle = json.getString("unit_basetitle");
				final String unit_title = json.getString("unit_title");
				/**
				 * 颜色
				 */
				final String color_id = json.getString("color_id");
				final String color_title = json.getString("color_title");
				String color_basetitle = json.getString("color_basetitle");
				/**
				 * 包装
				 */
				final String package_id = json.getString("package_id");
				final String package_title = json.getString("package_title");
				String package_basetitle = json.getString("package_basetitle");
				
				int couponCount = 0;
				int donateCount = 0;
				
				// Keeps recycled rows in line with the current edit mode.
				if (isEdit) {
					itemView.llDynamicInfoLayout.setVisibility(View.VISIBLE);
				} else {
					itemView.llDynamicInfoLayout.setVisibility(View.GONE);
				}
				
				/**
				 * 如果存在赠品信息
				 */
				if (giveShoppingHm.containsKey(id)) {
					JSONArray giveJson = giveShoppingHm.get(id);
					donateCount = giveJson.length();
					donateCount = giveJson.length();
				}

				if (saleShoppingHm.containsKey(id)) {
					JSONArray saleJson =  saleShoppingHm.get(id);
					couponCount = couponCount + saleJson.length();
					couponCount = couponCount + saleJson.length();
				}
				
				// 初始化layout	
				final int[] giftLayoutIds = new int[] { R.id.ll_gift1, R.id.ll_gift2, R.id.ll_gift3, R.id.ll_gift4, R.id.ll_gift5 };
				final int[] giftCheckBoxIds = new int[] { R.id.cb_gift_select1, R.id.cb_gift_select2, R.id.cb_gift_select3,R.id.cb_gift_select4, R.id.cb_gift_select5 };
				final int[] giftImageIds = new int[] { R.id.iv_gift_info1, R.id.iv_gift_info2, R.id.iv_gift_info3, R.id.iv_gift_info4,R.id.iv_gift_info5 };
				final int[] giftTextIds = new int[] { R.id.tv_gift_info1, R.id.tv_gift_info2, R.id.tv_gift_info3, R.id.tv_gift_info4,R.id.tv_gift_info5 };
				// The label lists the titles of every cart entry whose parentid is this item's id,
				// gifts and accessories alike.
				if (haveGift(json)) {
					String giftString = getGiftFromList(json.getString("id"));
					itemView.tvGoodGiftTextView.setVisibility(View.VISIBLE);
					itemView.tvGoodGiftTextView.setText(Html.fromHtml(new StringBuilder()
							.append("<font color=#ff0000>")
							.append(getString(R.string.ConfirmOrderActivity_have_gift))
							.append("</font> ")
							.append("<font color=#000000>")
							.append(giftString)
							.append("</font>")
							.toString()));
				} else {					
					itemView.tvGoodGiftTextView.setVisibility(View.INVISIBLE);
				}		
				
				WeiApplication.getInstance().showImagge(ShoppingCart.this, img_url,itemView.ivGoodInfo);
				// Tapping the image opens the goods detail for this row's goodsid.
				itemView.ivGoodInfo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {					
						openGoodsDetailActivity(productId);
					}
				});
				itemView.tvGoodInfo.setText(zhaiyao);
				itemView.et_num.setText(goodsNum);
				// A "0" id hides the line; the color and package blocks below follow the same
				// rule.
				if (unit_id.equals("0")) {
					itemView.tvGoodSizeTextView.setVisibility(View.GONE);
				} else {
					itemView.tvGoodSizeTextView.setVisibility(View.VISIBLE);
					// The colon is only added after a non-empty label, so an empty label shows
					// just the value.
					if (unit_basetitle.length() > 0) {
						unit_basetitle = unit_basetitle + getString(R.string.good_colon);
					}
					itemView.tvGoodSizeTextView.setText(Html.fromHtml(new StringBuilder()
							.append("<font color=#000000>")
							.append(unit_basetitle)
							.append("</font> ")
							.append("<font color=#ff0000>")
							.append(unit_title)
							.append("</font>")
							.toString()));	
				}
				
				if (color_id.equals("0")) {
					itemView.tvGoodColorTextView.setVisibility(View.GONE);
				} else {
					itemView.tvGoodColorTextView.setVisibility(View.VISIBLE);
					if (color_basetitle.length() > 0) {
						color_basetitle = color_basetitle + getString(R.string.good_colon);
					}
					itemView.tvGoodColorTextView.setText(Html.fromHtml(new StringBuilder()
							.append("<font color=#000000>")
							.append(color_basetitle)
							.append("</font> ")
							.append("<font color=#ff0000>")
							.append(color_title)
							.append("</font>").toString()));
				}
				
				if (package_id.equals("0")) {
					itemView.tvGoodPackage.setVisibility(View.GONE);
				} else {
					itemView.tvGoodPackage.setVisibility(View.VISIBLE);
					if (package_basetitle.length() > 0) {
						package_basetitle = package_basetitle + getString(R.string.good_colon);
					}
					itemView.tvGoodPackage.setText(Html.fromHtml(new StringBuilder()
							.append("<font color=#000000>")
							.append(package_basetitle)
							.append("</font> ")
							.append("<font color=#ff0000>")
							.append(package_title)
							.append("</font>")
							.toString()));
				}

				itemView.tvGoodPriceTextView.setText(Html.fromHtml(new StringBuilder()
						.append("<font color=#000000>")
						.append(getString(R.string.good_prices))
						.append("</font> ")
						.append("<font color=#ff0000>")
						.append(currentPrice)
						.append("</font>")
						.toString()));
				itemView.tvGoodAmountTextView.setText(Html.fromHtml(new StringBuilder()
						.append("<font color=#000000>")
						.append(getString(R.string.good_amount))
						.append("</font> ")
						.append("<font color=#ff0000>")
						.append(goodsNum)
						.append("</font>")
						.toString()));
				
				// Sets the minus image from the bound quantity; the TextWatcher below keeps it in
				// step with later text changes.
				if (goodsNum.equals("1")) {
					itemView.ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
				} else {
					itemView.ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
				}
				
				// Set before setChecked at the end of binding, so binding itself can fire this
				// listener when the recycled box's state differs.
				itemView.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				    @Override
				    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				    	// Raising isAllNotChecked while unticking select-all stops its listener
				    	// from clearing every other row.
				    	if (!isChecked) {
				    		isAllNotChecked = true;
				    		chChoise.setChecked(false);
				    	}
				    	inputMarkCheckedState(id, isChecked);
						changeTotalPrice();
						controlChoise();
						// The flag is lowered again so later taps on select-all work normally.
						isAllNotChecked = false;
				    }
				});
				
				itemView.ib_minus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					  // goodsNum is the bound quantity; the list is rebuilt after each change, so
					  // the next bind brings the new value.
					  if (Integer.parseInt(goodsNum) > 1) {
						  // Clearing the field skips the pending-task guard, so each tap starts a
						  // new task; the minus button sends the type "plus".
						  modifyProductNumTask = null;
						  runModifyPrpductNumTask(productId, "plus", skuiId);
					  }
					}
				});
				
				final ProductItemView holder = itemView;
				// The current watcher is kept in et_num's tag so a rebind can remove it first;
				// otherwise recycled rows would gather several watchers.
				if (holder.et_num.getTag() instanceof TextWatcher) {
					holder.et_num.removeTextChangedListener((TextWatcher) holder.et_num.getTag());
				}
				holder.et_num.setTag(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable arg0) {
						changeBtnMinusImage(holder.et_num, holder.ib_minus);
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
						changeBtnMinusImage(holder.et_num, holder.ib_minus);
					}

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
						
					}
				});
				
				// Both before and after each text change, the watcher reapplies the minus image
				// from the field's current text.
				holder.et_num.addTextChangedListener((TextWatcher) holder.et_num.getTag());
				itemView.ib_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Like the minus button, this skips the pending-task guard and sends the
						// type "add".
						modifyProductNumTask = null;
						runModifyPrpductNumTask(productId, "add", skuiId);				
					}
				});
				
				// 数量对话框返回新数量后提交修改
				@SuppressLint("HandlerLeak") final Handler changeHandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg) {
						// Only a 215 message with a non-empty value that differs from the bound
						// quantity is applied, e.g. "3" when goodsNum is "2"; the field shows it
						// at once and the server call follows.
						if (msg.what == 215
								&& msg.obj != null
								&& msg.obj.toString().length() > 0
								&& !msg.obj.toString().equals(goodsNum)) {
							holder.et_num.setText(msg.obj.toString());	
							runSetPrpductNumTask(productId, msg.obj.toString(), skuiId);
						}
					}
				};

				itemView.et_num.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog gets this row's changeHandler and the current quantity as a
						// number.
						GoodNumerDialog mDialog = new GoodNumerDialog (mContext, changeHandler,"100000", Integer.parseInt(goodsNum));
		   				mDialog.show();
					}
				});

				// The state comes from markCheckStatue or the select-all fallback; if it differs
				// from the recycled box, the listener above records it and recomputes the total.
				itemView.cbSelect.setChecked(setMarkCheckedState(id));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Holders are collected only while fewer than the row count have been gathered.
			if (lstItemView.size() < count) {
				lstItemView.add(itemView);
			}
			
			return convertView;
		}
		
		/**
		 * 是否存在赠品
		 * @param jsonObject
		 * @return
		 */
		private Boolean haveGift(JSONObject jsonObject) {
			// True when any cart entry has a parentid equal to this item's id. Any read failure,
			// such as an entry without "parentid", gives false.
			try {
				Log.i("tester3", "======" + String.valueOf(shoppingCartJsonArray));
				for (int i = 0; i < shoppingCartJsonArray.length(); i++) {
					if (shoppingCartJsonArray.getJSONObject(i).getString("parentid").equals(jsonObject.getString("id"))) {
						return true;
					}
				}
				return false;
			} catch (Exception e) {
				return false;
			}
		}
		
		/**
		 * Example: entries titled "Case" and "Film" under parent "7" give "Case Film ", with a
		 * trailing space. Returns null if any entry cannot be read.
		 */
		private String getGiftFromList(String parentId) {
			try {
				String giftText = "";
				for (int i = 0; i < shoppingCartJsonArray.length(); i++) {
					if (shoppingCartJsonArray.getJSONObject(i).getString("parentid").equals(parentId)) {
						giftText += shoppingCartJsonArray.getJSONObject(i).getString("title") + " ";
					}
				}
				return giftText;
			} catch (Exception e) {
				return null;
			}
			
		}
		
		/**
		 * True only when the view's tag is an ItemTag with the given type; a null view or tag
		 * gives false.
		 */
		private boolean isTypeCorrect(View convertView, int type)
		{
			boolean matches = false;
			if(convertView != null && convertView.getTag() != null)
			{
				ItemTag tag = (ItemTag)convertView.getTag();
				if(tag.type == type)
				{
					matches = true;
				}
			}
			return matches;
		}
	}
	
	/**
	 * 条目标识
	 *
	 */
	private class ItemType
	{
		/**
		 * Row type codes; the adapter tags its rows with TYPE_PRODUCT_TYPE.
		 */
		public final static int TYPE_BLANK = 0;
		public final static int TYPE_SHOPPINGINFO = 1;
		public final static int TYPE_PRODUCT_TYPE = 2;
	}
	
	/***
	 * 条目标记
	 *
	 */
	private class ItemTag
	{
		/**
		 * Stored as the row view's tag so getView can check the row type and reuse the holder
		 * without new lookups.
		 */
		public int type;
		public ProductItemView item;
	}
	
	/**
	 * 记录产品信息
	 *
	 */
	private class ProductItemView
	{
		/**
		 * Filled once per inflated row in addProductView and reused through ItemTag.
		 */
		public LinearLayout llProduct;
		public CheckBox cbSelect;
		public ImageView ivGoodInfo;
		public TextView tvGoodInfo;
		public LinearLayout llStaticInfoLayout;
		public TextView tvGoodSizeTextView;
		public TextView tvGoodColorTextView;
		public TextView tvGoodPriceTextView;
		public TextView tvGoodAmountTextView;
		public TextView tvGoodGiftTextView;
		public TextView tvGoodPackage;
		public LinearLayout llDynamicInfoLayout;
		public ImageButton ib_minus;
		public ImageButton ib_add;
		public EditText et_num;
		public ImageButton ib_del;
		public LinearLayout llGiftInfo;
		public List<GiftInfoView> lstGiftInfoView;
		public TextView tvGiftTextView;
		public ImageView ll_null_wishes;
	}
	
	/**
	 * 记录赠品信息
	 *
	 */
	private class GiftInfoView
	{
		public LinearLayout llGift;
		public ImageView ivGiftImageView;
		public TextView tvGiftTextView;
		public TextView tvGiftCountTextView;
	}
}
