/*
 * Searches products by keyword in one of two modes, chosen by the tag_search_all extra, and lists
 * the results. Store mode asks the store product task for one keyword page at a time and loads
 * further pages on pull-up. All-products mode fetches the catalog page by page, keeps products
 * whose name contains every keyword word, and requests the next page until one fails the result
 * check. Both tasks report through the handler, which clears the matching task field so another
 * request can start, and the shared resultJsonArray feeds ResultAdapter.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.GetProuctByListTask;
import com.jalravex.hebeiyidong.task.GetStoreProductListAsyncTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.VpAux;
import com.jalravex.hebeiyidong.util.WeiApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索商品：tag_search_all 为true时搜索全部商品（商品库），否则搜索我的小店商品
 */
public class SearchActivity extends FragmentActivity implements View.OnClickListener {
	private Context mContext = null;
	/**
	 * Read once in onCreate from tag_search_all; it picks the task, the pull mode, the hint and
	 * which JSON keys the rows read.
	 */
	private boolean isSearchAll = false;
	private EditText et_search_text = null;
	private PullToRefreshListView ll_pullview = null;
	private ResultAdapter adapter = null;
	/** 搜索结果 */
	private JSONArray resultJsonArray = new JSONArray();
	/** 搜索的关键字，按空格分开 */
	private String keyword = "";
	/**
	 * One-based page to request next; store mode rolls it back when a later page is empty, and
	 * all-products mode advances it after every page that passes the result check.
	 */
	private int page = 1;

