/*
 * Drives a bottom-sheet style dialog where the shopper picks a product's unit, colour and package
 * options and a quantity, then either buys at once or adds to the cart. The constructor parses the
 * product JSON into distinct option lists, binds the views, then fills prices, stock and one
 * option grid per dimension the product has. Each grid click re-resolves the matching SKU into
 * jsonSkuObject and refreshes price, stock and image; the OK button reads that SKU and the
 * quantity field. Cart adds and other network tasks report back through the inner handler, which
 * forwards success codes to the caller's handler and may continue into buying or carting with the
 * stored quantity.
 */
package com.jalravex.hebeiyidong.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.activity.ConfirmOrderActivity;
import com.jalravex.hebeiyidong.task.ActivityCheckTask;
import com.jalravex.hebeiyidong.task.AddProductsTask;
import com.jalravex.hebeiyidong.task.AddToShopCartAsyncTask;
import com.jalravex.hebeiyidong.task.UILApplication;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unused", "deprecation" })
@SuppressLint("HandlerLeak")
public class ChooseInfoDialog2 extends Dialog implements View.OnClickListener{
	
	// Used for inflating, string lookup, toasts and starting activities; buyContractGood casts it
	// to Activity, so it must be an Activity there.
	private Context context;
	private String  mobile;
	private View mDialogView;
	// The product's "Skus" array; an empty array means the product has no option dimensions and OK
	// may proceed with no SKU chosen.
	private JSONArray jsonSkusArray;
	// The whole product record, with its "Rebates" entry replaced in initData by the rebate string
	// passed to the constructor.
	private JSONObject jsonTotolObject;
	// The SKU matched by the current grid choices, or null when the choices are incomplete or
	// match nothing; buying, carting and the OK check all read it.
	private JSONObject jsonSkuObject;
	
	private MyGridAdapter myUnitAdapter;
	private MyGridAdapter myColorAdapter;
	private MyGridAdapter myPackageAdapter;
	
	private ImageButton ib_add,ib_minus;
	private EditText et_num;
	
	private TextView tv_choose1,tv_choose2,tv_choose3;
	
	private ImageView bt_close;
	private ImageView iv_goodinfo;
	private TextView tv_price;
	private TextView tv_storecount;
	private TextView tv_description;
	
	private view_choose_info vc_1,vc_2,vc_3;

	private Button btn_ok;
	private List<String> unitList = new ArrayList<String>(); 
	private List<String> colorList = new ArrayList<String>(); 
	private List<String> packageList = new ArrayList<String>(); 
	
	// Index 0 is unit, 1 colour, 2 package; an empty slot means no SKU has that dimension, which
	// hides its grid and counts it as chosen.
	private String[] titleStrings=new String[3];	//存放规格、颜色、包装的标题
	private String mStoreid,productid;
	private TextView tv_buyorcart;
	private Boolean isHotSlae=false;
	private Boolean addGood=false;
	private Handler goodsDetailHandler;
	// True when the action label equals the buy-now string, false for cart; it picks the path
	// taken by OK and by the handler after a product add.
	private boolean TAG_BUY_OR_CART;
	private boolean isNeedVerifyCode =false;
	
