/*
 * Builds or edits a bundle of two to five products picked from the user's store, with a title and
 * description. On start it reads an optional existing group from the extras, pre-ticks its
 * products and loads page 1 of the store products; pulling up loads later pages. Checkbox taps
 * edit checkedIds, which the adapter reads to draw the ticks. onSave sends either an edit or an
 * add request. One Handler routes every task's reply by message code, and on success the saved
 * group from the reply is handed back to the caller.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.AddStoreProductGroupTask;
import com.jalravex.hebeiyidong.task.EditStoreProductGroupTask;
import com.jalravex.hebeiyidong.task.GetStoreProductListAsyncTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.VpAux;
import com.jalravex.hebeiyidong.util.WeiApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建/修改组合商品：从我的小店商品中选2到5件
 * extras: modify_group（修改）, group_info（分组JSON）；返回 RESULT_OK + group_info（含product数组）
 */
public class AddGroupProductActivity extends FragmentActivity implements View.OnClickListener {
	/** 组合商品最少、最多件数 */
	private static final int MIN_NUM = 2;
	/**
	 * MAX_NUM is enforced in onClick as boxes are ticked; MIN_NUM is checked only at save time.
	 */
	private static final int MAX_NUM = 5;

	private Context mContext = null;
	private boolean isModify = false;
	/**
	 * Existing group parsed from "group_info"; the edit request is sent for its "id".
	 */
	private JSONObject jsonGroup = null;

	private EditText et_group_title;
	private EditText et_group_des;
	private PullToRefreshListView ll_pullview = null;
	private GoodsAdapter adapter = null;
	/** 我的小店商品 */
	private JSONArray productJsonArray = new JSONArray();
	/** 选中的商品id，按选择顺序 */
	private List<String> checkedIds = new ArrayList<String>();
	/**
	 * Page of the latest list request. A pull-up increments it before requesting, and it is rolled
	 * back when that load fails or returns nothing, so the next pull asks for the same page again.
	 */
	private int page = 1;

	private GetStoreProductListAsyncTask getStoreProductListTask = null;
	private AddStoreProductGroupTask addStoreProductGroupTask = null;
	private EditStoreProductGroupTask editStoreProductGroupTask = null;

