/*
 * Loads a sales ranking for the logged-in store and shows each entry as a row of rank, name, sales
 * and count. initValue reads two ids from shared preferences and starts GetTotalRankAsyncTask,
 * which reports to handler. Code 233 carries the response text, which reflashOrder parses and
 * binds to a new ListAdapter. The adapter reads jsonArray directly, so it is only created after
 * that array has been set. stopAllTask cancels and clears the single task on failure codes and in
 * onDestroy.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.GetTotalRankAsyncTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.HttpUtil;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalRankActivity extends FragmentActivity implements View.OnClickListener{
	private ListView listview;
	/**
	 * Null until a successful response; ListAdapter depends on it being set first.
	 */
	private JSONArray jsonArray;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private GetTotalRankAsyncTask getTotalRankAsyncTask = null;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_sales_order);
		sharedPreferencesHelper=SharedPreferencesHelper.getInstance(this);
		initTopBar();
		initView();
		initValue();
	}

	private void initTopBar() {
		((TextView)findViewById(R.id.tv_top_title)).setText(R.string.show_all_rank);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(LinearLayout.VISIBLE);
	}

	/**
	 * 
	* @method_name initView
	* @param
	* @return void
	 */
	private void initView() {
		listview=(ListView)findViewById(R.id.listview);
		((TextView)findViewById(R.id.tv_name)).setText(R.string.item_shop_staffname);
		
	}

	/**
	 * 
	* @method_name initValue
	* @param
	* @return void
	 */
	private void initValue() {
		long loginuserid=sharedPreferencesHelper.getLongValue("storeMasterId");
		int identityid=sharedPreferencesHelper.getIntegerValue("IdentityId");
			// Parameter order is identity id first, then the store user id, both as decimal
			// strings.
			String par[] = { String.valueOf(identityid), String.valueOf(loginuserid)};
			ProgressDialogOperate.showProgressDialog(this, handler);
			getTotalRankAsyncTask = new GetTotalRankAsyncTask(this, handler);
			getTotalRankAsyncTask.execute(par);
		
	}
	// 处理用户数据的handler信息提醒处理
		Handler handler = new Handler() {
			// Every message first dismisses the dialog. It also shows the network-check toast
			// whenever Wi-Fi is not active, even after a successful response over mobile data.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ProgressDialogOperate.dismissProgressDialog();
				if (!HttpUtil.isWiFiActive(TotalRankActivity.this)) {
					Toast.makeText(TotalRankActivity.this, getString(R.string.Default_check_net_conact),
							Toast.LENGTH_SHORT).show();
				}
				String message = "";

				if (msg.obj != null) {
					message = msg.obj.toString();
				}
				// Codes 234 and 155 only cancel the task without a message; any other code not
				// listed is ignored.
				switch (msg.what) {
				case 0:
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(TotalRankActivity.this, getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 233:
					reflashOrder(message);
					break;
				case 234:
					stopAllTask();
					break;

				case 155:
					stopAllTask();
					break;
				default:
					break;
				}
			}
		};
		
		/**
		 * 
		* @method_name reflashOrder
		* @param message
		* @return void
		 */
		private void reflashOrder(String message) {
			try {
				JSONObject j = new JSONObject(message);
				// Any ResultCode other than "1000" shows the server's Message and leaves the list
				// as it was.
				if (!j.getString("ResultCode").equals("1000"))
					Toast.makeText(TotalRankActivity.this, j.getString("Message"),Toast.LENGTH_SHORT)
							.show();
				else {
					jsonArray = j.getJSONObject("Data")
							.getJSONArray("SaleRankList");
					// Each successful response sets a new adapter instead of notifying the old
					// one.
					listview.setAdapter(new ListAdapter(this));
				}

			} catch (Exception e) {
				// JSON errors, including a missing key, are reported as a network timeout.
				e.printStackTrace();
				Toast.makeText(TotalRankActivity.this, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the task if it is still running, so it does not go on after the screen is gone.
		stopAllTask();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// The top-bar back button goes through the same path as the system back key.
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	public class ListAdapter extends BaseAdapter{

		LayoutInflater layoutInflater;
		public ListAdapter(Context context){
			// 使用inflate从一个xml文件中生成View对象，还可以直接写在OnCreate方法中
			layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Rows are not looked up by item: getItem returns null and every id is 0.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ItemView{
			TextView tv_order;
			TextView tv_name;
			TextView tv_sale_money;
			TextView tv_sales_num;
		}
		
		@SuppressLint({ "NewApi", "NewApi", "NewApi" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// A recycled row reuses the holder stored in its tag, so fonts are set only once per
			// inflated row.
			if (convertView==null) {
				itemView=new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_sales_order, null);
				itemView.tv_order=(TextView)convertView.findViewById(R.id.tv_order);
				FontManager.setFont(itemView.tv_order, TotalRankActivity.this, "fonts/zhunyuan.ttf");
				itemView.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
				FontManager.setFont(itemView.tv_name, TotalRankActivity.this, "fonts/zhunyuan.ttf");
				itemView.tv_sale_money=(TextView)convertView.findViewById(R.id.tv_sale_money);
				FontManager.setFont(itemView.tv_sale_money, TotalRankActivity.this, "fonts/zhunyuan.ttf");
				itemView.tv_sales_num=(TextView)convertView.findViewById(R.id.tv_sales_num);
				FontManager.setFont(itemView.tv_sales_num, TotalRankActivity.this, "fonts/zhunyuan.ttf");
				convertView.setTag(itemView);
			}else{
				itemView=(ItemView)convertView.getTag();
			}
			try {
				JSONObject j=jsonArray.getJSONObject(position);
				// Each value is shown with a leading space.
				itemView.tv_order.setText(" "+j.getString("SNo"));
				itemView.tv_name.setText(" "+j.getString("SName"));
				itemView.tv_name.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
				itemView.tv_name.setGravity(Gravity.LEFT);
				itemView.tv_sale_money.setText(" "+j.getString("sales"));
				String sales_num=j.getString("moneyCount");
				// For example, "1200.00" becomes "1200" while "12.50" stays unchanged; replace
				// removes every occurrence of ".00".
				if (sales_num.contains(".00")) {
					sales_num=sales_num.replace(".00", "");
				}
				itemView.tv_sales_num.setText(" "+sales_num);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	
	/**
	 * cancel(true) may interrupt the task, and the field is nulled so no stale reference remains.
	 */
	private void stopAllTask() {
		if (getTotalRankAsyncTask != null) {
			getTotalRankAsyncTask.cancel(true);
			getTotalRankAsyncTask = null;
		}
	}

}
