/*
 * Shows the user's delivery addresses in a pull-to-refresh list and lets them delete an entry,
 * edit one or add a new one. The list first comes from the "Data" array of the JSON passed in the
 * "address" extra, and is later replaced by results from GetAddressListTask. The tasks run on a
 * two-thread pool and report back through addressHandler as numbered messages. Each task field
 * stays non-null while its request is pending, which stops a second request of the same kind from
 * starting, and the handler clears the field again. Editing or adding opens AddAddressActivity for
 * a result, and a RESULT_OK reply triggers a reload.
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

/**
 * 地址管理
 */
public class ManageAddressActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Request code matched in onActivityResult; both startActivityForResult calls pass the literal
	 * 1, which equals this value.
	 */
	private static final int RESULT_ADD_BOOK = 1;
	private Context mContext = null;
	private PullToRefreshListView ll_pullview = null;
	private LinearLayout viewTop = null;
	private AddressListAdapter adapter = null;
	private ListView actualListView = null;
	/**
	 * Data behind the adapter. It is replaced as a whole, never appended to, by initValue and
	 * getAddressList, and getCount reads its length on every call.
	 */
	private JSONArray addressJsonArray = new JSONArray();
	/**
	 * Together with the next two fields, holds the pending request of each kind. A run* method
	 * starts a task only while its field is null, and the handler or stopAllTask sets it back to
	 * null.
	 */
	private GetAddressListTask getAddressListTask = null;
	private SettingDefaultBookTask settingDefaultBookTask = null;
	private CancelBookTask cancelBookTask = null;
	/**
	 * Last scroll state reported by scrollListener.
	 */
	private int viewStatus = 0;
	/**
	 * Two threads let a list reload and a delete or set-default request run side by side;
	 * onDestroy shuts the pool down.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);
	// 每次下拉刷新的步长
	private static final int REFRESH_STEP = 10;
	// 默认地址
	private int defaultPos = -1;
	private int stopIndex = REFRESH_STEP;

	private LinearLayout ll_back = null;
	private TextView tv_top_title = null;
	private LinearLayout ll_right_title = null;
	private TextView tv_right_title = null;
	/**
	 * Set once a delete succeeds; both exit paths then add an "isDelete" extra to the result.
	 */
	private Boolean isDelete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consignee_address);
		mContext = this;
		// initView must run first because initValue calls notifyDataSetChanged on the adapter that
		// initView creates.
		initView();
		initValue();
	}

	/** 初始化组件 */
	private void initView() {
		// 标题栏

		viewTop = (LinearLayout) findViewById(R.id.view_top);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);

		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.manage_addreee));

		ll_right_title = (LinearLayout) findViewById(R.id.ll_right_title);
		ll_right_title.setVisibility(View.VISIBLE);

		tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		tv_right_title.setText(getString(R.string.choise_add));
		tv_right_title.setOnClickListener(this);

		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_address);
		adapter = new AddressListAdapter();
		// Pulling down and pulling up both reload the whole list; neither one pages through it.
		ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					// Clearing the field makes runGetAddressListTask start a fresh task even if an
					// earlier one is still referenced.
					getAddressListTask = null;
					runGetAddressListTask();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					getAddressListTask = null;
					runGetAddressListTask();

				} catch (Exception ex) {
					// On failure, the pull-up path also ends the refresh indicator so it does not
					// keep spinning.
					ll_pullview.onRefreshComplete();
					ex.printStackTrace();
				}
			}
		});

		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setFocusable(false);
		// The listener ends any running refresh animation whenever the scroll state changes.
		actualListView.setOnScrollListener(scrollListener);
		adapter.notifyDataSetChanged();
	}

	/** 加载数据 */
	private void initValue() {
		try {
			// Invalid JSON or a missing "Data" key is caught below, and the list stays on the
			// empty array it started with.
			String strJson = getIntent().getStringExtra("address");
			Log.i("zzzz", "strJson:" + strJson);
			JSONObject json = new JSONObject(strJson);
			addressJsonArray = json.getJSONArray("Data");
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("wh", "e:" + e.toString());
		}
	}

	/** 做设置默认地址用 */
	@SuppressWarnings("unused")
	private void runSettingDefaultBookTask(String consignee_id) {
		// The dialog is shown even when a request is already pending and no new task starts; the
		// handler dismisses it when that request reports back.
		ProgressDialogOperate.showProgressDialog(mContext, addressHandler);
		if (settingDefaultBookTask == null) {
			settingDefaultBookTask = new SettingDefaultBookTask(mContext, addressHandler);
			String[] par = { consignee_id };
			settingDefaultBookTask.executeOnExecutor(threadPool, par);
		}
	}

	/*** 做删除收货地址用 */
	private void runCancelBookTask(String consignee_id) {
		ProgressDialogOperate.showProgressDialog(mContext, addressHandler);
		if (cancelBookTask == null) {
			cancelBookTask = new CancelBookTask(mContext, addressHandler);
			String[] par = { consignee_id };
			cancelBookTask.executeOnExecutor(threadPool, par);
		}
	}

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread.
	 * Codes: 0 means timeout, 188/189 mean list success/failure, 190/191 mean delete
	 * success/failure, and 196/197 mean set-default success/failure. Any exception, including bad
	 * JSON in msg.obj, is treated like a timeout.
	 */
	Handler addressHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			try {

				if (msg.obj != null) {
					// Parsing happens before the switch, so a malformed payload for any code lands
					// in the catch block.
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {

				case 0: {
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					// Cancels every pending task, not only the one that timed out.
					ManageAddressActivity.this.stopAllTask();
					break;
				}

				case 188: {
					ProgressDialogOperate.dismissProgressDialog();
					getAddressListTask = null;
					getAddressList(jsonObject);
					break;
				}

				case 189: {
					ProgressDialogOperate.dismissProgressDialog();
					getAddressListTask = null;
					Toast.makeText(mContext, getString(R.string.get_book_list_fail), Toast.LENGTH_SHORT).show();
					break;
				}

				case 190: {
					ProgressDialogOperate.dismissProgressDialog();
					cancelBookTask = null;
					getAddressListTask = null;
					// Records the delete for the caller, then clears the list task so the reload
					// below is sure to start.
					isDelete = true;
					runGetAddressListTask();
					Toast.makeText(mContext, getString(R.string.book_delete_seccuss), Toast.LENGTH_SHORT).show();
					break;
				}

				case 191: {
					ProgressDialogOperate.dismissProgressDialog();
					cancelBookTask = null;
					Toast.makeText(mContext, getString(R.string.book_delete_fail), Toast.LENGTH_SHORT).show();
					break;
				}

				case 196: {
					ProgressDialogOperate.dismissProgressDialog();
					settingDefaultBookTask = null;
					// Closes the screen on success without calling setResult here.
					finish();
					break;
				}

				case 197: {
					ProgressDialogOperate.dismissProgressDialog();
					settingDefaultBookTask = null;
					Toast.makeText(mContext, getString(R.string.book_set_default_fail), Toast.LENGTH_SHORT).show();
					break;
				}
				default: {
					break;
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				ManageAddressActivity.this.stopAllTask();
			}
		}
	};

	/**
	 * Stored as each row's view tag. type lets isTypeCorrect reject recycled views of another
	 * kind, and item caches the row's child views.
	 */
	private class ItemTag {
		int type;
		AddressItemView item;
	}

	private class ItemType {
		public static final int TYPE_ADDRESSINFO = 1;
	}

	/** 管理地址信息页面信息布局 */
	private class AddressItemView {
		LinearLayout ll_address;
		TextView tv_name;
		TextView tv_phone;
		TextView tv_default_address;
		TextView tv_address;
		LinearLayout ll_choise_delete;
		TextView tv_choise_delete;
	}

	/** 管理地址列表适配器 */
	private class AddressListAdapter extends BaseAdapter {
		private int count = 0;

		@Override
		public int getCount() {
			count = addressJsonArray.length();
			return count;
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				// An out-of-range position throws JSONException, which is caught, so the method
				// returns null.
				jsonObject = addressJsonArray.getJSONObject(position);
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
			return addAddressView(position, convertView);
		}

		/**
		 * Returns true only for a view whose tag is an ItemTag of the given type; any non-null tag
		 * is assumed to be an ItemTag.
		 */
		private boolean isTypeCorrect(View convertView, int type) {
			boolean result = false;
			if (convertView != null && convertView.getTag() != null) {
				ItemTag tag = (ItemTag) convertView.getTag();
				if (tag.type == type) {
					result = true;
				}
			}
			return result;
		}

		/** 显示收货信息 */
		private View addAddressView(final int position, View convertView) {
			AddressItemView itemView;
			// Inflates a new row when nothing is recycled or the recycled view is the wrong kind;
			// otherwise it reuses the cached holder.
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_ADDRESSINFO)) {
				itemView = new AddressItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_consignee_address, null);
				itemView.ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);
				itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				itemView.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				itemView.tv_default_address = (TextView) convertView.findViewById(R.id.tv_default_address);
				itemView.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				itemView.tv_choise_delete = (TextView) convertView.findViewById(R.id.tv_choise_delete);
				itemView.ll_choise_delete = (LinearLayout) convertView.findViewById(R.id.ll_choise_delete);

				// Fonts are set only at inflation, because recycled rows keep theirs.
				FontManager.setFont(itemView.tv_name, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_phone, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_default_address, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_address, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_choise_delete, mContext, "fonts/zhunyuan.ttf");
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_ADDRESSINFO;
				tag.item = itemView;
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = tag.item;
			}
			try {
				// Every key below is required. A missing one throws JSONException, and the row
				// is then cleared of texts and listeners.
				JSONObject json = addressJsonArray.getJSONObject(position);
				// 默认地址
				String type = json.getString("isdefult");
				// 收货人姓名
				final String name = json.getString("receiveUserName");
				// 收货人电话
				final String phone = json.getString("receiveUserTel");
				// 详细地址
				final String deliveryAddress = json.getString("deliveryAddress");
				// 省名字
				final String strPro = json.getString("provice");
				// 省Code码
				final String strProCode = json.getString("provicecode");
				// 市名字
				final String strCity = json.getString("city");
				// 市code码
				final String strCityCode = json.getString("citycode");
				// 县名字
				final String strCounty = json.getString("deliveryArea");
				// 县code码
				final String strCountyCode = json.getString("deliveryAreacode");
				// 收货地址
				String address = strPro + strCity + strCounty + deliveryAddress;
				// 邮政编码
				final String strZip = json.getString("deliveryZip");
				// 支付人电话
				final String payUsertel = json.getString("pay_usertel");
				// 支付人名称
				final String payUsername = json.getString("pay_username");

				final String consigneeId = json.getString("consignee_id");

				// The same key is read as a string for the badge check above and as an int to pass
				// to the editor.
				final int isdefult = json.getInt("isdefult");
				// Both branches set visibility because rows are recycled. Example: with defaultPos
				// -1, a row whose isdefult is "1" shows the badge and a row with "0" hides it;
				// with defaultPos 2, only position 2 shows it.
				if ((type.equals("1") && defaultPos == -1) || (defaultPos >= 0 && defaultPos == position)) {
					itemView.tv_default_address.setVisibility(View.VISIBLE);
				} else {
					itemView.tv_default_address.setVisibility(View.GONE);
				}
				itemView.tv_name.setText(name);
				itemView.tv_phone.setText(phone);
				itemView.tv_address.setText(address);

				final TextView tv_default_address = itemView.tv_default_address;
				// A tap while a delete is still pending only shows the dialog; no second delete
				// starts.
				itemView.ll_choise_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						runCancelBookTask(consigneeId);
					}
				});

				// Opens the editor filled with this row's values. Request code 1 brings a
				// RESULT_OK reply back to onActivityResult, which reloads the list.
				itemView.ll_address.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent addIntent = new Intent();
						// 标识来着哪个页面
						addIntent.putExtra("page_from", "");
						addIntent.putExtra("consignee_id", consigneeId);
						addIntent.putExtra("receiveUserName", name);
						addIntent.putExtra("receiveUserTel", phone);
						addIntent.putExtra("provice", strPro);
						addIntent.putExtra("provicecode", strProCode);
						addIntent.putExtra("city", strCity);
						addIntent.putExtra("citycode", strCityCode);
						addIntent.putExtra("deliveryArea", strCounty);
						addIntent.putExtra("deliveryAreacode", strCountyCode);
						addIntent.putExtra("deliveryAddress", deliveryAddress);
						addIntent.putExtra("deliveryZip", strZip);
						addIntent.putExtra("isEdit", true);
						addIntent.putExtra("pay_usertel", payUsertel);
						addIntent.putExtra("pay_username", payUsername);
						addIntent.putExtra("isdefult", isdefult);
						addIntent.setClass(mContext, AddAddressActivity.class);
						startActivityForResult(addIntent, 1);
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
				// Clearing the row keeps a recycled view from showing a previous entry's text or
				// firing that entry's delete or edit action.
				itemView.tv_name.setText("");
				itemView.tv_phone.setText("");
				itemView.tv_address.setText("");
				itemView.tv_default_address.setVisibility(View.GONE);
				itemView.ll_choise_delete.setOnClickListener(null);
				itemView.ll_address.setOnClickListener(null);
			}
			return convertView;

		}
	}

	/** 获取收货地址 */
	private void getAddressList(JSONObject jsonObject) {
		try {
			// The current list is replaced only when "Data" is present; otherwise the old list
			// stays on screen.
			JSONArray tempArray = jsonObject.getJSONArray("Data");
			addressJsonArray = tempArray;
			// An empty result still reaches notifyDataSetChanged, so the list is cleared as well
			// as the toast being shown.
			if (addressJsonArray.length() <= 0) {
				Toast.makeText(mContext, getString(R.string.no_data_gainBook), Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after both success and a JSON error, so the pull indicator always stops.
		ll_pullview.onRefreshComplete();
	}

	/** 获取收货地址列表 */
	private void runGetAddressListTask() {
		ProgressDialogOperate.showProgressDialog(mContext, addressHandler);
		if (getAddressListTask == null) {
			getAddressListTask = new GetAddressListTask(mContext, addressHandler);
			String[] par = { "" };
			getAddressListTask.executeOnExecutor(threadPool, par);
		}
	}

	/** 定义滚动监听 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			viewStatus = scrollState;
			ll_pullview.onRefreshComplete();
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		// shutdown lets submitted tasks finish but accepts no new ones.
		threadPool.shutdown();
		super.onDestroy();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	/** 停止所有任务 */
	private void stopAllTask() {
		// cancel(true) may interrupt a running task; the field is nulled so a later run* call can
		// start a new one.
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

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		if (isDelete) {
			intent.putExtra("isDelete", true);
		}
		// -1 is the value of RESULT_OK, so the caller gets OK on every back press, with "isDelete"
		// added only after a delete.
		setResult(-1, intent);
		super.onBackPressed();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back: { // 返回
			Intent intent = new Intent();
			if (isDelete) {
				intent.putExtra("isDelete", true);
			}
			setResult(-1, intent);
			finish();
			break;
		}
		case R.id.tv_right_title: {
			Intent addIntent = new Intent();
			// 标识来着哪个页面
			addIntent.putExtra("page_from", "");
			addIntent.setClass(mContext, AddAddressActivity.class);

			// Empty fields and isEdit false make the editor open as a blank new-address form.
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
			addIntent.putExtra("isdefult", 0);
			startActivityForResult(addIntent, 1);
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("zzzz", "CkGoodsActivity requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
		switch (requestCode) {
		case RESULT_ADD_BOOK: { // 跳到编辑收货地址
			// Only a RESULT_OK reply reloads the list; a cancelled edit leaves the current list as
			// it is.
			if (resultCode == RESULT_OK) {
				runGetAddressListTask();
			}
			break;
		}
		default: {
			break;
		}
		}
	}
}