	/**
	 * Every reply first closes the progress dialog and, when obj is non-null, is parsed as JSON
	 * before dispatch. Parse or missing-field errors drop to the catch block, which cancels all
	 * tasks.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					// Only a list request in flight can have advanced page, so a failed save
					// leaves page alone, and page 1 is never decremented. Example: a pull-up sets
					// page 3, the request times out, and page returns to 2.
					if (getStoreProductListTask != null && page > 1) {
						page--;
					}
					stopAllTask();
					ll_pullview.onRefreshComplete();
					break;
				case 155:
					if (getStoreProductListTask != null && page > 1) {
						page--;
					}
					stopAllTask();
					ll_pullview.onRefreshComplete();
					break;
				case 78: // 第一页
					// The task field is cleared before handling, so a request of the same kind can
					// start again.
					getStoreProductListTask = null;
					onGetProductList(jsonObject, false);
					break;
				case 80: // 下一页
					getStoreProductListTask = null;
					onGetProductList(jsonObject, true);
					break;
				case 128: // 新建分组
					addStoreProductGroupTask = null;
					onSaveGroup(jsonObject, R.string.add_group_success);
					break;
				case 129:
					addStoreProductGroupTask = null;
					Toast.makeText(mContext, getString(R.string.add_group_fail), Toast.LENGTH_SHORT).show();
					break;
				case 130: // 修改分组
					editStoreProductGroupTask = null;
					onSaveGroup(jsonObject, R.string.edit_group_success);
					break;
				case 131:
					editStoreProductGroupTask = null;
					Toast.makeText(mContext, getString(R.string.edit_group_fail), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
				ll_pullview.onRefreshComplete();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_group_product);
		mContext = this;
		initTitleBar();
		initView();
		initValue();
	}

	private void initTitleBar() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.add_group_product);
		FontManager.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		LinearLayout ll_right_title = (LinearLayout) findViewById(R.id.ll_right_title);
		ll_right_title.setVisibility(View.VISIBLE);
		TextView tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		tv_right_title.setText(R.string.common_save_info);
		tv_right_title.setOnClickListener(this);
	}

	private void initView() {
		et_group_title = (EditText) findViewById(R.id.et_group_title);
		et_group_des = (EditText) findViewById(R.id.et_group_des);
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pull-from-end is enabled, so a refresh always means the next page; the first page
		// is loaded once, from initValue.
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is advanced before the request; the Handler's failure paths and an empty
				// reply undo it.
				page++;
				runGetStoreProductListTask();
			}
		});
		adapter = new GoodsAdapter();
		ll_pullview.getRefreshableView().setAdapter(adapter);
	}

	private void initValue() {
		// modify_group only selects edit mode. onSave still creates a new group when group_info
		// was absent or could not be parsed.
		isModify = getIntent().getBooleanExtra("modify_group", false);
		String group = getIntent().getStringExtra("group_info");
		if (group != null && group.length() > 0) {
			try {
				jsonGroup = new JSONObject(group);
				et_group_title.setText(jsonGroup.optString("title"));
				et_group_des.setText(jsonGroup.optString("description"));
				JSONArray products = jsonGroup.optJSONArray("product");
				if (products != null) {
					for (int i = 0; i < products.length(); i++) {
						// Pre-ticks the group's products in their stored order, so saving without
						// changes sends the same id list. A product without "id" throws and ends
						// the loop; the ids and text filled in so far stay in place.
						checkedIds.add(products.getJSONObject(i).getString("id"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The progress dialog appears only for this first load; pull-ups rely on the list's own
		// refresh indicator.
		ProgressDialogOperate.showProgressDialog(mContext, handler);
		runGetStoreProductListTask();
	}

	private void runGetStoreProductListTask() {
		// The null check keeps one list request at a time; a trigger while one runs is ignored.
		if (getStoreProductListTask == null) {
			// sort, page, keyword, categoryId, sequence
			String[] params = { "6", String.valueOf(page), null, null, "0" };
			getStoreProductListTask = new GetStoreProductListAsyncTask(handler, AddGroupProductActivity.this);
			getStoreProductListTask.execute(params);
		}
	}

	private void onGetProductList(JSONObject json, boolean nextPage) throws JSONException {
		// The refresh indicator is stopped before parsing, so it stops even if the field reads
		// below throw.
		ll_pullview.onRefreshComplete();
		String data = json.getString("Data");
		// A reply counts as data only with ResultCode "1000" and a non-empty array in "Data". An
		// empty string or literal "null" is rejected before getJSONArray is tried.
		if (json.getString("ResultCode").equals("1000") && data.length() > 0
				&& !data.equalsIgnoreCase("null") && json.getJSONArray("Data").length() > 0) {
			JSONArray ja = json.getJSONArray("Data");
			if (!nextPage) {
				// A first-page reply replaces the list; a next-page reply appends to it.
				productJsonArray = new JSONArray();
			}
			for (int i = 0; i < ja.length(); i++) {
				productJsonArray.put(ja.getJSONObject(i));
			}
			adapter.notifyDataSetChanged();
		} else if (nextPage) {
			// A failed or empty next page undoes the earlier page++. For example, if page 4
			// returns nothing, page goes back to 3 and the next pull-up asks for 4 again.
			page--;
			Toast.makeText(mContext, getString(R.string.addgoods_nomore_goods), Toast.LENGTH_SHORT).show();
		} else {
			// A failed or empty first page shows the server's own Message.
			Toast.makeText(mContext, json.getString("Message"), Toast.LENGTH_SHORT).show();
		}
	}

	private void onSave() {
		String title = et_group_title.getText().toString().trim();
		// Checks run in the order title, minimum count, pending save, one toast per tap; the
		// description may be empty.
		if (title.length() == 0) {
			Toast.makeText(mContext, getString(R.string.add_group_input_name), Toast.LENGTH_SHORT).show();
			return;
		}
		if (checkedIds.size() < MIN_NUM) {
			Toast.makeText(mContext, getString(R.string.add_group_insufficient_num), Toast.LENGTH_SHORT).show();
			return;
		}
		// Blocks a second save while one is outstanding; the matching success or failure code
		// clears the field.
		if (addStoreProductGroupTask != null || editStoreProductGroupTask != null) {
			Toast.makeText(mContext, getString(R.string.common_network_exist), Toast.LENGTH_SHORT).show();
			return;
		}
		// Ids are joined in selection order, e.g. ticking 12 then 7 sends "12,7".
		String ids = TextUtils.join(",", checkedIds);
		String des = et_group_des.getText().toString().trim();
		ProgressDialogOperate.showProgressDialog(mContext, handler);
		// Edit is used only when the flag is set and the group JSON parsed; otherwise a new group
		// is created.
		if (isModify && jsonGroup != null) {
			// 0:分组Id 1:标题 2:商品 3:描述
			String[] p = { jsonGroup.optString("id"), title, ids, des };
			editStoreProductGroupTask = new EditStoreProductGroupTask(mContext, handler);
			editStoreProductGroupTask.execute(p);
		} else {
			String[] p = { title, ids, des };
			addStoreProductGroupTask = new AddStoreProductGroupTask(mContext, handler);
			addStoreProductGroupTask.execute(p);
		}
	}

	/** 保存成功返回新的分组信息 */
	private void onSaveGroup(JSONObject json, int successText) throws JSONException {
		// The reply's boolean "result" decides success. On false, the server Message is shown and
		// the screen stays open for another try.
		if (!json.getBoolean("result")) {
			Toast.makeText(mContext, json.getString("Message"), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, getString(successText), Toast.LENGTH_SHORT).show();
			// Only the first element of "productGroup" is returned, as a string under
			// "group_info", the same extra this screen reads on entry.
			JSONObject group = json.getJSONArray("productGroup").getJSONObject(0);
			Intent intent = new Intent();
			intent.putExtra("group_info", group.toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_right_title:
			onSave();
			break;
		case R.id.cb_select: {
			CheckBox cb = (CheckBox) v;
			String id = v.getTag().toString();
			// isChecked is already the new state when the click arrives. Ticking a sixth product
			// unticks the box again and leaves checkedIds at five, and contains guards against
			// duplicates. Unticking removes the id wherever it sits in the order.
			if (cb.isChecked()) {
				if (checkedIds.size() >= MAX_NUM) {
					cb.setChecked(false);
					Toast.makeText(mContext, getString(R.string.add_group_over_size), Toast.LENGTH_SHORT).show();
				} else if (!checkedIds.contains(id)) {
					checkedIds.add(id);
				}
			} else {
				checkedIds.remove(id);
			}
			break;
		}
		default:
			break;
		}
	}

	private class GoodsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return productJsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return productJsonArray.opt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodsItemView itemView;
			// A row is reused only when its tag is a GoodsItemView; otherwise a new row is
			// inflated and its holder stored in the tag.
			if (convertView != null && convertView.getTag() instanceof GoodsItemView) {
				itemView = (GoodsItemView) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_group_product, null);
				itemView = new GoodsItemView();
				itemView.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
				itemView.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				itemView.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
				itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				FontManager.setFont(itemView.tv_goods_name, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_price, mContext, "fonts/zhunyuan.ttf");
				convertView.setTag(itemView);
			}
			JSONObject json = productJsonArray.optJSONObject(position);
			if (json != null) {
				String id = json.optString("id");
				itemView.tv_goods_name.setText(json.optString("productName"));
				itemView.tv_price.setText(getString(R.string.common_money_unit) + json.optString("productPrice"));
				WeiApplication.getInstance().showImagge(mContext, json.optString("productImage_688_320"), itemView.iv_image);
				// The checkbox carries the product id in its tag so onClick knows which product
				// was tapped.
				itemView.cb_select.setTag(id);
				itemView.cb_select.setOnClickListener(AddGroupProductActivity.this);
				// The tick is set from checkedIds on every bind, because a recycled row keeps the
				// previous product's checkbox state.
				itemView.cb_select.setChecked(checkedIds.contains(id));
			}
			return convertView;
		}
	}

	private class GoodsItemView {
		CheckBox cb_select;
		ImageView iv_image;
		TextView tv_goods_name;
		TextView tv_price;
	}

	/**
	 * Nulls every task field after cancelling, so the busy checks in onSave and
	 * runGetStoreProductListTask pass afterwards.
	 */
	private void stopAllTask() {
		if (getStoreProductListTask != null) {
			getStoreProductListTask.cancel(true);
			getStoreProductListTask = null;
		}
		if (addStoreProductGroupTask != null) {
			addStoreProductGroupTask.cancel(true);
			addStoreProductGroupTask = null;
		}
		if (editStoreProductGroupTask != null) {
			editStoreProductGroupTask.cancel(true);
			editStoreProductGroupTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopAllTask();
		VpAux.destroyView(this);
		super.onDestroy();
	}
}