	/**
	 * Non-null while a request is in flight; the run methods start a task only when their field is
	 * null, so repeated triggers don't start duplicates.
	 */
	private GetStoreProductListAsyncTask getStoreProductListTask = null;
	private GetProuctByListTask getProuctByListTask = null;

	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Every message first dismisses the progress dialog, so in all-products mode it closes
			// after the first page even though more pages follow.
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				// A message without obj leaves jsonObject null; the result handlers then throw,
				// and the catch below treats that like a timeout.
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					ll_pullview.onRefreshComplete();
					break;
				case 155:
					stopAllTask();
					ll_pullview.onRefreshComplete();
					break;
				// 小店商品：第一页
				case 78:
					// Clearing the field before handling lets the store task run again for the
					// next page.
					getStoreProductListTask = null;
					onGetStoreProductList(jsonObject, false);
					break;
				// 小店商品：下一页
				case 80:
					getStoreProductListTask = null;
					onGetStoreProductList(jsonObject, true);
					break;
				// 全部商品的一页
				case 139:
					getProuctByListTask = null;
					onGetProductByList(jsonObject);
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
		setContentView(R.layout.activity_search);
		mContext = this;
		isSearchAll = getIntent().getBooleanExtra("tag_search_all", false);
		initView();
	}

	private void initView() {
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		et_search_text = (EditText) findViewById(R.id.et_search_text);
		if (isSearchAll) {
			et_search_text.setHint(R.string.layout_activitysearch_key);
		} else {
			et_search_text.setHint(R.string.layout_activitysearch_myshop);
		}
		et_search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearch();
					return true;
				}
				return false;
			}
		});
		ImageView img_search_clear = (ImageView) findViewById(R.id.img_search_clear);
		img_search_clear.setOnClickListener(this);
		TextView tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		tv_right_title.setOnClickListener(this);
		FontManager.setFont(tv_right_title, mContext, "fonts/zhunyuan.ttf");

		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 小店商品上拉加载下一页；全部商品在搜索时已经读完
		ll_pullview.setMode(isSearchAll ? PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_END);
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling before any search has no keyword to page through, so the refresh just
				// ends.
				if (keyword.length() > 0) {
					page++;
					runGetStoreProductListTask();
				} else {
					ll_pullview.onRefreshComplete();
				}
			}
		});
		ListView listView = ll_pullview.getRefreshableView();
		adapter = new ResultAdapter();
		listView.setAdapter(adapter);
	}

	/** 开始搜索 */
	private void onSearch() {
		// Only surrounding spaces are trimmed; inner spaces stay and later split the keyword into
		// words for the all-products filter.
		String word = et_search_text.getText().toString().trim();
		if (word.length() == 0) {
			Toast.makeText(mContext, getString(R.string.layout_activitysearch_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		// Old tasks are cancelled and cleared first so the null check in the run methods lets the
		// new search start, and the list is emptied before results arrive.
		stopAllTask();
		keyword = word;
		page = 1;
		resultJsonArray = new JSONArray();
		adapter.notifyDataSetChanged();
		ProgressDialogOperate.showProgressDialog(mContext, handler);
		if (isSearchAll) {
			runGetProductByListTask();
		} else {
			runGetStoreProductListTask();
		}
	}

	/** 在我的小店中按关键字搜索 */
	private void runGetStoreProductListTask() {
		if (getStoreProductListTask == null) {
			// sort, page, keyword, categoryId, sequence
			String[] params = { "1", String.valueOf(page), keyword, null, "0" };
			getStoreProductListTask = new GetStoreProductListAsyncTask(handler, SearchActivity.this);
			getStoreProductListTask.execute(params);
		}
	}

	/** 读取全部商品（分类0、品牌0）的一页，名称含关键字的留下 */
	private void runGetProductByListTask() {
		if (getProuctByListTask == null) {
			// categoryId, brandId, sort, page, sequence
			String[] params = { "0", "0", "1", String.valueOf(page), "1" };
			getProuctByListTask = new GetProuctByListTask(mContext, handler);
			getProuctByListTask.execute(params);
		}
	}

	private void onGetStoreProductList(JSONObject json, boolean nextPage) throws JSONException {
		// The pull indicator is ended before the result is checked, so both filled and empty pages
		// stop the spinner.
		ll_pullview.onRefreshComplete();
		String data = json.getString("Data");
		// Data must be a non-empty array and ResultCode must be 1000; a Data of the text null or
		// an empty array falls to the else branches.
		if (json.getString("ResultCode").equals("1000") && data.length() > 0
				&& !data.equalsIgnoreCase("null") && json.getJSONArray("Data").length() > 0) {
			JSONArray ja = json.getJSONArray("Data");
			if (!nextPage) {
				resultJsonArray = new JSONArray();
			}
			for (int i = 0; i < ja.length(); i++) {
				resultJsonArray.put(ja.getJSONObject(i));
			}
			adapter.notifyDataSetChanged();
		} else if (nextPage) {
			// An empty later page undoes the increment from onRefresh; at page 3 it returns to 2,
			// so the next pull asks for 3 again.
			page--;
			Toast.makeText(mContext, getString(R.string.addgoods_nomore_goods), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, getString(R.string.layout_activitysearch_none), Toast.LENGTH_SHORT).show();
		}
	}

	private void onGetProductByList(JSONObject json) throws JSONException {
		String data = json.getString("Data");
		if (json.getString("ResultCode").equals("1000") && data.length() > 0
				&& !data.equalsIgnoreCase("null") && json.getJSONArray("Data").length() > 0) {
			JSONArray ja = json.getJSONArray("Data");
			// The keyword is split on runs of whitespace and each word must appear in productName;
			// red tea matches red jasmine tea but not green tea.
			String[] words = keyword.split("\\s+");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject item = ja.getJSONObject(i);
				String name = item.optString("productName");
				boolean match = true;
				for (String w : words) {
					if (!name.contains(w)) {
						match = false;
						break;
					}
				}
				if (match) {
					// Matches are appended across pages and never reset here; onSearch already
					// emptied the array.
					resultJsonArray.put(item);
				}
			}
			adapter.notifyDataSetChanged();
			// 继续读下一页，直到没有商品
			page++;
			runGetProductByListTask();
		} else {
			ProgressDialogOperate.dismissProgressDialog();
			// The none toast appears only when no page produced a match, checked once a page fails
			// the result check.
			if (resultJsonArray.length() == 0) {
				Toast.makeText(mContext, getString(R.string.layout_activitysearch_none), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.img_search_clear:
			et_search_text.setText("");
			break;
		case R.id.tv_right_title:
			onSearch();
			break;
		case R.id.ll_goods_main:
			try {
				// The row tag holds its list position, set in getView, so the tag indexes
				// resultJsonArray directly.
				JSONObject json = resultJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString()));
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				intent.putExtra("id", json.getString("id"));
				// 全部商品为VirtualType，小店商品为virtual_type
				int virtualType = json.optInt(isSearchAll ? "VirtualType" : "virtual_type");
				// Only a virtual type of exactly 11 marks the product virtual; a missing key gives
				// 0 and false.
				intent.putExtra("isVirtual", 11 == virtualType);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private class ResultAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return resultJsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return resultJsonArray.opt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ResultItemView itemView;
			// A recycled view is reused only if its tag is a ResultItemView; otherwise a fresh row
			// is inflated and its views are cached in the tag.
			if (convertView != null && convertView.getTag() instanceof ResultItemView) {
				itemView = (ResultItemView) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_goods, null);
				itemView = new ResultItemView();
				itemView.ll_goods_main = (LinearLayout) convertView.findViewById(R.id.ll_goods_main);
				itemView.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				itemView.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
				itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				FontManager.setFont(itemView.tv_goods_name, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_price, mContext, "fonts/zhunyuan.ttf");
				convertView.setTag(itemView);
			}
			JSONObject json = resultJsonArray.optJSONObject(position);
			if (json != null) {
				// Tag and listener are set on every bind because a recycled row may have shown
				// another position.
				itemView.ll_goods_main.setTag(position);
				itemView.ll_goods_main.setOnClickListener(SearchActivity.this);
				itemView.tv_goods_name.setText(json.optString("productName"));
				itemView.tv_price.setText(getString(R.string.common_money_unit) + json.optString("productPrice"));
				// Each mode's data uses a different image size key.
				String image = json.optString(isSearchAll ? "productImage_300_300" : "productImage_688_320");
				WeiApplication.getInstance().showImagge(mContext, image, itemView.iv_image);
			}
			return convertView;
		}
	}

	private class ResultItemView {
		LinearLayout ll_goods_main;
		ImageView iv_image;
		TextView tv_goods_name;
		TextView tv_price;
	}

	/** 停止所有任务 */
	private void stopAllTask() {
		// Each task is cancelled and its field nulled, so a later run method sees no task and
		// starts a new one.
		if (getStoreProductListTask != null) {
			getStoreProductListTask.cancel(true);
			getStoreProductListTask = null;
		}
		if (getProuctByListTask != null) {
			getProuctByListTask.cancel(true);
			getProuctByListTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopAllTask();
		VpAux.destroyView(this);
		super.onDestroy();
	}
}
