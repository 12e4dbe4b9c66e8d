/*
 * Shows the product catalogue page by page and lets the user tick products to add to their store.
 * Pages come from GetProuctByListTask and are appended to allJsonArray, which the adapter renders.
 * Rows whose "flage" is "1" are drawn ticked and locked. Ticks collect in checkedIds; the title
 * button ticks every loaded row not yet in the store, and the confirm button sends all ticked ids
 * in one AddProductsTask. On success the added rows are flagged locally and the set is cleared, so
 * the list shows the new state without reloading.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.AddProductsTask;
import com.jalravex.hebeiyidong.task.GetProuctByListTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.VpAux;
import com.jalravex.hebeiyidong.util.WeiApplication;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进货：从商品库勾选商品加入我的小店（extras: addgoods=2, storeId）
 */
public class AddNewGoodsActivity extends FragmentActivity implements View.OnClickListener {
	/** flage 为1表示已在小店中 */
	private static final String TAG_RECOMMEND_EXIST = "1";

	private Context mContext = null;
	private PullToRefreshListView ll_pullview = null;
	private GoodsAdapter adapter = null;
	/**
	 * All catalogue rows loaded so far, in page order; nothing in this class removes rows.
	 */
	private JSONArray allJsonArray = new JSONArray();
	/** 勾选的商品id */
	private Set<String> checkedIds = new HashSet<String>();
	/**
	 * Page of the latest list request; starts at 1, and each pull-up increments it.
	 */
	private int page = 1;
	private TextView tv_right_title = null;

