/*
 * Builds the personal-info screen: it inflates the layout, applies fonts and backgrounds, and
 * routes taps on the order rows, their icons and the three lower rows to other activities. A row
 * and its icon share one case, and all five order cases open OrderActivity with the row's id as
 * the "selected" extra. The sales-statistics entry needs a "sales_json" string in shared
 * preferences. When that string is absent, a MyProfitAsyncTask is started; the handler stores its
 * reply and calls onClick again so the screen opens. The myProfitAsyncTask field is the state
 * shared between onClick and the handler: it stays non-null while a fetch is pending.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.MyProfitAsyncTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoFragment extends Fragment implements View.OnClickListener{

	 View img_myinfo_bg;
	 ImageButton  ib_wait_paid,
	 			  ib_wait_deliver,
	 			  ib_wait_receive,
	 			  ib_trade,
	 			  ib_return,
	 			  ib_add_bank,
	 			  ib_sale_statistical,
	 			  ib_client_manage;

	 LinearLayout llClientManage, llAddBank, llSaleStatistic;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The container is passed only for layout parameters; attachToRoot is false because the
		// fragment manager adds the returned view itself.
		View v = inflater.inflate(R.layout.fragment_myinfo, container, false);
//		改变字体
		FontManager.changeFonts((ViewGroup)v, getActivity(), "fonts/xiyuan.ttf");
		// initView must run before initValue, because initValue dereferences the fields assigned
		// here and would throw NullPointerException if they were still null.
		initView(v);
		initValue();
		return v;
	}
	
	private void initView(View v){
		img_myinfo_bg       = v.findViewById(R.id.img_myinfo_bg);
				
		ib_wait_paid        = (ImageButton)v.findViewById(R.id.ib_wait_paid);
		ib_wait_deliver     = (ImageButton)v.findViewById(R.id.ib_wait_deliver);
		ib_wait_receive     = (ImageButton)v.findViewById(R.id.ib_wait_receive);
		ib_trade 		    = (ImageButton)v.findViewById(R.id.ib_trade);
		ib_return 		    = (ImageButton)v.findViewById(R.id.ib_return);
		ib_add_bank         = (ImageButton)v.findViewById(R.id.ib_add_bank);
		ib_sale_statistical = (ImageButton)v.findViewById(R.id.ib_sale_statistical);
		ib_client_manage    = (ImageButton)v.findViewById(R.id.ib_client_manage);

		llAddBank = (LinearLayout) v.findViewById(R.id.ll_add_bank);
		llAddBank.setOnClickListener(this);
		
		llSaleStatistic = (LinearLayout) v.findViewById(R.id.ll_sale_statistical);
		llSaleStatistic.setOnClickListener(this);
		
		llClientManage = (LinearLayout) v.findViewById(R.id.ll_client_manage);
		llClientManage.setOnClickListener(this);

		// These row layouts are kept only as locals, because onClick dispatches on the view id and
		// never needs the references again.
		RelativeLayout rlWaitPay = (RelativeLayout) v.findViewById(R.id.rl_wait_paid);
		rlWaitPay.setOnClickListener(this);

		RelativeLayout rlDeliver = (RelativeLayout) v.findViewById(R.id.rl_wait_deliver);
		rlDeliver.setOnClickListener(this);
		RelativeLayout rlReceive = (RelativeLayout) v.findViewById(R.id.rl_wait_receive);
		rlReceive.setOnClickListener(this);
		RelativeLayout rlTrade = (RelativeLayout) v.findViewById(R.id.rl_trade);
		rlTrade.setOnClickListener(this);
		RelativeLayout rlReturn = (RelativeLayout) v.findViewById(R.id.rl_return);
		rlReturn.setOnClickListener(this);


		// The icons get listeners too because an ImageButton is clickable and takes its own taps,
		// so they would not reach the row listener.
		registerClickOnImageView(v);
		initDescriptionTitleFont(v);

	};
	
	private void initDescriptionTitleFont(View v){
		FontManager.setFont(v.findViewById(R.id.tv_add_bank), getActivity(), "fonts/zhunyuan.ttf");
		FontManager.setFont(v.findViewById(R.id.tv_sale_statistical), getActivity(), "fonts/zhunyuan.ttf");
		FontManager.setFont(v.findViewById(R.id.tv_client_manage), getActivity(), "fonts/zhunyuan.ttf");
	}
	
	private void initValue(){
		
		img_myinfo_bg.setBackgroundResource(R.drawable.my_bg);
		ib_wait_paid.setBackgroundResource(R.drawable.my_qianbao);
		ib_wait_deliver.setBackgroundResource(R.drawable.my_car);
		ib_wait_receive.setBackgroundResource(R.drawable.my_daishouhuo);
		ib_trade.setBackgroundResource(R.drawable.my_sales);
		ib_return.setBackgroundResource(R.drawable.my_monesyspa);
		ib_add_bank.setBackgroundResource(R.drawable.my_card);
		ib_sale_statistical.setBackgroundResource(R.drawable.my_tongji);
		ib_client_manage.setBackgroundResource(R.drawable.my_kehuguanli);

		llAddBank.setBackgroundResource(R.drawable.my_main);
		llSaleStatistic.setBackgroundResource(R.drawable.my_main);
		llClientManage.setBackgroundResource(R.drawable.my_main);
	}
	
	/**
	 * Looks each button up again rather than using the fields, but these are the same views, so
	 * they get the same listener.
	 */
	private void registerClickOnImageView(View v){
		((ImageButton)v.findViewById(R.id.ib_wait_paid)).setOnClickListener(this);
		((ImageButton)v.findViewById(R.id.ib_wait_receive)).setOnClickListener(this);
		((ImageButton)v.findViewById(R.id.ib_wait_deliver)).setOnClickListener(this);
		((ImageButton)v.findViewById(R.id.ib_trade)).setOnClickListener(this);
		((ImageButton)v.findViewById(R.id.ib_return)).setOnClickListener(this);
		((ImageButton)v.findViewById(R.id.ib_add_bank)).setOnClickListener(this);
		((ImageButton)v.findViewById(R.id.ib_sale_statistical)).setOnClickListener(this);
		((ImageButton)v.findViewById(R.id.ib_client_manage)).setOnClickListener(this);
	};


	@Override
	public void onClick(View v) {

		Intent intentOrder;
		// Each pair of cases shares one body, so tapping the row or its icon gives the same
		// result.
		switch (v.getId()) {
		case R.id.rl_wait_paid:
		case R.id.ib_wait_paid:
			intentOrder = new Intent(getActivity(),OrderActivity.class);
			// The extra is always the row id, even when the icon was tapped, so OrderActivity
			// receives one value per entry.
			intentOrder.putExtra("selected",R.id.rl_wait_paid);
			startActivity(intentOrder);
			break;
			
		case R.id.rl_wait_deliver:
		case R.id.ib_wait_deliver:
			intentOrder = new Intent(getActivity(),OrderActivity.class);
			intentOrder.putExtra("selected",R.id.rl_wait_deliver);
			startActivity(intentOrder);
			break;
		case R.id.rl_wait_receive:
		case R.id.ib_wait_receive:
			intentOrder = new Intent(getActivity(),OrderActivity.class);
			intentOrder.putExtra("selected",R.id.rl_wait_receive);
			startActivity(intentOrder);
			break;
		case R.id.rl_trade:
		case R.id.ib_trade:
			intentOrder = new Intent(getActivity(),OrderActivity.class);
			intentOrder.putExtra("selected",R.id.rl_trade);
			startActivity(intentOrder);
			break;
		case R.id.rl_return:
		case R.id.ib_return:
			intentOrder = new Intent(getActivity(),OrderActivity.class);
			intentOrder.putExtra("selected",R.id.rl_return);
			startActivity(intentOrder);
			break;
		case R.id.ll_add_bank:
		case R.id.ib_add_bank:
			Intent intentmybank = new Intent(getActivity(), AddBankNumActivity.class);
			startActivity(intentmybank);
			break;
		case R.id.ll_client_manage:
		case R.id.ib_client_manage:
			Intent intentcustomer = new Intent(getActivity(), CustomerActivity.class);
			startActivity(intentcustomer);
			break;
		case R.id.ll_sale_statistical:
		case R.id.ib_sale_statistical:
			SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper
					.getInstance(getActivity());
			JSONObject SALES_JSON;
			// 还没有存下的销售数据时(店长, 或店员未进过销售页)先取收益, 其 Data 带 myorderrate;
			// 取到后存入 sales_json 再打开
			if (sharedPreferencesHelper.getStringValue("sales_json") == null) {
				// The null check stops repeated taps during a fetch from starting parallel tasks;
				// the handler clears the field when any reply arrives.
				if (myProfitAsyncTask == null) {
					myProfitAsyncTask = new MyProfitAsyncTask(getActivity(), handler);
					myProfitAsyncTask.execute(new String[] {});
				}
				// Leaves without opening anything; the screen opens later, from the handler.
				break;
			}
			try {
				// If the stored string is not valid JSON, only a stack trace is printed and no
				// screen opens.
				SALES_JSON = new JSONObject(
						sharedPreferencesHelper.getStringValue("sales_json"));
				if(SALES_JSON != null){
					// The value passed as "ordernum" is the rate text, for example "85.5" when
					// myorderrate is "85.5%".
					String ordernum = getSalesOrderForNew(SALES_JSON);
					Intent intentSale = new Intent(getActivity(), SaleActivity.class);
					intentSale.putExtra("sales_json", SALES_JSON.toString());
					intentSale.putExtra("ordernum", ordernum);
					startActivity(intentSale);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	private MyProfitAsyncTask myProfitAsyncTask = null;

	/** The profit reply (28) is stored as "sales_json" the way MySalesFragment stores it, then the row opens. */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The field is cleared before anything else, so the next tap can start a fresh task
			// after a failure too.
			myProfitAsyncTask = null;
			try {
				// Any what other than 28 is shown as a network-timeout toast, and nothing is
				// stored.
				if (msg.what != 28) {
					Toast.makeText(getActivity(), getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject jo = new JSONObject(msg.obj.toString());
				// When ResultCode is not "1000", the server's Message text is shown and nothing is
				// cached.
				if (!jo.getString("ResultCode").equals("1000")) {
					Toast.makeText(getActivity(), jo.getString("Message"), Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject sales = jo.getJSONObject("Data");
				// countOrderList and totalSales are removed first, so the cached string holds only
				// the remaining Data fields.
				sales.remove("countOrderList");
				sales.remove("totalSales");
				SharedPreferencesHelper.getInstance(getActivity()).putStringValue("sales_json", sales.toString());
				// On this second pass sales_json reads back non-null, so onClick takes the
				// parse-and-open branch instead of fetching again.
				onClick(llSaleStatistic);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns myorderrate with everything from the first "%" onward removed, then trimmed: "12.5%"
	 * gives "12.5" and " 7 " gives "7". If the key is missing, the JSONException is printed and
	 * "0.0" is returned.
	 */
	private String getSalesOrderForNew(JSONObject SALES_JSON) {
		String myrate = "0.0";

		try {
			String strMyRate = SALES_JSON.getString("myorderrate");
			Log.i("chenming", "strMyRate="+ strMyRate);
			
			if(strMyRate.contains("%")) {
				int posi = strMyRate.indexOf("%");
				myrate = strMyRate.substring(0, posi).trim();
			} else {
				myrate = strMyRate.trim();
			}
         

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return myrate;
	}


	/**
	 * Turns a rank into a percentage with one decimal: (storesNumber - (myOrder - 1)) /
	 * storesNumber * 100. For example, storesNumber "20" and myOrder "3" give (20 - 2) / 20 * 100,
	 * which is "90.0".
	 */
	private String getSalesOrder(JSONObject SALES_JSON) {
		String ordernum = "0.0";
		try {
			double totalPerson = 1;
			int myOrder = 1;
			// A missing key makes getString throw JSONException, which is caught below.
			if (SALES_JSON.getString("myOrder") != null) {
				myOrder = Integer.parseInt(SALES_JSON.getString("myOrder"));
			}
			String totalSales = SALES_JSON.getString("storesNumber");
			// An empty storesNumber counts as one person, so a rank of 1 yields 100.0.
			if (totalSales == null || "".equals(totalSales)) {
				totalPerson = 1;
			}else {
				totalPerson = Double.valueOf(totalSales);
			}
			double percent = 0;
			// The zero check prevents dividing by zero when storesNumber parses to 0, and a
			// myOrder of 0 also yields 0. In both cases percent stays 0.
			if (totalPerson != 0) {
				if (myOrder == 0) {
					percent = 0;
				} else {
					percent = (totalPerson - (myOrder - 1)) / totalPerson * 100;
				}
			}
			String s = String.format("%.1f", percent);
			if (!ordernum.equals(s)) {
				ordernum = s;
			}
		} catch (Exception e) {
			// Any failure, including a number that will not parse, shows the timeout toast and
			// returns "0.0".
			Toast.makeText(getActivity(),
					getString(R.string.common_network_timeout),
					Toast.LENGTH_SHORT).show();
		}
		return ordernum;
	}
	
	/**
	 * Releases the backgrounds of the held views and then asks Resources to flush its layout
	 * cache. Any exception is printed and swallowed, so teardown never throws.
	 */
	private void destroyValue() {
		try {
			try {
				destroyView(img_myinfo_bg);
				destroyView(ib_wait_paid);
				destroyView(ib_wait_deliver);
				destroyView(ib_wait_receive);
				destroyView(ib_trade);
				destroyView(ib_return);
				destroyView(ib_add_bank);
				destroyView(ib_sale_statistical);
				destroyView(ib_sale_statistical);
				destroyView(llAddBank);
				destroyView(llSaleStatistic);
				destroyView(llClientManage);
				getResources().flushLayoutCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
		}
	}
	/**
	 * For a view that has a background, this detaches the drawable's callback so the drawable no
	 * longer refers to the view. It also drops the drawing cache and clears the background. A null
	 * view, or one with no background, is left as it is.
	 */
	private void destroyView(View v) {
		try {
			if (v != null) {
				Drawable d = v.getBackground();
				if (d != null) {
					d.setCallback(null);
					v.destroyDrawingCache();
					v.setBackgroundDrawable(null);// 关键效果
					v.setBackgroundResource(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

}
