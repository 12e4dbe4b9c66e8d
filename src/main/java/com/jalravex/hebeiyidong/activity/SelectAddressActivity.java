/*
 * Shows the user's delivery addresses in a pull-to-refresh list and returns the tapped address to
 * the calling screen as a JSON string in the result intent. Background tasks run on a two-thread
 * pool and report back through addressHandler by message code. The handler dismisses the progress
 * dialog, clears the matching task field so that task can be started again, and then updates the
 * list or the screen. The address array is shared: the handler replaces it, and the adapter reads
 * it on every getCount and getView. The edit button opens ManageAddressActivity with the last full
 * response, and a RESULT_OK from that screen triggers a reload.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.CancelBookTask;
import com.jalravex.hebeiyidong.task.GetAddressListTask;
import com.jalravex.hebeiyidong.task.SettingDefaultBookTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.Log;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.VpAux;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult for the manage screen and matched again in
	 * onActivityResult.
	 */
	private static final int RESULT_ADD_BOOK = 1;
	private Context mContext = null;
	private static final int REFRESH_STEP = 10;
	private PullToRefreshListView ll_pullview = null;
	private LinearLayout viewTop = null;
	private AddressListAdapter adapter = null;
	private ListView actualListView = null;
	/**
	 * Starts empty so the adapter reports zero rows before the first response arrives;
	 * getAddressList replaces it as a whole.
	 */
	private JSONArray addressJsonArray = new JSONArray();
	/**
	 * Last full list response. It is null until the first successful load, and while it is null
	 * the edit button does nothing.
	 */
	private JSONObject addressJsonObject = null;
	/**
	 * Each task field also works as an in-flight flag. The run methods start a new task only while
	 * the field is null, and the handler nulls it when that task's result arrives.
	 */
	private GetAddressListTask getAddressListTask = null;
	private SettingDefaultBookTask settingDefaultBookTask = null;
	private CancelBookTask cancelBookTask = null;
	private int viewStatus = 0;
	/**
	 * Two threads, so up to two of these tasks can run at the same time; the pool is shut down in
	 * onDestroy.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);
	/**
	 * Stays -1 in the shown code, so each row's default marker comes from its own isdefult value.
	 */
	private int defaultPos = -1;
	private int stopIndex = REFRESH_STEP;
	/**
	 * consignee_id of the address the caller had selected, read from the "AddressId" extra; it is
	 * null when the extra is absent.
	 */
	private String AddressId;

	private LinearLayout ll_back = null;
	private TextView tv_top_title = null;
	private LinearLayout ll_right_title = null;
	private TextView tv_right_title = null;
	/**
	 * Set to true when a loaded list no longer contains AddressId; back navigation then sets
	 * RESULT_OK with an empty intent.
	 */
	private Boolean isDelete=false;

	/**
	 * Receives task results on the main thread. When msg.obj is present it must parse as a JSON
	 * object; otherwise the catch block handles it like a timeout, even for codes that never read
	 * it.
	 */
	Handler addressHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null)
					jsonObject = new JSONObject(msg.obj.toString());
				switch (msg.what) {
				case 0:
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(
							mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					// Cancels all three tasks and clears their fields, so later run calls can
					// start fresh ones.
					stopAllTask();
					ll_pullview.onRefreshComplete();
					break;
				// 获取地址列表成功
				case 188:
					ProgressDialogOperate.dismissProgressDialog();
					// Cleared before the list is bound, so a later refresh can start a new load.
					getAddressListTask = null;
					addressJsonObject = jsonObject;
					getAddressList(jsonObject);
					break;
				// 获取地址列表失败
				case 189:
					ProgressDialogOperate.dismissProgressDialog();
					getAddressListTask = null;
					ll_pullview.onRefreshComplete();
					Toast.makeText(mContext,
							getString(R.string.get_book_list_fail),
							Toast.LENGTH_SHORT).show();
					break;
				// 删除地址成功
				case 190:
					ProgressDialogOperate.dismissProgressDialog();
					cancelBookTask = null;
					// Clearing both fields lets runGetAddressListTask start a fresh load, which
					// drops the deleted address from the list.
					getAddressListTask = null;
					runGetAddressListTask();
					Toast.makeText(mContext,
							getString(R.string.book_delete_seccuss),
							Toast.LENGTH_SHORT).show();
					break;
				// 删除地址失败
				case 191:
					ProgressDialogOperate.dismissProgressDialog();
					cancelBookTask = null;
					Toast.makeText(mContext,
							getString(R.string.book_delete_fail),
							Toast.LENGTH_SHORT).show();
					break;
				// 设置默认地址成功
				case 196:
					ProgressDialogOperate.dismissProgressDialog();
					settingDefaultBookTask = null;
					// Closes the screen once the default is saved, without setting a result here.
					finish();
					break;
				// 设置默认地址失败
				case 197:
					ProgressDialogOperate.dismissProgressDialog();
					settingDefaultBookTask = null;
					Toast.makeText(mContext,
							getString(R.string.book_set_default_fail),
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ProgressDialogOperate.dismissProgressDialog();
				ll_pullview.onRefreshComplete();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seclet_address);
		mContext = this;
		// initView runs first so the list view and adapter exist before the load started by
		// initValue reports back.
		initView();
		initValue();
	}

	private void initView() {
		viewTop = (LinearLayout) findViewById(R.id.view_top);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.select_addreee));
		ll_right_title = (LinearLayout) findViewById(R.id.ll_right_title);
		ll_right_title.setVisibility(View.VISIBLE);
		tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		tv_right_title.setText(getString(R.string.layout_dialog_edit));
		tv_right_title.setOnClickListener(this);
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_address);
		adapter = new AddressListAdapter();
		// Both pull directions are enabled, and each one reloads the whole list rather than
		// loading another page.
		ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
		ll_pullview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							// Nulling the field first lets the pull start a new load even while an
							// earlier one is still marked as running.
							getAddressListTask = null;
							runGetAddressListTask();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							getAddressListTask = null;
							runGetAddressListTask();
						} catch (Exception ex) {
							ll_pullview.onRefreshComplete();
							ex.printStackTrace();
						}
					}
				});
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setFocusable(false);
		// The scroll listener ends any refresh animation whenever the scroll state changes.
		actualListView.setOnScrollListener(scrollListener);
		adapter.notifyDataSetChanged();
	}

	private void initValue() {
		AddressId = getIntent().getStringExtra("AddressId");
		runGetAddressListTask();
	}

	/**
	 * 
	 * @method_name runSettingDefaultBookTask
	 * @param consignee_id
	 * @return void
	 */
	private void runSettingDefaultBookTask(String consignee_id) {
		// Shows the dialog, then starts a task only if none is pending, passing the id as the
		// task's only parameter; if one is pending, the dialog waits for that task's result.
		ProgressDialogOperate.showProgressDialog(mContext, addressHandler);
		if (settingDefaultBookTask == null) {
			settingDefaultBookTask = new SettingDefaultBookTask(mContext,
					addressHandler);
			String par[] = { consignee_id };
			settingDefaultBookTask.executeOnExecutor(threadPool, par);
		}
	}

	/**
	 * 
	 * @method_name runCancelBookTask
	 * @param consignee_id
	 * @return void
	 */
	private void runCancelBookTask(String consignee_id) {
		// Same pattern as the set-default method, but for deleting the address with this id.
		ProgressDialogOperate.showProgressDialog(mContext, addressHandler);
		if (cancelBookTask == null) {
			cancelBookTask = new CancelBookTask(mContext, addressHandler);
			String par[] = { consignee_id };
			cancelBookTask.executeOnExecutor(threadPool, par);
		}
	}

	/**
	 * 
	 * @method_name getAddressList
	 * @param jsonObject
	 * @return void
	 */
	private void getAddressList(JSONObject jsonObject) {
		try {
			// getJSONArray throws if "Data" is missing or is not an array. In that case the
			// previous array and isDelete stay unchanged, and the refresh still completes below.
			addressJsonArray = jsonObject.getJSONArray("Data");
			// The previously selected address counts as deleted unless it is still in the list
			isDelete=true;
			for(int i=0;i<addressJsonArray.length();i++){
				// For example, with AddressId "12" and ids "7" and "12", the loop clears isDelete
				// at i=1. A null AddressId never matches, so isDelete stays true.
				if(addressJsonArray.getJSONObject(i).get("consignee_id").equals(AddressId)){
					isDelete=false;
					break;
				}
			}
			// An empty list still notifies the adapter, so stale rows disappear.
			if (addressJsonArray.length() <= 0)
				Toast.makeText(mContext, getString(R.string.no_data_gainBook),
						Toast.LENGTH_SHORT).show();
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse failure, so the pull indicator never stays spinning.
		ll_pullview.onRefreshComplete();
	}

	/**
	 * 
	 * @method_name runGetAddressListTask
	 * @param
	 * @return void
	 */
	private void runGetAddressListTask() {
		ProgressDialogOperate.showProgressDialog(mContext, addressHandler);
		if (getAddressListTask == null) {
			getAddressListTask = new GetAddressListTask(mContext,
					addressHandler);
			String par[] = { "" };
			getAddressListTask.executeOnExecutor(threadPool, par);
		}
	}

	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		// shutdown lets tasks already submitted finish but accepts no new ones.
		threadPool.shutdown();
		super.onDestroy();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	/**
	 * cancel(true) may interrupt the worker thread. Each field is nulled so the run methods can
	 * start new tasks afterwards.
	 */
	private void stopAllTask() {
		if (getAddressListTask != null) {
			getAddressListTask.cancel(true);
			getAddressListTask = null;
		}
		if (cancelBookTask != null) {
			cancelBookTask.cancel(true);
			cancelBookTask = null;
		}
		if (settingDefaultBookTask != null) {
			settingDefaultBookTask.cancel(true);
			settingDefaultBookTask = null;
		}
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			viewStatus = scrollState;
			ll_pullview.onRefreshComplete();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Holder for a row's views, so recycled rows skip findViewById.
	 */
	class AddressItemView {
		LinearLayout ll_address;
		TextView tv_default_address;
		TextView tv_name;
		TextView tv_phone;
		TextView tv_address;
	}

	private class ItemType {
		public final static int TYPE_ADDRESSINFO = 1;
	}

	/**
	 * Stored as the row view's tag; isTypeCorrect uses type to reject a recycled view tagged for a
	 * different kind of row.
	 */
	private class ItemTag {
		int type;
		AddressItemView item;

	}

	private class AddressListAdapter extends BaseAdapter {

		private int count = 0;

		public int getCount() {
			// Reads the current array length on every call, so replacing addressJsonArray and
			// calling notifyDataSetChanged is enough to refresh the list.
			count = addressJsonArray.length();
			return count;
		}

		/**
		 * Returns null when the position is out of range, after printing the exception.
		 */
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = addressJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return addAddressView(position, convertView);
		}

		private View addAddressView(int position, View convertView) {
			View view = convertView;
			AddressItemView itemView = null;
			// Inflates a new row when there is no view to recycle or the recycled view does not
			// carry an address tag.
			if (view == null || !isTypeCorrect(view, ItemType.TYPE_ADDRESSINFO)) {
				itemView = new AddressItemView();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_select_address, null);
				itemView.ll_address = (LinearLayout) view
						.findViewById(R.id.ll_address);

				itemView.tv_name = (TextView) view.findViewById(R.id.tv_name);
				itemView.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
				itemView.tv_default_address = (TextView) view
						.findViewById(R.id.tv_default_address);
				itemView.tv_address = (TextView) view
						.findViewById(R.id.tv_address);
				FontManager.setFont(itemView.tv_name, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_phone, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_default_address, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_address, mContext, "fonts/xiyuan.ttf");
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_ADDRESSINFO;
				tag.item = itemView;
				view.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) view.getTag();
				itemView = tag.item;
			}

			try {
				final JSONObject json = addressJsonArray.getJSONObject(position);
				// Every key is read with getString or getInt, which throw when a key is missing.
				// Such a row keeps whatever text its recycled view last showed.
				String type = json.getString("isdefult");
				String name = json.getString("receiveUserName");
				String phone = json.getString("receiveUserTel");
				String deliveryAddress = json.getString("deliveryAddress");
				String strPro = json.getString("provice");
				String provicecode = json.getString("provicecode");
				String strCity = json.getString("city");
				String citycode = json.getString("citycode");
				String strCounty = json.getString("deliveryArea");
				String deliveryAreacode = json.getString("deliveryAreacode");
				// The displayed address joins province, city, district and street with no
				// separator.
				String address = strPro + strCity + strCounty + deliveryAddress;
				String deliveryZip = json.getString("deliveryZip");
				String pay_usertel = json.getString("pay_usertel");
				String pay_username = json.getString("pay_username");
				String id = json.getString("consignee_id");
				int isdefult = json.getInt("isdefult");
				// && binds tighter than ||. With defaultPos at -1, the marker follows this row's
				// isdefult "1"; with defaultPos at 0 or above, only that position shows it.
				if (type.equals("1") && defaultPos == -1 || defaultPos >= 0
						&& defaultPos == position)
					itemView.tv_default_address.setVisibility(View.VISIBLE);
				else
					itemView.tv_default_address.setVisibility(View.GONE);
				itemView.tv_name.setText(name);
				itemView.tv_phone.setText(phone);
				itemView.tv_address.setText(address);
				final TextView tv_default_address = itemView.tv_default_address;
				// The listener is reattached on every bind, so a recycled row returns the JSON of
				// its current position.
				itemView.ll_address.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Return the chosen address to the caller
						Intent intent = new Intent();
						// The whole row object goes back under "address" as a string, and the
						// caller has to parse it again.
						intent.putExtra("address", json.toString());
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}

		/**
		 * False for a missing view, a missing tag or a tag of another type.
		 */
		private boolean isTypeCorrect(View view, int type) {
			ItemTag tag = null;
			if (view == null || view.getTag() == null) {
				return false;
			}
			tag = (ItemTag) view.getTag();
			if (tag.type != type) {
				return false;
			}
			return true;
		}

	}
	
	/**
	 * Overrides Activity.onBackPressed. setResult runs before super so the result is in place when
	 * the activity finishes.
	 */
	public void onBackPressed() {
		if(isDelete){
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// Same result rule as onBackPressed, for the back button in the top bar.
			if(isDelete){
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.tv_right_title:
			// Ignores the tap until a list has loaded.
			if (addressJsonObject == null)
				break;
			Intent addIntent = new Intent();
			addIntent.putExtra("page_from", "");
			addIntent.setClass(mContext, ManageAddressActivity.class);
			// Passes the whole last response, not just its Data array.
			addIntent.putExtra("address", addressJsonObject.toString());
			Log.i("zzzz", "addressJsonObject:" + addressJsonObject.toString());
			startActivityForResult(addIntent, RESULT_ADD_BOOK);
			break;
		
			
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("zzzz", "CkGoodsActivity requestCode=" + requestCode
				+ ",resultCode=" + resultCode + ",data=" + data);
		switch (requestCode) {
		case RESULT_ADD_BOOK:
			// Only RESULT_OK reloads; if the manage screen returns any other code, the current
			// list stays.
			if (resultCode==RESULT_OK)
				runGetAddressListTask();
			break;
		default:
			break;
		}
	}
}