	private GetProuctByListTask getProuctByListTask = null;
	private AddProductsTask addProductsTask = null;

	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				// A non-null obj is parsed as JSON up front, so the branches below can use
				// jsonObject; a reply that is not JSON goes straight to the catch block.
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					// A timeout while a list request is pending undoes the pull-up's page++; page
					// 1 is never decremented.
					if (getProuctByListTask != null && page > 1) {
						page--;
					}
					stopAllTask();
					ll_pullview.onRefreshComplete();
					break;
				case 155:
					stopAllTask();
					ll_pullview.onRefreshComplete();
					break;
				case 139:
					getProuctByListTask = null;
					onGetProductList(jsonObject);
					break;
				case 124: // 进货成功
					addProductsTask = null;
					// Success and failure of adding both show the server's Message text; only
					// success updates the list.
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					onAddSuccess();
					break;
				case 125:
					addProductsTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				// If the failure came from a list reply (code 139) or a list request is still
				// pending, the page advance is undone, e.g. a failed page 2 returns page to 1.
				if ((msg.what == 139 || getProuctByListTask != null) && page > 1) {
					page--;
				}
				stopAllTask();
				ll_pullview.onRefreshComplete();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_goods);
		mContext = this;
		initTitleBar();
		initView();
		// The progress dialog covers only the first load; later pages show only the
		// pull-to-refresh indicator.
		ProgressDialogOperate.showProgressDialog(mContext, handler);
		runGetProductListTask();
	}

	private void initTitleBar() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.addgoods_activity_add_goods);
		FontManager.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		LinearLayout ll_right_title = (LinearLayout) findViewById(R.id.ll_right_title);
		ll_right_title.setVisibility(View.VISIBLE);
		tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		tv_right_title.setText(R.string.addgoods_activity_selectall);
		tv_right_title.setOnClickListener(this);
	}

	private void initView() {
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pull-from-end is enabled, so each refresh means the next page.
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				runGetProductListTask();
			}
		});
		ListView listView = ll_pullview.getRefreshableView();
		adapter = new GoodsAdapter();
		listView.setAdapter(adapter);
		Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		FontManager.setFont(btn_confirm, mContext, "fonts/zhunyuan.ttf");
	}

	/** 商品库（全部分类、全部品牌）分页 */
	private void runGetProductListTask() {
		// One list request at a time; a trigger while one runs is ignored.
		if (getProuctByListTask == null) {
			// categoryId, brandId, sort, page, sequence
			String[] params = { "0", "0", "1", String.valueOf(page), "1" };
			getProuctByListTask = new GetProuctByListTask(mContext, handler);
			getProuctByListTask.execute(params);
		}
	}

	private void onGetProductList(JSONObject json) throws JSONException {
		ll_pullview.onRefreshComplete();
		String data = json.getString("Data");
		// Data is accepted only with ResultCode "1000" and a non-empty "Data" array; an empty
		// string or "null" is screened out before getJSONArray.
		if (json.getString("ResultCode").equals("1000") && data.length() > 0
				&& !data.equalsIgnoreCase("null") && json.getJSONArray("Data").length() > 0) {
			// Pages are always appended; the first request finds allJsonArray empty, so no replace
			// branch is needed.
			JSONArray ja = json.getJSONArray("Data");
			for (int i = 0; i < ja.length(); i++) {
				allJsonArray.put(ja.getJSONObject(i));
			}
			adapter.notifyDataSetChanged();
		} else if (page > 1) {
			page--;
			Toast.makeText(mContext, getString(R.string.addgoods_nomore_goods), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, getString(R.string.addgoods_no_goods), Toast.LENGTH_SHORT).show();
		}
	}

	/** 加入小店成功：标记为已添加，小店和推荐页下次刷新 */
	private void onAddSuccess() throws JSONException {
		// Each loaded row whose id was sent gets flage "1", so on the next bind it shows ticked
		// and disabled, and onSelectAll skips it.
		for (int i = 0; i < allJsonArray.length(); i++) {
			JSONObject json = allJsonArray.getJSONObject(i);
			if (checkedIds.contains(json.getString("id"))) {
				json.put("flage", TAG_RECOMMEND_EXIST);
			}
		}
		// Cleared only after the flag loop, which needs the ids.
		checkedIds.clear();
		adapter.notifyDataSetChanged();
		MyShopFragment.setRefreshGoods();
		RecommendFragment.setRefreshRecommendGoods();
	}

	private void onAddGoods() {
		// An empty selection is rejected before the busy check, so it never reaches the server.
		if (checkedIds.isEmpty()) {
			Toast.makeText(mContext, getString(R.string.CkGoods_no_good_added), Toast.LENGTH_SHORT).show();
			return;
		}
		if (addProductsTask != null) {
			Toast.makeText(mContext, getString(R.string.common_network_exist), Toast.LENGTH_SHORT).show();
			return;
		}
		// A HashSet has no order, so the ids are comma-joined in whatever order it yields;
		// duplicates cannot occur.
		String ids = TextUtils.join(",", checkedIds);
		ProgressDialogOperate.showProgressDialog(mContext, handler);
		addProductsTask = new AddProductsTask(mContext, handler);
		addProductsTask.execute(new String[] { ids });
	}

	/** 全选：勾选所有未添加的商品 */
	private void onSelectAll() {
		// Only rows already loaded are ticked; rows from later pages need another tap once they
		// load. Running it again adds nothing new, since the set ignores duplicates, and it never
		// unticks.
		for (int i = 0; i < allJsonArray.length(); i++) {
			JSONObject json = allJsonArray.optJSONObject(i);
			if (json != null && !TAG_RECOMMEND_EXIST.equals(json.optString("flage"))) {
				checkedIds.add(json.optString("id"));
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_right_title:
			onSelectAll();
			break;
		case R.id.btn_confirm:
			onAddGoods();
			break;
		case R.id.cb_select: {
			String id = v.getTag().toString();
			// The checkbox has already toggled when onClick runs, so isChecked is the new state;
			// disabled store rows cannot fire this.
			if (((CheckBox) v).isChecked()) {
				checkedIds.add(id);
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
			return allJsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return allJsonArray.opt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodsItemView itemView;
			// A row is reused only when its tag holds a GoodsItemView; otherwise a fresh row is
			// inflated and tagged.
			if (convertView != null && convertView.getTag() instanceof GoodsItemView) {
				itemView = (GoodsItemView) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_new_goods, null);
				itemView = new GoodsItemView();
				itemView.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
				itemView.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				itemView.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
				itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				itemView.tv_sales_num = (TextView) convertView.findViewById(R.id.tv_sales_num);
				FontManager.setFont(itemView.tv_goods_name, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_price, mContext, "fonts/zhunyuan.ttf");
				FontManager.setFont(itemView.tv_sales_num, mContext, "fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			}
			JSONObject json = allJsonArray.optJSONObject(position);
			if (json != null) {
				String id = json.optString("id");
				itemView.tv_goods_name.setText(json.optString("productName"));
				itemView.tv_price.setText(getString(R.string.common_money_unit) + json.optString("productPrice"));
				itemView.tv_sales_num.setText(getString(R.string.GoodsDetailActivity_stock) + json.optString("stock")
						+ getString(R.string.addgoods_stock_unit));
				WeiApplication.getInstance().showImagge(mContext, json.optString("productImage_300_300"), itemView.iv_image);
				// The tag carries the product id for onClick.
				itemView.cb_select.setTag(id);
				itemView.cb_select.setOnClickListener(AddNewGoodsActivity.this);
				// 已在小店中的商品不能再选
				if (TAG_RECOMMEND_EXIST.equals(json.optString("flage"))) {
					itemView.cb_select.setChecked(true);
					itemView.cb_select.setEnabled(false);
				} else {
					// Enabled is reset explicitly because a recycled row may have been disabled by
					// a store product it showed before; the tick then comes from checkedIds.
					itemView.cb_select.setEnabled(true);
					itemView.cb_select.setChecked(checkedIds.contains(id));
				}
			}
			return convertView;
		}
	}

	private class GoodsItemView {
		CheckBox cb_select;
		ImageView iv_image;
		TextView tv_goods_name;
		TextView tv_price;
		TextView tv_sales_num;
	}

	/**
	 * Nulls both task fields after cancelling, so the busy checks in runGetProductListTask and
	 * onAddGoods pass again.
	 */
	private void stopAllTask() {
		if (getProuctByListTask != null) {
			getProuctByListTask.cancel(true);
			getProuctByListTask = null;
		}
		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopAllTask();
		VpAux.destroyView(this);
		super.onDestroy();
	}
}
