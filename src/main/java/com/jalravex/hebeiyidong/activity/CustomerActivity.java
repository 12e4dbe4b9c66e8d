/*
 * Shows the shop's customers in a list, one row per customer with name, phone and order count.
 * onCreate sets up the title bar and list, then starts GetCustomerListTask, which reports back
 * through handler. The handler parses the reply into customerArray, shows or hides the empty-list
 * notice, and tells CustomerAdapter to redraw. customerArray is the only data the adapter reads.
 * getCustomerListTask is non-null only while a request is pending.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.GetCustomerListTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户管理：本店的客户（GetCustomerListTask），每行是姓名、电话和订单数。
 */
public class CustomerActivity extends FragmentActivity implements View.OnClickListener {

	private Context mContext = null;

	private ListView lv_customer;
	private TextView tv_no_customer;
	private CustomerAdapter adapter = null;

	/**
	 * Starts as an empty array so the adapter reports zero rows before any reply arrives.
	 */
	private JSONArray customerArray = new JSONArray();

	private GetCustomerListTask getCustomerListTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer);
		mContext = this;

		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.fragment_mysales_customer));
		FontManager.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");

		lv_customer = (ListView) findViewById(R.id.lv_customer);
		tv_no_customer = (TextView) findViewById(R.id.tv_no_customer);
		FontManager.setFont(tv_no_customer, this, "fonts/xiyuan.ttf");
		adapter = new CustomerAdapter();
		lv_customer.setAdapter(adapter);

		runGetCustomerListTask();
	}

	/**
	 * The null check blocks a second request while one is pending. The handler clears the field
	 * when a reply comes in, so a later call can start a new request.
	 */
	private void runGetCustomerListTask() {
		if (getCustomerListTask == null) {
			ProgressDialogOperate.showProgressDialog(mContext, handler);
			getCustomerListTask = new GetCustomerListTask(mContext, handler);
			getCustomerListTask.execute();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 240: {
					getCustomerListTask = null;
					// The payload is read as a JSON string with ResultCode, Message and Data. If
					// it fails to parse or lacks ResultCode, control jumps to the catch block
					// below.
					JSONObject json = new JSONObject(msg.obj.toString());
					// Any ResultCode other than 1000 only shows the server's message and leaves
					// the current rows as they are.
					if (json.getInt("ResultCode") != 1000) {
						Toast.makeText(mContext, json.getString("Message"), Toast.LENGTH_SHORT).show();
						break;
					}
					JSONArray ja = json.optJSONArray("Data");
					// A reply with no Data array counts as zero customers, so the list empties and
					// the notice shows instead of keeping old rows.
					customerArray = ja == null ? new JSONArray() : ja;
					tv_no_customer.setVisibility(customerArray.length() == 0 ? View.VISIBLE : View.GONE);
					adapter.notifyDataSetChanged();
					break;
				}
				case 241:
					getCustomerListTask = null;
					// Uses the message object's text when one is sent, and falls back to a stock
					// string when it is null.
					Toast.makeText(mContext,
							msg.obj != null ? msg.obj.toString() : getString(R.string.layout_activitycustomer_list),
							Toast.LENGTH_SHORT).show();
					break;
				case 155:// 请求取消
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// A parse error or missing key shows the generic error and cancels any pending
				// request.
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.layout_activitycustomer_list), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	private void stopAllTask() {
		if (getCustomerListTask != null) {
			// Cancels with interruption allowed, then clears the field so runGetCustomerListTask
			// can start again.
			getCustomerListTask.cancel(true);
			getCustomerListTask = null;
		}
	}

	private class CustomerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return customerArray.length();
		}

		@Override
		public Object getItem(int position) {
			// optJSONObject returns null rather than throwing for a position that is out of range
			// or not an object.
			return customerArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// Holder pattern: fonts and view lookups happen only when a row is first inflated.
			// Recycled rows get their holder back from the tag.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_customer_list, null);
				itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				itemView.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				itemView.tv_order_count = (TextView) convertView.findViewById(R.id.tv_order_count);
				FontManager.setFont(itemView.tv_name, mContext, "fonts/zhunyuan.ttf");
				FontManager.setFont(itemView.tv_phone, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_order_count, mContext, "fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			JSONObject json = customerArray.optJSONObject(position);
			itemView.tv_name.setText(json.optString("name"));
			itemView.tv_phone.setText(json.optString("phone"));
			// The count is appended to a localized prefix. For example, orderCount 3 gives the
			// prefix followed by "3", and a missing key gives just the prefix.
			itemView.tv_order_count.setText(getString(R.string.layout_item_customer_info_number)
					+ json.optString("orderCount"));
			return convertView;
		}

		class ItemView {
			TextView tv_name;
			TextView tv_phone;
			TextView tv_order_count;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending request when the screen closes.
		stopAllTask();
		super.onDestroy();
	}
}