	// Setup order matters: initData must fill jsonTotolObject and the option lists before initView
	// reads virtual_type and before initValue builds adapters from those lists.
	public ChooseInfoDialog2(Context context,Handler handler, String tag1,String storeid,String json,String rebate,Boolean isHotSlae,Boolean addGoods) {
		super(context,R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_choose, null);
		setContentView(mDialogView);
		this.context = context;
		this.isHotSlae=isHotSlae;
		this.addGood=addGoods;
		this.goodsDetailHandler = handler;
		this.mStoreid= storeid;
		
		tv_buyorcart=(TextView) findViewById(R.id.tv_buyorcart);
		tv_buyorcart.setText(tag1);
		// The label text decides buy versus cart, so any tag1 other than the exact buy-now string
		// is treated as cart.
		if (tag1.equals(context.getString(R.string.ChooseInfoDialog_buy_now))) {
			this.TAG_BUY_OR_CART=true;	
		}else {
			this.TAG_BUY_OR_CART=false;	
		}
		
		initData(json,rebate);		//初始化数据
		initView();					//初始化控件
		initValue();				//给控件赋值
	}
	private void verifyCode(String result){
		try {
			JSONObject jo=new JSONObject(result);
			JSONObject Data=new JSONObject(jo.getString("Data"));
			if (Data.getInt("NeedVerificationCode")==1) {
				isNeedVerifyCode=true;
			}else {
				isNeedVerifyCode=false;
			}
		} catch (Exception e) {
		}
	}
	// Forwards a payload to the caller's handler under a caller-defined code; the handler must be
	// non-null or sending throws.
	private void sendMessageToDetail(String obj,int what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		goodsDetailHandler.sendMessage(msg);
	}
	public void setActivityParam(int activity_id,String mobile){
		this.activityId = activity_id;
		this.mobile = mobile;
	}
	// Cancels each running task and clears its reference, so the next start sees no task in flight
	// and does not skip its work.
	protected void stopAllTask(){
		if(addToShopCartAsyncTask != null){
			addToShopCartAsyncTask.cancel(true);
			addToShopCartAsyncTask = null;
		}

		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
		if (activityCheckTask != null) {
			activityCheckTask.cancel(true);
			activityCheckTask = null;
		}
	}
	// Runs on the thread that built the dialog and receives results from the async tasks, keyed by
	// numeric codes; msg.obj, when present, is parsed as JSON before the switch.
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {			
			JSONObject jsonObject = null;
			try {
				// jsonObject stays null when no payload is attached, so the cases that read it
				// depend on the task always sending one.
				if(msg.obj != null)
					jsonObject = new JSONObject(msg.obj.toString());
				switch(msg.what){
				// Cart result: the server message is always toasted, and only ResultCode "1000" is
				// forwarded to the caller as code 235.
				case 206:
					addToShopCartAsyncTask = null;
					ProgressDialogOperate.dismissProgressDialog();
					try {
						Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						if (jsonObject.getString("ResultCode").equals("1000")) {
							sendMessageToDetail(msg.obj.toString(), 235);
						}
					} catch (Exception e) {
					}
					break;
				case 207:
					addToShopCartAsyncTask = null;
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_addtocart_fail), Toast.LENGTH_SHORT).show();
					break;
				// The activity check passed, so buying continues with the quantity stored in
				// oldnum when the check began.
				case 218:
					//活动检查通过
					ProgressDialogOperate.dismissProgressDialog();
					activityCheckTask = null;
					sendtoBuy(oldnum);
					break;
				case 219:
					ProgressDialogOperate.dismissProgressDialog();
					stopAllTask();
					Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				// Product add succeeded: the caller gets code 217, the add flag is cleared, and
				// the flow resumes with the quantity saved earlier, via buy or cart according to
				// the label.
				case 124:
					ProgressDialogOperate.dismissProgressDialog();
					addProductsTask = null;
					isAddSucc = true;
					sendMessageToDetail(msg.obj.toString(),217);
					addGood = false;
					if (TAG_BUY_OR_CART) {
						sendtoBuy(oldnum);
					}else {
						sendtoCart(oldnum);
					}
					break;
				case 125:
					ProgressDialogOperate.dismissProgressDialog();
					stopAllTask();
					Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				// Code 0 is treated as a network failure; every task is cancelled so a later
				// attempt can start fresh.
				case 0:
					//接口访问失败
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(context, context.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 155:
					ProgressDialogOperate.dismissProgressDialog();
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 开始购买
	 * @param oldnum2
	 */
	protected void sendtoBuy(int oldnum2) {
		// Routes by virtual_type: "1" opens the contract dialog, "11" does nothing, and any other
		// value builds a normal order; a missing key throws and is printed, so nothing opens.
		try {
			String virtual_type=jsonTotolObject.getString("virtual_type");
			if (virtual_type.equalsIgnoreCase("1")) {
				buyContractGood(oldnum2, virtual_type);
			}else if (!virtual_type.equalsIgnoreCase("11")) {
				buySimpleGood(oldnum2,virtual_type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	// Builds the order payload as a JSON array with the main product first and one entry per gift
	// after it, then opens the confirm-order screen and closes this dialog.
	private void buySimpleGood(int oldnum2,String virtual_type) throws JSONException{
		Intent buyIntent = new Intent(context,ConfirmOrderActivity.class);
		JSONArray jsonToBuy = new JSONArray();
		JSONObject mainProduct=new JSONObject();
		Double currentPrice;
		mainProduct.put("img_url", jsonTotolObject.getString("Image_300_300"));			//主商品附加信息
		mainProduct.put("type", "1");
		mainProduct.put("title", jsonTotolObject.getString("ProductName"));
		currentPrice=0.0;
		// With a SKU chosen, price and option ids come from it; the price is the SKU's raw Price,
		// not reduced by the rebate shown in the dialog.
		if (jsonSkuObject!=null) {
			currentPrice =Double.parseDouble(jsonSkuObject.getString("Price"));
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
			mainProduct.put("currentPrice", currentPrice);
		}else {
			// No SKU case: skuid and option ids become "0" and titles are empty strings, with the
			// product's SellPrice as the price.
			currentPrice =Double.parseDouble(jsonTotolObject.getString("SellPrice"));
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
			mainProduct.put("currentPrice", currentPrice);
		}
		mainProduct.put("goodsid", productid);
		mainProduct.put("parentid", "0");
		mainProduct.put("storeid", mStoreid);
		mainProduct.put("goodsnum", oldnum2);
		mainProduct.put("virtual_type", virtual_type);
		jsonToBuy.put(mainProduct);
		// Gifts are appended only when the array is non-empty; a product without a "Gifts" key
		// throws JSONException out of this method.
		if (jsonTotolObject.getJSONArray("Gifts").length()!=0) {
			putGiftProduct(jsonToBuy, oldnum2);
		}
		// The receiver gets the array as a string under "data", together with the verify-code flag
		// and the activity and order-style ids.
		buyIntent.putExtra("data", jsonToBuy.toString());
		buyIntent.putExtra("isNeedVerifyCode", isNeedVerifyCode);
		buyIntent.putExtra("isBuy", true);
		buyIntent.putExtra("ACTIVITY_ID", ACTIVITY_ID);
		buyIntent.putExtra("ORDERSTYLE_ID", ORDERSTYLE_ID);
		context.startActivity(buyIntent);
		dismiss();
	}
	
	// Contract goods skip the confirm screen and open ContractVerifyDialog with the whole product,
	// the chosen SKU (possibly null), the quantity and the store id.
	private void buyContractGood(int oldnum2, String virtual_type) {
		System.out.println("buyContractGood ="+jsonTotolObject);
		System.out.println("buyContractGood jsonSkuObject="+jsonSkuObject);
		ContractVerifyDialog mAggrementDialog = new ContractVerifyDialog(context,R.style.WeidianAlertDialogTheme,jsonTotolObject,jsonSkuObject,oldnum2,mStoreid,isNeedVerifyCode);
		Window window = mAggrementDialog.getWindow();
		window.setGravity(Gravity.BOTTOM); 
		window.setWindowAnimations(R.style.ChooseInfoDialog);  //添加动画
		mAggrementDialog.show(); 
    	// The width is set after show(), once the window exists, so the dialog spans the full
    	// display width.
    	WindowManager windowManager = ((Activity)context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mAggrementDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        mAggrementDialog.getWindow().setAttributes(lp);
        System.out.println("buyContractGood end ");
    }
	private int activityId ;
	private ActivityCheckTask activityCheckTask = null;
	
	private void runCheckActivity(){
		if (activityCheckTask == null) {
			ProgressDialogOperate.showProgressDialog(context, handler);
			activityCheckTask = new ActivityCheckTask(context, handler);
			JSONObject json = new JSONObject();
			JSONArray ja= new JSONArray();
			try {
				JSONObject jo= new JSONObject();
				jo.put("productid", productid);
				if (jsonSkuObject!=null) {
					jo.put("skuid", jsonSkuObject.get("Id"));
					jo.put("unitprice", jsonSkuObject.get("Price"));
				}else{
					jo.put("skuid", 0); 
					jo.put("unitprice", jsonTotolObject.getString("SellPrice"));
				}
				jo.put("quantum", oldnum);
				jo.put("storeid", mStoreid);
				ja.put(jo);
			} catch (Exception e) {
			}
			String p[] = { ACTIVITY_ID + "", mobile, ja.toString(),ACTIVITY_TYPE }; 
			activityCheckTask.execute(p);
		}
	}
	
	// Each gift becomes a type "2" line with empty option ids, its own SellPrice and Id, the main
	// product as parentid, and the same quantity as the main item; a JSONException stops the loop,
	// keeping gifts already added.
	private void putGiftProduct(JSONArray jsonToBuy, int oldnum2) {
		try {
			JSONArray giftsArray=jsonTotolObject.getJSONArray("Gifts");
			for (int i = 0; i < giftsArray.length(); i++) {
				JSONObject gift = new JSONObject();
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
				// Uses get rather than getString, so the price keeps whatever JSON type the server
				// sent.
				gift.put("currentPrice", giftsArray.getJSONObject(i).get("SellPrice"));
				gift.put("goodsid", giftsArray.getJSONObject(i).get("Id"));
				gift.put("parentid", productid);
				gift.put("storeid", mStoreid);
				gift.put("goodsnum", oldnum2);
				jsonToBuy.put(gift);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
			}
	
	// Collects the distinct option titles per dimension; a parse error stops the loop and leaves
	// lists filled only with SKUs read so far.
	private void initData(String json,String rebate){
		try {
			jsonTotolObject = new JSONObject(json);
			// The rebate passed to the constructor replaces the server value and is later
			// subtracted from every displayed price.
			jsonTotolObject.remove("Rebates");
			jsonTotolObject.put("Rebates", rebate);
			jsonSkusArray = jsonTotolObject.getJSONArray("Skus");
			productid=jsonTotolObject.getString("Id");
			for (int i = 0; i < jsonSkusArray.length(); i++) {
				JSONObject jsonObject = jsonSkusArray.getJSONObject(i);					
				// An id above zero means the SKU has this dimension. For example, SKUs with unit
				// ids 3 "S", 4 "M", 3 "S" give unitList [S, M], and titleStrings[0] takes the base
				// title of the last such SKU.
				if(Integer.parseInt(jsonObject.getString("Unit_Id"))>0){
					titleStrings[0]=jsonObject.getString("Unit_Basetitle");
					String temp = jsonObject.getString("Unit_Title");
					if(!unitList.contains(temp)){
						unitList.add(temp);
					}
				}
				if(Integer.parseInt(jsonObject.getString("Color_Id"))>0){
					titleStrings[1]=jsonObject.getString("Color_Basetitle");
					String temp = jsonObject.getString("Color_Title");
					if(!colorList.contains(temp)){
						colorList.add(temp);
					}
				}
				if(Integer.parseInt(jsonObject.getString("Package_Id"))>0){
					titleStrings[2]=jsonObject.getString("Package_Basetitle");
					String temp = jsonObject.getString("Package_Title");
					if(!packageList.contains(temp)){
						packageList.add(temp);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Shows the product image, rebated price, stock and name, then for each non-empty dimension
	// title makes its grid visible with an adapter and a click listener.
	private void initValue() {
		DisplayImageOptions options= UILApplication.setOptions(0);
		ImageLoader imageLoader = ImageLoader.getInstance();
		try {
			String imageUrl=jsonTotolObject.getString("Image_300_300");
			iv_goodinfo.setTag(imageUrl);
			imageLoader.displayImage(imageUrl, iv_goodinfo,options);
			// Displayed price is SellPrice minus Rebates, both parsed from strings; a non-numeric
			// value throws NumberFormatException, which the JSONException catch does not handle.
			Double price = Double.parseDouble(jsonTotolObject.getString("SellPrice"))-Double.parseDouble(jsonTotolObject.getString("Rebates"));
			// This pattern has no forced integer digit, so 0.5 formats as ".50"; the branches
			// below add the leading zero.
			DecimalFormat df  =new DecimalFormat("########.00");
			// Zero would format as ".00", so it gets the literal "0.00" instead.
			if(price==0){
				tv_price.setText(context.getString(R.string.common_money_unit)+"0.00");
			}else if (price<1&&price>=0) {
				// For 0 <= price < 1 a "0" is prefixed, so 0.5 shows as unit plus "0.50".
				tv_price.setText(context.getString(R.string.common_money_unit)+"0"+df.format(price));
			}else if (price<0&&price>-1){
				// For -1 < price < 0 the format gives "-.50"; dropping the first character and
				// prefixing "-0" yields "-0.50".
				tv_price.setText(context.getString(R.string.common_money_unit)+"-0"+df.format(price).substring(1, df.format(price).length()));
			}else{
				tv_price.setText(context.getString(R.string.common_money_unit)+df.format(price));
			}
			
			tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_start)+jsonTotolObject.getString("Stock")+context.getString(R.string.ChooseInfoDialog_stock_end));
			tv_description.setText(jsonTotolObject.getString("ProductName"));
			// Rows are filled only for dimensions present, so an adapter stays null when its title
			// is empty; CheckAllChosed and SearchInSkus depend on that pairing.
			for(int i = 0; i < 3; i++){
				
				if(!TextUtils.isEmpty(titleStrings[i])){//第i个标题为空则表示商品没有该规格
					
					switch(i){
					case 0:	//第一排
						tv_choose1.setText(context.getString(R.string.ChooseInfoDialog_select)+titleStrings[0]);								//设置第一排的标题
							myUnitAdapter=new MyGridAdapter(unitList);
							vc_1.ll_vc.setVisibility(View.VISIBLE);
							vc_1.title.setText(titleStrings[0]);
							vc_1.gridView.setAdapter(myUnitAdapter);
							vc_1.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
									// setSeclection toggles, so clicking the chosen cell again
									// clears it and restores the prompt text instead of the quoted
									// choice.
									if (myUnitAdapter.setSeclection(position)) {	//设置是否点击，可否点击
										tv_choose1.setText("\""+myUnitAdapter.getItem(position)+"\"");	//设置已选标题
									} else {
										tv_choose1.setText(context.getString(R.string.ChooseInfoDialog_select)+titleStrings[0]);
									}
									myUnitAdapter.notifyDataSetChanged();	
									showChosedPriceAndStock();
								}
							});	
					break;
					// Unlike the unit row, the colour and package headers reset to the bare title,
					// without the select prefix.
					case 1:
						tv_choose2.setText(titleStrings[1]);
						myColorAdapter=new MyGridAdapter(colorList);
						vc_2.ll_vc.setVisibility(View.VISIBLE);
						vc_2.title.setText(titleStrings[1]);
						vc_2.gridView.setAdapter(myColorAdapter);			
						vc_2.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
								if (myColorAdapter.setSeclection(position)) {	//设置是否点击，可否点击
									tv_choose2.setText("\""+myColorAdapter.getItem(position)+"\"");			//设置已选标题
								} else {
									tv_choose2.setText(titleStrings[1]);
								}
								myColorAdapter.notifyDataSetChanged();	
								showChosedPriceAndStock();
							}
						});			
					break;
					case 2:
						tv_choose3.setText(titleStrings[2]);
						myPackageAdapter=new MyGridAdapter(packageList);
						vc_3.ll_vc.setVisibility(View.VISIBLE);
						vc_3.title.setText(titleStrings[2]);
						vc_3.gridView.setAdapter(myPackageAdapter);
						vc_3.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
								if (myPackageAdapter.setSeclection(position)) {	//设置是否点击，可否点击
									tv_choose3.setText("\""+myPackageAdapter.getItem(position)+"\"");			//设置已选标题	
								} else {
									tv_choose3.setText(titleStrings[2]);
								}
								myPackageAdapter.notifyDataSetChanged();	
								showChosedPriceAndStock();
							}
						});
					break;
					}											
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 展示选中的商品的价格和库存
	 */
	private void showChosedPriceAndStock(){
		// Only a full choice across every present dimension is looked up; otherwise the SKU is
		// cleared and the product-level price and stock come back.
		if(CheckAllChosed()){
			SearchInSkus();
		}
		else{
			jsonSkuObject=null;
			try {
				Double price = Double.parseDouble(jsonTotolObject.getString("SellPrice"))-Double.parseDouble(jsonTotolObject.getString("Rebates"));
				// This pattern forces one integer digit, so 0.5 shows as "0.50" here without the
				// special cases used elsewhere.
				tv_price.setText(context.getString(R.string.common_money_unit)+new DecimalFormat("#######0.00").format(price));
				tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_start)+jsonTotolObject.getString("Stock")+context.getString(R.string.ChooseInfoDialog_stock_end));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * 检验是否所有的必选都选择了
	 * @return
	 */
	private boolean CheckAllChosed() {
		// A dimension counts as chosen when it is absent (empty title) or its adapter has a
		// selection; a product with no dimensions always returns true.
		boolean result =true;
		boolean unitClick =true;
		boolean colorClick =true;
		boolean packageClick =true;
		
		if(!TextUtils.isEmpty(titleStrings[0])){
			if(myUnitAdapter.clickTemp==-1){
				unitClick =false;
			}
		}
		if(!TextUtils.isEmpty(titleStrings[1])){
			if(myColorAdapter.clickTemp==-1){
				colorClick =false;
			}
		}
		if(!TextUtils.isEmpty(titleStrings[2])){
			if(myPackageAdapter.clickTemp==-1){
				packageClick =false;
			}
		}
		if(!unitClick||!colorClick||!packageClick){
			result =false;
		}
		return result;
	}

	/**
	 * 查找商品中是否有该选择的商品
	 */
	private void SearchInSkus(){
		// Empty strings stand for absent dimensions and match any SKU title; the first SKU
		// matching all three wins.
		String unitString="";
		String colorString="";
		String packageString="";
		if(myUnitAdapter!=null&&myUnitAdapter.getItem(myUnitAdapter.clickTemp)!="")	{	
			unitString=(String) myUnitAdapter.getItem(myUnitAdapter.clickTemp);
		}		
		if (myColorAdapter!=null&&myColorAdapter.getItem(myColorAdapter.clickTemp)!="") {
			colorString=(String) myColorAdapter.getItem(myColorAdapter.clickTemp);
		}
		if (myPackageAdapter!=null&&myPackageAdapter.getItem(myPackageAdapter.clickTemp)!="") {
			packageString=(String) myPackageAdapter.getItem(myPackageAdapter.clickTemp);
		}
		boolean find=false;
		// jsonSkuObject is nulled on every miss and set on the match before breaking, so after the
		// loop it holds the match or null.
		for (int i = 0; i < jsonSkusArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonSkusArray.getJSONObject(i);
				// The match is on titles, not ids, so two SKUs sharing the same three titles
				// resolve to the first one listed.
				boolean unitChecked = jsonObject.getString("Unit_Title").equals(unitString)||TextUtils.isEmpty(unitString);
				boolean colorChecked = jsonObject.getString("Color_Title").equals(colorString)||TextUtils.isEmpty(colorString);
				boolean packageChecked = jsonObject.getString("Package_Title").equals(packageString)||TextUtils.isEmpty(packageString);
				if (unitChecked&&colorChecked&&packageChecked) {			//遍历到所要找的规格，显示该库存价格信息
					// Same rebate subtraction and zero and sign handling as initValue, but
					// starting from the SKU's own Price.
					Double price = Double.parseDouble(jsonObject.getString("Price"))-Double.parseDouble(jsonTotolObject.getString("Rebates"));
					DecimalFormat df  =new DecimalFormat("########.00");
					if(price==0){
						tv_price.setText(context.getString(R.string.common_money_unit)+"0.00");
					}else if (price<1&&price>=0) {
						tv_price.setText(context.getString(R.string.common_money_unit)+"0"+df.format(price));
					}else if (price<0&&price>-1){
						tv_price.setText(context.getString(R.string.common_money_unit)+"-0"+df.format(price).substring(1, df.format(price).length()));
					}else{
						tv_price.setText(context.getString(R.string.common_money_unit)+df.format(price));
					}
					tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_start)+jsonObject.getString("Stock")+context.getString(R.string.ChooseInfoDialog_stock_end));
					// The SKU image replaces the product image only when its URL contains "http";
					// otherwise the previous image stays.
					String skuImg = jsonObject.getString("Sku_Img");
					if(skuImg.contains("http")){
						iv_goodinfo.setTag(skuImg);
						DisplayImageOptions options= UILApplication.setOptions(0);
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(skuImg, iv_goodinfo,options);
					}
					
					jsonSkuObject=jsonObject;															//保存json到全局变量
					find=true;
					break;																				//结束遍历
				}
				else{
					jsonSkuObject=null;
				}			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// No matching SKU shows the no-stock labels; OK then refuses because jsonSkuObject is null
		// while SKUs exist.
		if (find==false) {
			tv_price.setText(context.getString(R.string.ChooseInfoDialog_no_good_short));
			tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_zero));
		}
	}
	
	// Binds every control and wires the quantity field; it reads jsonTotolObject, so initData must
	// have run first.
	private void initView(){
		try {
			bt_close = ((ImageView) mDialogView.findViewById(R.id.bt_close));
			bt_close.setOnClickListener(this);
			
			btn_ok = (Button) mDialogView.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(this);
			
			iv_goodinfo = (ImageView) mDialogView.findViewById(R.id.iv_goodinfo);
			
			tv_price = ((TextView) mDialogView.findViewById(R.id.tv_price));
			
			tv_storecount = ((TextView) mDialogView.findViewById(R.id.tv_storecount));
			
			tv_description = ((TextView) mDialogView.findViewById(R.id.tv_description));
			
			tv_choose1 = ((TextView) mDialogView.findViewById(R.id.tv_choose1));
			
			tv_choose2 = ((TextView) mDialogView.findViewById(R.id.tv_choose2));
			
			tv_choose3 = ((TextView) mDialogView.findViewById(R.id.tv_choose3));
			
			vc_1 = new view_choose_info();
			vc_2= new view_choose_info();
			vc_3= new view_choose_info();
			
			vc_1.ll_vc=(LinearLayout) mDialogView.findViewById(R.id.vc_1);
			vc_2.ll_vc=(LinearLayout) mDialogView.findViewById(R.id.vc_2);
			vc_3.ll_vc=(LinearLayout) mDialogView.findViewById(R.id.vc_3);
			
			vc_1.gridView = (GridView) vc_1.ll_vc.findViewById(R.id.gv_goodinfo);
			vc_2.gridView = (GridView) vc_2.ll_vc.findViewById(R.id.gv_goodinfo);
			vc_3.gridView = (GridView) vc_3.ll_vc.findViewById(R.id.gv_goodinfo);
			
			vc_1.title = ((TextView) vc_1.ll_vc.findViewById(R.id.tv_title));
			vc_2.title = ((TextView) vc_2.ll_vc.findViewById(R.id.tv_title));
			vc_3.title = ((TextView) vc_3.ll_vc.findViewById(R.id.tv_title));
			
			ib_add = (ImageButton) mDialogView.findViewById(R.id.ib_add);
			ib_add.setOnClickListener(this);
			
			ib_minus = (ImageButton) mDialogView.findViewById(R.id.ib_minus);
			ib_minus.setOnClickListener(this);
			
			
			et_num = (EditText) mDialogView.findViewById(R.id.et_num);
			// Places the cursor at the end of the current text so typing appends to the quantity.
			CharSequence text = et_num.getText();  
	        if (text instanceof Spannable) {  
	            Spannable spanText = (Spannable)text;  
	            Selection.setSelection(spanText, text.length());  
	        }  
			et_num.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						// Re-reads the typed quantity on every edit and stores it in oldnum, which
						// the handler later reuses after async steps.
						oldnum=Integer.parseInt(et_num.getText().toString());
						// Both branches below two grey out minus, so the quantity cannot be
						// stepped under one.
						if (oldnum<1) {
							ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
							ib_minus.setEnabled(false);
						}else if(oldnum<2){
							ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
							ib_minus.setEnabled(false);
						}else {
							ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
							ib_minus.setEnabled(true);
						}
						String stockString = tv_storecount.getText().toString();
						// Stock is read back from the stock label by dropping its first four
						// characters and its last one; text in any other shape makes parsing throw
						// and the update ends in the catch.
						if (oldnum>Integer.parseInt(stockString.substring(4, stockString.length()-1))) {
							ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
							// Over-stock input is replaced by the stock value. For example, stock
							// 5 and typed 8 sets "5", which fires this watcher again and then
							// greys the add button through the equal case.
							et_num.setText(stockString.substring(4, stockString.length()-1));
							CharSequence text = et_num.getText();  
					        if (text instanceof Spannable) {  
					            Spannable spanText = (Spannable)text;  
					            Selection.setSelection(spanText, text.length());  
					        }
						}else if (oldnum==Integer.parseInt(stockString.substring(4, stockString.length()-1))) {
							ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
						} else {
							ib_add.setBackgroundResource(R.drawable.bt_add_num);
						}				
					} catch (Exception e) {
					}	
				}
			});
			
			// Hot-sale items and virtual type "1" lock the quantity at its initial value by
			// disabling the field and both buttons.
			if(isHotSlae||jsonTotolObject.getString("virtual_type").equals("1")){
				ib_add.setEnabled(false);
				ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
				ib_minus.setEnabled(false);
				et_num.setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	// Shared quantity, starting at 1; set by the text watcher and by onClick, and read by the
	// handler when a task finishes.
	private int oldnum = 1;
	public Boolean isAddSucc = false;
	// Every click first re-parses the quantity, so the buttons act on the field's current text
	// rather than a stale value.
	@Override
	public void onClick(View v) {
	
	try {
		try {
			oldnum=Integer.parseInt(et_num.getText().toString());
		} catch (NumberFormatException e) {
			// Non-numeric or empty text becomes 0, which OK then rejects as below one.
			oldnum=0;
		}
		String stockString = tv_storecount.getText().toString();
		switch (v.getId()) {
			case R.id.btn_ok:
				// Products with SKUs need a matched SKU before proceeding; products with an empty
				// SKU array go on with jsonSkuObject null.
				if (jsonSkuObject==null&&jsonSkusArray.length()!=0) {
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_no_good), Toast.LENGTH_SHORT).show();
					return;
				}
				if (oldnum<1) {
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_smaller_than_one), Toast.LENGTH_SHORT).show();
					return;
				}
				if (TAG_BUY_OR_CART) {
					sendtoBuy(oldnum);
				}else {
					sendtoCart(oldnum);
				}
			break;
			case R.id.bt_close:
				dismiss();
				break;

			case R.id.ib_minus:				
				// Minus does nothing once the quantity is 1 or less.
				if (oldnum>1) {
					et_num.setText(""+(oldnum-1));
					CharSequence text = et_num.getText();  
			        if (text instanceof Spannable) {  
			            Spannable spanText = (Spannable)text;  
			            Selection.setSelection(spanText, text.length());  
		        	}
				}			
				break;
			case R.id.ib_add:
				// Adds one only while the result stays within the stock parsed from the label; for
				// example stock 3 and quantity 3 toasts instead of showing 4.
				if ((oldnum+1)<=Integer.parseInt(stockString.substring(4, stockString.length()-1))) {
					et_num.setText(""+(oldnum+1));
					CharSequence text = et_num.getText();  
			        if (text instanceof Spannable) {  
			            Spannable spanText = (Spannable)text;  
			            Selection.setSelection(spanText, text.length());  
		        	}
					
				}else {
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_bigger_than_stock), Toast.LENGTH_SHORT).show();
				}
				
				break;
			default:
				break;
		}
		} catch (Exception e) {
		}
	}
	

	private AddProductsTask addProductsTask = null;
	// Passed unchanged into the confirm-order intent; empty unless the caller sets these public
	// fields before OK.
	public String ACTIVITY_ID="";
	public String ORDERSTYLE_ID="";
	public String ACTIVITY_TYPE="";
	
	private void addProduct(String skuid) {
		if (addProductsTask == null) {
			ProgressDialogOperate.showProgressDialog(context, handler);
			addProductsTask = new AddProductsTask(context, handler);
			String p[] = { skuid};
			addProductsTask.execute(p);
		}
	}
	private AddToShopCartAsyncTask addToShopCartAsyncTask = null;
	
	//添加到购物车的操作，并发送handler
	private void sendtoCart(int oldnum) {
		// Cart adds re-check that every present dimension is chosen; the dialog closes right after
		// starting the task, and its handler still reports the result with a toast.
		if(CheckAllChosed())
		{
			runAddToShopCartAsyncTask(oldnum);
			ChooseInfoDialog2.this.dismiss();
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_select_first), Toast.LENGTH_SHORT).show();
		}
	}


	//执行添加至购物车的异步任务
	private void runAddToShopCartAsyncTask(int num) {
		// Stays "0" when no SKU is matched, which is the product-without-options case.
		String skuid="0";
		try {
			if (jsonSkuObject!=null) {
				skuid=jsonSkuObject.getString("Id");
			}
			String p[] = { productid,skuid,mStoreid,"1",num+""}; //参数依次为商品id、skuId、店铺id、"1"、数量
			// The progress dialog is shown only if one is not already up, for example when
			// arriving here after a product add.
			if (!ProgressDialogOperate.isShowing()) {
				ProgressDialogOperate.showProgressDialog(context, handler);
			}
			// Each call creates a new task and overwrites the stored reference; case 206 or 207
			// clears it when the result arrives.
			addToShopCartAsyncTask = new AddToShopCartAsyncTask(context, handler);
			addToShopCartAsyncTask.execute(p);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//商品规格的适配器内部类，避免重复编写代码
	
	private class MyGridAdapter extends BaseAdapter{
		/**
		 * Holds the list passed in, not a copy, so it reflects the option list built in initData.
		 */
		private List<String> mlist;					
		public int clickTemp=-1;					//标记哪一项被点击了	,默认为-1，代表全都没有
		
		public MyGridAdapter(List<String> list){
			this.mlist=list;
		}
		
		/**
		 * Toggles the selection: picking a new cell selects it and returns true, picking the
		 * selected cell clears clickTemp to -1 and returns false. For example, with 2 selected,
		 * clicking 2 gives -1 and false, and clicking 0 gives 0 and true.
		 */
		public boolean setSeclection(int i){
			boolean isSelected=true;
			if (this.clickTemp!=i) {
				this.clickTemp=i;
			} else {
				this.clickTemp = -1;
				isSelected=false;
			}
			return isSelected;
		}
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {	
				// A recycled row keeps its TextView in the tag, so inflation happens only for rows
				// without one.
				TextView tv = null;
				if (view != null && view.getTag() != null) {
					tv = (TextView) view.getTag();
				} else {
					view = LayoutInflater.from(context).inflate(R.layout.item_choose_info, null);
					tv = (TextView) view.findViewById(R.id.tv_choice);
					view.setTag(tv);
				}
				// The selected cell is drawn blue with white text and all others white with black,
				// so notifyDataSetChanged after a click repaints the highlight.
				if(clickTemp==i){
					view.setBackgroundResource(R.drawable.bt_blue_square);
					tv.setTextColor(context.getResources().getColor(R.color.white));
				}else{
					view.setBackgroundResource(R.drawable.bt_white_square);
					tv.setTextColor(context.getResources().getColor(R.color.black));
				}
				tv.setText(mlist.get(i));
				return view;									
		}
	}

	
	// Groups one option row's container, grid and header, all looked up inside that row's layout
	// so the three rows can share child ids.
	private class view_choose_info{
		LinearLayout ll_vc;
		GridView gridView;
		TextView title;
	}

}
