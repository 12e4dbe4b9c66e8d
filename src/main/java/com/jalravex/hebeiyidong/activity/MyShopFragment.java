/*
 * Shows a store owner's shop as a pull-to-refresh list. The first row is a header built from store
 * JSON saved in preferences under "myshop". Each product in productJsonArray follows as its own
 * row, or a single placeholder row appears when that array is empty. Background tasks post results
 * to handler, which switches on msg.what to replace the product array, append a further page, drop
 * a deleted product, open sharing, or re-sort; typeHandler does the same for picks in the second-
 * and third-level category popups. Sorting state lives in sort, page, sequence and the per-key
 * click flags. getProductListTask starts a list task only when getStoreProductListTask is null,
 * while the pull-to-refresh listeners start one directly. The category popups are placed on screen
 * only while the first-level filter popup pwGoodCtgLeftMenu is showing, because their x offset is
 * computed from its width.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.demo.Laiwang;
import com.jalravex.hebeiyidong.demo.ShareContentCustomizeDemo;
import com.jalravex.hebeiyidong.onekeyshare.MySharePlatformView;
import com.jalravex.hebeiyidong.onekeyshare.OnekeyShare;
import com.jalravex.hebeiyidong.task.AddPraiseTask;
import com.jalravex.hebeiyidong.task.DeleteProductAsyncTask;
import com.jalravex.hebeiyidong.task.GetSpecialContentByProductIdTask;
import com.jalravex.hebeiyidong.task.GetStoreProductListAsyncTask;
import com.jalravex.hebeiyidong.task.GetStoreTask;
import com.jalravex.hebeiyidong.task.GetTodayRecommedCategoryTask;
import com.jalravex.hebeiyidong.task.SendDeviceInfoTask;
import com.jalravex.hebeiyidong.task.UILApplication;
import com.jalravex.hebeiyidong.util.Category;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.GoodsFilterDropMenu;
import com.jalravex.hebeiyidong.util.GoodsThirdFilterDropMenu;
import com.jalravex.hebeiyidong.util.GoodsTypeFilterDropMenu;
import com.jalravex.hebeiyidong.util.Log;
import com.jalravex.hebeiyidong.util.MyDeviceInfo;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.SubCategory;
import com.zte.testcentretools.mobileinfo.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShopFragment extends Fragment {
	protected static final String TAG = "lihe";
	/**
	 * Host activity captured in onCreateView and used as the context for inflating rows, starting
	 * tasks, toasts and popups, so it is null until the view has been created.
	 */
	private FragmentActivity mConextActivity;
	/**
	 * Label of the last chosen entry in the filter popup, handed to GoodsFilterDropMenu to mark
	 * the current choice; being static it is shared by every instance and outlives a recreated
	 * fragment.
	 */
	private static String lastSelectLeftMenu = null;
	ImageView img_top;
	private PullToRefreshListView ll_pullview;

	/**
	 * Set through setRefreshGoods; while true, onResume (with TAG_VISIBLE) or initValue reloads
	 * the list by add time, and getProductListTask forces sequence to 0 for that request.
	 */
	public static boolean isNeedRefreshMyGoods = false;
	/**
	 * While true, onResume fetches store info and getProductListTask also starts getStoreTask; the
	 * store-info success case then clears it instead of requesting the product list a second time.
	 */
	public static boolean isNeedRefreshMyShop = false;
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Filled from myShopJson each time the header row is bound and read later by onShareShop;
	 * storeId is also sent as an extra when opening AddNewGoodsActivity.
	 */
	private String storeLogo, storeName, storeUrl;
	public int storeId;
	private AddPraiseTask addPraiseTask;
	private LinearLayout typeGoodMenuLinearLayout;
	JSONObject myShopJsonObject;
	/**
	 * Per-key sort direction, 1 after a key is toggled on and 0 after it is toggled off; the
	 * chosen key's value is copied into sequence, which getProductListTask sends as its fifth
	 * parameter.
	 */
	private int priceCurrSequence = 1;
	private int rebateCurrSequence = 1;
	private int salenumCurrSequence = 1;
	private int sequence = 1;
	private int timeCurrSequence = 1;
	/**
	 * Current toggle of each sort key; it flips on each consecutive tap of the same key.
	 */
	private boolean clickPriceState = false;
	private boolean clickRebateState = false;
	private boolean clickTimeState = false;
	private boolean clickSaleNumState = false;
	/**
	 * True once a different sort key has been chosen since this key was last used; the key's
	 * method then restores its state from the matching LastState field before toggling.
	 */
	private boolean clickPriceSwift = false;
	private boolean clickRebateSwift = false;
	private boolean clickSaleNumSwift = false;
	private boolean clickTimeSwift = false;
	/**
	 * State of each key before its last toggle, so returning to a key after using another repeats
	 * that key's last direction instead of flipping it.
	 */
	private boolean clickPriceLastState = false;
	private boolean clickRebateLastState = false;
	private boolean clickTimeLastState = false;
	private boolean clickSaleNumLastState = false;

	/**
	 * Inner ListView of ll_pullview, assigned in initView and used for scrolling to the top and
	 * for cleanup in onDestroy and destroyValue.
	 */
	ListView actualListView = null;

	private MyListAdapter adapter = null;

	private GetStoreTask getStoreTask = null;
	private GetStoreProductListAsyncTask getStoreProductListTask = null;
	private DeleteProductAsyncTask deleteProductAsyncTask = null;
	private SendDeviceInfoTask sendDeviceInfoTask = null;
	private GetSpecialContentByProductIdTask getSpecialContentByProductIdTask = null;
	/**
	 * Sort code sent as the first list parameter: getMyshopList sets 1, sales 2, add time 6, price
	 * 7, rebates 8, and a third-level category pick sets 9, which also makes pull refreshes send
	 * lastMyShopThirdMenu's id.
	 */
	private int sort = 6;
	/**
	 * One-based page number; pull-up increments it before requesting, and the append case in
	 * handler steps it back when a page brings nothing or fails.
	 */
	private int page = 1;
	/**
	 * Stays null here and is passed as the third list parameter on every request.
	 */
	private String keyword = null;
	/**
	 * Index into productJsonArray of the row whose button was tapped last; runGetSummaryTask,
	 * onShareGoods, onDelete, onDeleteProduct and onPreview all read it.
	 */
	private int pop_index = 0;
	// 根据下拉菜单设置该字段
	private Category lastMyShopTypeMenu = null;
	/**
	 * Last chosen third-level category; pull refreshes reuse its subCategoryId while sort is 9,
	 * and every sort-key method clears it.
	 */
	private SubCategory lastMyShopThirdMenu = null;
	public PopupWindow typeGoodMenu = null;// 二级类别
	public PopupWindow thirdGoodMenu = null;// 三级类别

	/**
	 * Store info parsed from the "myshop" preference by getSavedStoreInfo; a parse failure keeps
	 * the previous object, which starts empty.
	 */
	private JSONObject myShopJson = new JSONObject();
	/**
	 * Products shown below the header, where list position p shows element p-1; replaced by a
	 * first-page result, appended to by pull-up pages and rebuilt without the deleted item after a
	 * delete.
	 */
	private JSONArray productJsonArray = new JSONArray();
	// 空美店
	private ShopGoodNullView mShopGoodNullView = null;
	/**
	 * Header holder, reassigned whenever the header row is inflated; popup placement reads
	 * ll_header_filter's screen position from it, so the header must have been bound first.
	 */
	MyShopView myShopView;
	ShopHeader shopHeader;

	public PopupWindow pwGoodCtgLeftMenu = null;// 一级类别

	/**
	 * msg.what posted for a further page; its Data is appended to productJsonArray rather than
	 * replacing it.
	 */
	private static final int REFRASH_STOREPRODUCTLIST_SUCCESS = 80;

	/**
	 * msg.what codes that select a sort key in handler: 88 default, 89 sales, 90 rebates, 93 add
	 * time and 94 price.
	 */
	private static final int SET_MYSHOP_DEFAULT_SEQUENCE1 = 88;
	private static final int SET_MYSHOP_DEFAULT_SEQUENCE2 = 89;
	private static final int SET_MYSHOP_DEFAULT_SEQUENCE3 = 90;
	private static final int SET_MYSHOP_DEFAULT_SEQUENCE4 = 93;
	private static final int SET_MYSHOP_DEFAULT_SEQUENCE5 = 94;

	/**
	 * Results of the device-info task; both clear sendDeviceInfoTask, and success also records
	 * getdeviceinfo in preferences.
	 */
	private static final int SEND_DEVICEINFO_SUCCESS = 95;
	private static final int SEND_DEVICEINFO_FAIL = 96;

	/**
	 * Praise results; both clear addPraiseTask and toast the server's Message.
	 */
	private static final int ADDPRAISE_SUCCESS = 213;

	private static final int ADDPRAISE_FAIL = 214;
	/**
	 * Result of the special-content fetch that precedes sharing a product.
	 */
	private static final int REFRASH_GET_SUMMARY = 229;

	/**
	 * Category tree parsed from the today_recomend_type preference; kept as it was when that JSON
	 * fails to parse, and null if parseCategory meets a malformed item.
	 */
	private ArrayList<Category> category = null;

	/**
	 * Last scroll state reported by scrollListener.
	 */
	int viewStatus = 0;
	/**
	 * Gates the refreshes in onResume and initValue; it starts true and this class never changes
	 * it.
	 */
	public boolean TAG_VISIBLE = true;

	/**
	 * Arguments for showCategory; only TYPE_MYSHOP_CATEGORY builds a menu there.
	 */
	private final int TYPE_MYSHOP_CATEGORY = 1;
	private final int TYPE_PREFERENCE_CATEGORY = 2;
	private GetTodayRecommedCategoryTask getCategoryTask = null;

	/**
	 * Row kinds stored in ItemTag.type so isTypeCorrect can tell a recycled header (0) from a
	 * recycled product row (1).
	 */
	private class ItemType {
		public static final int TYPE_MyShop = 0;
		public static final int TYPE_Pro = 1;
	}

	/**
	 * Tag attached to each inflated header or product row; product rows also keep their view
	 * holder here so a recycled row skips findViewById.
	 */
	private class ItemTag {
		int type;
		GoodItemView itemView;
	}

	/**
	 * View holder for one product row, filled once when the row is inflated.
	 */
	private class GoodItemView {
		TextView tv_goods_name, tv_price, tv_rebates, tvFavour;
		ImageView iv_image, iv_praise;
		LinearLayout ll_sort_good_share, ll_goods_main_sale, ll_delete;
	}

	/**
	 * 商品为空时的视图
	 */
	private class ShopGoodNullView {
		TextView tv_add_info;
		LinearLayout ll_null, ll_null_add;
	}

	private class ShopHeader {

		TextView nameTextView, ll_addgoods, ll_togethersale, ll_share,
				ll_shop_delall;
		ImageView logo;
		RadioGroup mSortGroup;
		RadioButton mRadioPrice, mRadioRebate, mRadioSale, mRadioLatest;
	}

	/**
	 * Reloads the first page sorted by add time and clears the pending goods refresh. Because
	 * getAddtimeList toggles the add-time direction, consecutive calls alternate sequence between
	 * 1 and 0 unless another key was chosen in between.
	 */
	public void clearCache() {

		getAddtimeList();
		isNeedRefreshMyGoods = false;

	}

	/**
	 * MyShop视图
	 */
	private class MyShopView {
		ImageView img_shop_bg, img_header_filter, img_header_add,
				img_header_shareshop, img_header_message, img_logo_bg;
		LinearLayout ll_header_filter, ll_header_add,
				ll_header_shareshop, ll_header_message, ll_ownerinfo;
		TextView nameTextView, tv_myshop_title, tv_header_filter,
				tv_header_add, tv_header_shareshop, tv_header_message;
		ImageView logo;
	}

	/**
	 * Adapter that always reports zero rows.
	 */
	private class EmptyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

	}

	/**
	 * Adapter over productJsonArray with the shop header fixed at position 0; getView picks the
	 * header, a product row or the empty placeholder by position.
	 */
	private class MyListAdapter extends BaseAdapter {
		private int mCount = 0;

		/**
		 * Products plus one header row, or 2 when there are no products so the placeholder has a
		 * row. Example: 3 products give 4 rows, 0 products give 2.
		 */
		@Override
		public int getCount() {
			if (productJsonArray.length() > 0) {
				mCount = productJsonArray.length() + 1;

			} else {
				mCount = 2;
			}
			return mCount;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Position 0 is always the header; with products, position p binds array element p-1, so
		 * position 3 shows element 2; with none, position 1 is the placeholder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (position == 0) {
				convertView = initViewMyShop(convertView);
			} else {
				if (productJsonArray.length() > 0) {
					int id = position - 1;
					convertView = addViewShopGood(convertView, id);
				} else if (position == 1 && productJsonArray.length() == 0) {
					convertView = initShopGoodNullView(convertView);

				}
			}
			return convertView;
		}

		/**
		 * Inflates a fresh placeholder on every call, ignoring convertView, and shows the
		 * add-goods hint while hiding the plain empty layout. The view gets no ItemTag, so
		 * isTypeCorrect rejects it when it is later offered for reuse.
		 */
		private View initShopGoodNullView(View convertView) {
			View view = LayoutInflater.from(mConextActivity).inflate(
					R.layout.view_shop_good_null, null);
			Log.i(TAG, view == null ? "true" : "false");
			mShopGoodNullView = new ShopGoodNullView();
			mShopGoodNullView.ll_null_add = (LinearLayout) view
					.findViewById(R.id.ll_null_add);

			mShopGoodNullView.ll_null = (LinearLayout) view
					.findViewById(R.id.ll_null_good);

			mShopGoodNullView.ll_null_add.setVisibility(View.VISIBLE);
			mShopGoodNullView.ll_null.setVisibility(View.GONE);

			String addinfo = getString(R.string.myshop_add_info);
			mShopGoodNullView.tv_add_info = (TextView) view
					.findViewById(R.id.tv_add_info);
			FontManager.setFont(mShopGoodNullView.tv_add_info,
					mConextActivity,"fonts/zhunyuan.ttf");
			mShopGoodNullView.tv_add_info.setText(addinfo);
			return view;
		}

		private View initViewMyShop(View convertView) {
			// Reuses convertView only when it is tagged as a header; a recycled product row or the
			// untagged placeholder is replaced by a newly inflated header.
			if (convertView == null || !isTypeCorrect(convertView, 0)) {
				myShopView = new MyShopView();
				convertView = LayoutInflater.from(mConextActivity).inflate(
						R.layout.view_myshop_header, null);

				myShopView.nameTextView = (TextView) convertView
						.findViewById(R.id.shopname);
				FontManager.setFont(myShopView.nameTextView, mConextActivity,
						"fonts/zhunyuan.ttf");

				myShopView.logo = (ImageView) convertView
						.findViewById(R.id.logo);
				myShopView.ll_header_add = (LinearLayout) convertView
						.findViewById(R.id.ll_header_add);
				myShopView.ll_ownerinfo = (LinearLayout) convertView
						.findViewById(R.id.ll_ownerinfo);
				myShopView.ll_header_shareshop = (LinearLayout) convertView
						.findViewById(R.id.ll_header_shareshop);
				myShopView.ll_header_filter = (LinearLayout) convertView
						.findViewById(R.id.ll_header_filter);

				myShopView.tv_header_add = (TextView) convertView
						.findViewById(R.id.tv_header_add);
				myShopView.tv_header_shareshop = (TextView) convertView
						.findViewById(R.id.tv_header_shareshop);
				myShopView.tv_header_filter = (TextView) convertView
						.findViewById(R.id.tv_header_filter);

				myShopView.img_shop_bg = (ImageView) convertView
						.findViewById(R.id.img_shop_bg);
				myShopView.img_logo_bg = (ImageView) convertView
						.findViewById(R.id.img_logo_bg);

				myShopView.img_header_add = (ImageView) convertView
						.findViewById(R.id.img_header_add);
				myShopView.img_header_filter = (ImageView) convertView
						.findViewById(R.id.img_header_filter);
				myShopView.img_header_shareshop = (ImageView) convertView
						.findViewById(R.id.img_header_shareshop);

				FontManager.setFont(myShopView.tv_myshop_title,
						mConextActivity,"fonts/zhunyuan.ttf");
				FontManager.setFont(myShopView.tv_header_add,
						mConextActivity,"fonts/zhunyuan.ttf");
				FontManager.setFont(myShopView.tv_header_message,
						mConextActivity,"fonts/zhunyuan.ttf");
				FontManager.setFont(myShopView.tv_header_shareshop,
						mConextActivity,"fonts/zhunyuan.ttf");
				FontManager.setFont(myShopView.tv_header_filter,
						mConextActivity,"fonts/zhunyuan.ttf");

				// 设置类别标识
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_MyShop;
				convertView.setTag(tag);
			}

			// Store fields are read again on every bind; a missing key throws JSONException, which
			// skips the rest of this block, including the click listeners below.
			try {
				storeName = myShopJson.getString("storeName");
				storeLogo = myShopJson.getString("storeLogo");
				Log.i("zzzz", "storeLogo:" + storeLogo);
				storeUrl = myShopJson.getString("storeUrl");
				storeId = myShopJson.getInt("id");

				myShopView.nameTextView.setText(storeName);
				DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(storeLogo,myShopView.logo,
						options);

				// IdentityId 1 shows the add-goods button and makes the owner info area open
				// EditShopActivity; any other value hides the add button.
				int IdentityId = sharedPreferencesHelper
						.getIntegerValue("IdentityId");
				if (1 == IdentityId) {
					myShopView.ll_header_add.setVisibility(View.VISIBLE);
					myShopView.ll_header_add.setOnClickListener(clickListener);

					myShopView.ll_ownerinfo.setOnClickListener(clickListener);

				} else {
					myShopView.ll_header_add.setVisibility(View.GONE);
				}

				myShopView.ll_header_shareshop.setOnClickListener(clickListener);
				myShopView.ll_header_filter.setOnClickListener(clickListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Binds product index position, already offset by one from the list position; the holder
		 * is reused only when the recycled view is tagged as a product row.
		 */
		private View addViewShopGood(View convertView, int position) {
			GoodItemView itemView;
			if (convertView != null && isTypeCorrect(convertView, 1)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = tag.itemView;
			} else {
				itemView = new GoodItemView();

				convertView = LayoutInflater.from(mConextActivity).inflate(
						R.layout.item_myshop_product, null);

				itemView.tv_goods_name = (TextView) convertView
						.findViewById(R.id.tv_sort_good);
				FontManager.setFont(itemView.tv_goods_name,
						mConextActivity,"fonts/xiyuan.ttf");

				itemView.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_sort_good);
				itemView.iv_praise = (ImageView) convertView
						.findViewById(R.id.img_shop_good_favour);
				itemView.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				FontManager.setFont(itemView.tv_price,
						mConextActivity,"fonts/xiyuan.ttf");
				itemView.tvFavour = (TextView) convertView.findViewById(R.id.tv_favour);
				FontManager.setFont(itemView.tvFavour,
						mConextActivity,"fonts/xiyuan.ttf");
				itemView.tv_rebates = (TextView) convertView
						.findViewById(R.id.tv_rebates);
				FontManager.setFont(itemView.tv_rebates,
						mConextActivity,"fonts/xiyuan.ttf");
				itemView.ll_goods_main_sale = (LinearLayout) convertView
						.findViewById(R.id.ll_goods_main_sale);
				itemView.ll_sort_good_share = (LinearLayout) convertView
						.findViewById(R.id.ll_shop_good_share);
				itemView.ll_delete = (LinearLayout) convertView
						.findViewById(R.id.ll_shop_good_delete);

				// 设置类别标识
				ItemTag tag2 = new ItemTag();
				tag2.type = ItemType.TYPE_Pro;
				tag2.itemView = itemView;
				convertView.setTag(tag2);
			}

			try {
				// Each listed key must be present; a missing one raises JSONException, caught
				// below, which leaves the rest of this row as it was.
				JSONObject json = productJsonArray.getJSONObject(position);
				Log.e("productJsonArray", json + "", null);
				String productName = json.getString("productName");
				String inventory = json.getString("stock");
				String rebates = json.getString("rebates");
				String picUrl = json.getString("url");
				String productImag = json.getString("productImage_688_320");
				String productDescript = json.getString("productDescription");
				String id = json.getString("id");
				String productPrice = json.getString("productPrice");String favourCountString = json
						.getString("Superb");
				int favourCount = Integer.valueOf(favourCountString);
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				Log.e("productJsonArray", "productImage==" + productImag, null);
				imageLoader.displayImage(productImag, itemView.iv_image, options);
				// Contents.hideRebate decides for every row whether the rebate text is visible.
				if (Contents.hideRebate) {
					itemView.tv_rebates.setVisibility(View.GONE);
				} else {
					itemView.tv_rebates.setVisibility(View.VISIBLE);
				}
				// Only IdentityId 1 gets a delete button on each product.
				int IdentityId = sharedPreferencesHelper
						.getIntegerValue("IdentityId");
				if (1 == IdentityId) {
					itemView.ll_delete.setVisibility(View.VISIBLE);
				} else {
					itemView.ll_delete.setVisibility(View.GONE);
				}

				itemView.tv_goods_name.setText(productName);
					itemView.tv_price.setText(getString(R.string.common_money_unit)
							+ productPrice);
					itemView.tv_rebates
							.setText(getString(R.string.FragmentRecommend_rebate)
									+ rebates);
				itemView.tvFavour.setText(favourCountString);

				// Row buttons carry the array index as their tag so clickListener can set
				// pop_index, while the praise icon carries the product id, which is handed to
				// AddPraiseTask.
				itemView.ll_sort_good_share.setTag(position);
				itemView.ll_goods_main_sale.setTag(position);
				itemView.ll_delete.setTag(position);
				itemView.iv_praise.setTag(id);

				itemView.ll_delete.setOnClickListener(clickListener);
				itemView.ll_goods_main_sale.setOnClickListener(clickListener);
				itemView.ll_sort_good_share.setOnClickListener(clickListener);
				itemView.iv_praise.setOnClickListener(clickListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Starts a store-info fetch with a progress dialog unless one is already running; handler
	 * clears getStoreTask in case 15 or 1015 so a later call can start again.
	 */
	private void getStoreTask() {
		if (getStoreTask == null) {
			Log.i("lihe", "getStoreTask:");
			ProgressDialogOperate.showProgressDialog(mConextActivity, handler);
			getStoreTask = new GetStoreTask(handler, mConextActivity);
			getStoreTask.execute();
		}
	}

	/**
	 * Sends one device-info string at a time; a success or failure message clears the field so
	 * another send can run.
	 */
	private void sendDeviceInfoTask(String deinfo) {
		if (sendDeviceInfoTask == null) {
			sendDeviceInfoTask = new SendDeviceInfoTask(handler,
					mConextActivity);
			String[] p = { deinfo };
			sendDeviceInfoTask.execute(p);
		}
	}

	/**
	 * Receives every task result on the main thread. msg.obj, when present, is parsed as a JSON
	 * object before the switch, so text that is not a JSON object lands in the outer catch, which
	 * toasts a timeout, stops all tasks and ends the pull refresh.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(android.os.Message msg) {
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				Log.i("lihe", "msg.what=" + msg.what);
				switch (msg.what) {

				// 获取店铺信息成功
				case 15:
					// Reloads myShopJson from preferences and redraws the header; if a shop
					// refresh was pending it only clears the flag, otherwise it requests the first
					// product page with the current sort.
					ProgressDialogOperate.dismissProgressDialog();
					getStoreTask = null;
					getSavedStoreInfo();
					adapter.notifyDataSetChanged();
					if (isNeedRefreshMyShop) {
						isNeedRefreshMyShop = false;
					}else{
						getProductListTask(null);
					}
					ProgressDialogOperate.dismissProgressDialog();
					break;
				// 获取店铺信息失败，之后继续按商品列表结果处理
				case 1015:
					getStoreTask = null;

					isNeedRefreshMyShop = false;
					ProgressDialogOperate.dismissProgressDialog();
				// 获取商品列表
				case 78:
					// First-page result: open filter popups close first, then Data of "null" or
					// empty clears the list and toasts the server Message, and anything else
					// replaces the list through onGetStoreProductListSuccess.
					try {
						getStoreProductListTask = null;
						ProgressDialogOperate.dismissProgressDialog();

						if (pwGoodCtgLeftMenu != null
								&& pwGoodCtgLeftMenu.isShowing()) {
							dismissGoodsFilterDropMenu();
						}
						if (jsonObject.getString("Data").equalsIgnoreCase(
								"null")
								|| jsonObject.getString("Data").length() <= 0) {
							productJsonArray = new JSONArray();
							adapter.notifyDataSetChanged();
							String message = jsonObject.getString("Message");
							Toast.makeText(mConextActivity, message,
									Toast.LENGTH_SHORT).show();
						} else {
							onGetStoreProductListSuccess(jsonObject);
						}
						ll_pullview.onRefreshComplete();

					} catch (JSONException e) {
						Log.i("zzzz", "e:" + e.toString());
						Toast.makeText(
								mConextActivity,
								getString(R.string.common_network_timeout),
								Toast.LENGTH_SHORT).show();
						stopAllTask();
						ll_pullview.onRefreshComplete();
						e.printStackTrace();
					}
					break;

				// 加载更多商品，追加到现有列表
				case REFRASH_STOREPRODUCTLIST_SUCCESS:
					ProgressDialogOperate.dismissProgressDialog();
					getStoreProductListTask = null;
					try {
						if (!jsonObject.getString("Data").equalsIgnoreCase("null")
								&& !jsonObject.getString("Data").equals("")) {
							JSONArray moreProducts = jsonObject.getJSONArray("Data");
							Log.i("lihe", "REFRASH_STOREPRODUCTLIST_SUCCESS.length()"
									+ moreProducts.length());
							if (moreProducts.length() > 0) {
								// Appends each new item at the end, skipping any whose JSON text
								// already appears in the current array's text. Example: with 10
								// items shown and a page of 10 of which 2 are already present, 8
								// are appended at indexes 10 to 17.
								int index = productJsonArray.length();
								for (int i = 0; i < moreProducts.length(); i++) {
									if (!productJsonArray.toString().contains(
											moreProducts.get(i).toString())) {
										productJsonArray.put(index, moreProducts.get(i));
										index++;
									}
								}
								addListview();
								ll_pullview.onRefreshComplete();
							} else {
								// An empty page means there are no more products, so page is
								// stepped back to the last page that had data; null or empty Data
								// and any error do the same.
								page = page - 1;
								ll_pullview.onRefreshComplete();
							}
						} else {
							page = page - 1;
							Toast.makeText(mConextActivity,
									getString(R.string.addgoods_nomore_goods),
									Toast.LENGTH_SHORT).show();
							ll_pullview.onRefreshComplete();
						}
					} catch (Exception e) {
						page = page - 1;
						Toast.makeText(mConextActivity,
								getString(R.string.CkGoods_refresh_error),
								Toast.LENGTH_SHORT).show();
						ll_pullview.onRefreshComplete();
					}
					break;

				// 删除商品
				case 40:
				case 170:
					onDeleteProduct(jsonObject);
					break;

				// 加赞
				case ADDPRAISE_SUCCESS:
					// Clearing addPraiseTask lets the next praise tap start a new task.
					addPraiseTask = null;
					JSONObject obj = new JSONObject(msg.obj.toString());
					Toast.makeText(mConextActivity, obj.getString("Message"),
							Toast.LENGTH_SHORT).show();
					break;

				case ADDPRAISE_FAIL:
					addPraiseTask = null;
					obj = new JSONObject(msg.obj.toString());
					Toast.makeText(mConextActivity, obj.getString("Message"),
							Toast.LENGTH_SHORT).show();
					break;
				case REFRASH_GET_SUMMARY:
					onGetSummary(jsonObject);
					break;
				case SEND_DEVICEINFO_SUCCESS:
					onSendDeviceInfoSuccess();
					break;
				case SEND_DEVICEINFO_FAIL:
					sendDeviceInfoTask = null;
					break;
				// Each sort-key method toggles its key's direction where it has one and reloads
				// page 1.
				case SET_MYSHOP_DEFAULT_SEQUENCE1:
					getMyshopList();
					break;
				// 网络异常
				case 155:
					ProgressDialogOperate.dismissProgressDialog();
					stopAllTask();
					ll_pullview.onRefreshComplete();

					break;
				// 网络超时
				case 0:
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(mConextActivity,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					ll_pullview.onRefreshComplete();
					break;
				// 显示类别菜单
				case 111:
					showCategory(TYPE_MYSHOP_CATEGORY);
					break;
				// 取到类别: 与推荐页存入同一首选项, 再显示类别菜单
				case 137:
					getCategoryTask = null;
					// Only ResultCode "1000" with non-empty Data is stored and shown; otherwise
					// nothing is displayed, and since getCategoryTask was cleared above, a later
					// tap can fetch again.
					if (jsonObject.getString("ResultCode").equals("1000")
							&& !jsonObject.getString("Data").equalsIgnoreCase("null")
							&& jsonObject.getString("Data").length() > 0) {
						sharedPreferencesHelper.putStringValue("today_recomend_type",
								jsonObject.getJSONArray("Data").toString());
						showCategory(TYPE_MYSHOP_CATEGORY);
					}
					break;
				case SET_MYSHOP_DEFAULT_SEQUENCE2:
					getMySalesList();
					break;
				case SET_MYSHOP_DEFAULT_SEQUENCE3:
					getRebatesList();
					break;
				case SET_MYSHOP_DEFAULT_SEQUENCE4:
					getAddtimeList();
					break;
				case SET_MYSHOP_DEFAULT_SEQUENCE5:
					getPriceList();
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				Log.i("zzzz", "e:" + e.toString());
				Toast.makeText(mConextActivity,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
				ll_pullview.onRefreshComplete();

				e.printStackTrace();
			}
		}

	};

	/**
	 * Resets to sort 1 on page 1 and clears any category choice; unlike the other keys it leaves
	 * sequence and the click flags alone, so the last direction is sent again.
	 */
	private void getMyshopList() {
		sort = 1;
		page = 1;
		lastSelectLeftMenu = mConextActivity.getString(R.string.myshop_default);
		lastMyShopTypeMenu = null;
		lastMyShopThirdMenu = null;
		getProductListTask(null);

	}

	/**
	 * Toggles the sales direction and reloads page 1 with sort 2, marking every other key as
	 * switched away. Example: sales gives 1, sales again gives 0, then price, then sales gives 0
	 * again because its state is restored from clickSaleNumLastState.
	 */
	private void getMySalesList() {
		if (clickSaleNumSwift) {
			clickSaleNumState = clickSaleNumLastState;
		}
		clickSaleNumLastState = clickSaleNumState;
		if (!clickSaleNumState) {
			salenumCurrSequence = 1;
			clickSaleNumState = true;
		} else {
			salenumCurrSequence = 0;
			clickSaleNumState = false;
		}
		sequence = salenumCurrSequence;
		clickPriceSwift = true;
		clickRebateSwift = true;
		clickSaleNumSwift = false;
		clickTimeSwift = true;
		sort = 2;
		((GoodsFilterDropMenu) pwGoodCtgLeftMenu).setFilterTextViewState(
				R.id.tv_myshop_sales, sequence);
		page = 1;
		lastSelectLeftMenu = mConextActivity.getString(R.string.myshop_sales);
		lastMyShopTypeMenu = null;
		lastMyShopThirdMenu = null;
		getProductListTask(null);

	}

	/**
	 * Same toggle scheme as the sales key, for rebates with sort 8; the filter popup's rebates
	 * entry is updated to show the new direction.
	 */
	private void getRebatesList() {
		if (clickRebateSwift) {
			clickRebateState = clickRebateLastState;
		}
		clickRebateLastState = clickRebateState;
		if (!clickRebateState) {
			rebateCurrSequence = 1;
			clickRebateState = true;
		} else {
			rebateCurrSequence = 0;
			clickRebateState = false;
		}
		sequence = rebateCurrSequence;
		clickPriceSwift = true;
		clickRebateSwift = false;
		clickSaleNumSwift = true;
		clickTimeSwift = true;
		sort = 8;
		((GoodsFilterDropMenu) pwGoodCtgLeftMenu).setFilterTextViewState(
				R.id.tv_myshop_rebates, sequence);
		page = 1;
		lastSelectLeftMenu = mConextActivity.getString(R.string.myshop_rebates);
		lastMyShopTypeMenu = null;
		lastMyShopThirdMenu = null;
		getProductListTask(null);

	}

	/**
	 * Same toggle scheme for add time with sort 6. The popup is checked for null here because
	 * clearCache, onResume and initValue call this method when the filter popup may be closed.
	 */
	private void getAddtimeList() {
		if (clickTimeSwift) {
			clickTimeState = clickTimeLastState;
		}
		clickTimeLastState = clickTimeState;
		if (!clickTimeState) {
			timeCurrSequence = 1;
			clickTimeState = true;
		} else {
			timeCurrSequence = 0;
			clickTimeState = false;
		}
		sequence = timeCurrSequence;
		clickPriceSwift = true;
		clickRebateSwift = true;
		clickSaleNumSwift = true;
		clickTimeSwift = false;
		sort = 6;
		page = 1;
		lastSelectLeftMenu = mConextActivity.getString(R.string.myshop_addtime);
		if (pwGoodCtgLeftMenu != null) {
			((GoodsFilterDropMenu) pwGoodCtgLeftMenu).setFilterTextViewState(
					R.id.tv_myshop_addtime, sequence);
		}
		lastMyShopTypeMenu = null;
		lastMyShopThirdMenu = null;
		getProductListTask(null);

	}

	/**
	 * Same toggle scheme for price with sort 7. Example: a first price tap sends sequence 1, and
	 * an immediate second tap sends 0.
	 */
	private void getPriceList() {
		if (clickPriceSwift) {
			clickPriceState = clickPriceLastState;
		}
		clickPriceLastState = clickPriceState;
		if (!clickPriceState) {
			priceCurrSequence = 1;
			clickPriceState = true;
		} else {
			priceCurrSequence = 0;
			clickPriceState = false;
		}
		sequence = priceCurrSequence;
		clickPriceSwift = false;
		clickRebateSwift = true;
		clickSaleNumSwift = true;
		clickTimeSwift = true;
		sort = 7;
		((GoodsFilterDropMenu) pwGoodCtgLeftMenu).setFilterTextViewState(
				R.id.tv_myshop_price, sequence);
		page = 1;
		lastSelectLeftMenu = mConextActivity.getString(R.string.myshop_price);
		lastMyShopTypeMenu = null;
		lastMyShopThirdMenu = null;
		getProductListTask(null);

	}

	/**
	 * Receives picks from the second- and third-level category popups; any exception, including a
	 * bad cast of msg.obj, is reported as a network timeout and stops all tasks.
	 */
	Handler typeHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// 网络超时
				case 0:
					Toast.makeText(mConextActivity,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				// 点击二级类目
				case 108:
					// Choosing a different second-level category closes the open third-level menu
					// first, so showThirdWindow builds a new one; choosing the same one again
					// leaves it open here, and showThirdWindow then closes it.
					if (thirdGoodMenu != null && thirdGoodMenu.isShowing()
							&& lastMyShopTypeMenu != msg.obj) {
						thirdGoodMenu.dismiss();
						thirdGoodMenu = null;
					}
					lastSelectLeftMenu = mConextActivity
							.getString(R.string.myshop_type);
					lastMyShopTypeMenu = (Category) msg.obj;
					showThirdWindow((Category) msg.obj);
					break;
				// 点击三级类目，按其Id获取商品列表
				case 228:
					// Closes every filter popup, then loads page 1 with sort 9 for the chosen
					// subcategory; pull refreshes keep using lastMyShopThirdMenu while sort stays
					// 9.
					if (pwGoodCtgLeftMenu != null
							&& pwGoodCtgLeftMenu.isShowing()) {
						dismissGoodsFilterDropMenu();
					}
					page = 1;
					sort = 9;
					SubCategory subc = (SubCategory) msg.obj;
					lastMyShopThirdMenu = subc;
					getProductListTask(subc.subCategoryId);
					break;
				// 网络异常
				case 155:
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mConextActivity,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		};
	};

	// 显示三级类目菜单
	private void showThirdWindow(Category category) {
		// Acts as a toggle: an open third-level menu is closed, otherwise a new one is built from
		// the category's subcategories. It is shown only while both the filter popup and the
		// second-level popup are showing, right of both, 5 pixels below the filter row. Example:
		// filter row at x 0, popup widths 200 and 180, gives x 380.
		try {

			if (thirdGoodMenu != null && thirdGoodMenu.isShowing()) {
				thirdGoodMenu.dismiss();
				thirdGoodMenu = null;

			} else {
				WindowManager wm = (WindowManager) mConextActivity
						.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				thirdGoodMenu = new GoodsThirdFilterDropMenu(mConextActivity,
						typeHandler, lastMyShopThirdMenu,
						category.subcategory);

				if ((pwGoodCtgLeftMenu != null)
						&& (pwGoodCtgLeftMenu.isShowing())
						&& (typeGoodMenu != null) && (typeGoodMenu.isShowing())) {

					int[] location = new int[2];
					myShopView.ll_header_filter.getLocationOnScreen(location);
					int x = location[0] + pwGoodCtgLeftMenu.getWidth()
							+ typeGoodMenu.getWidth();
					int y = location[1] + 5 + myShopView.ll_header_filter.getHeight();
					thirdGoodMenu.showAtLocation(myShopView.ll_header_filter, 0,
							x, y);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Toggle for the second-level menu, built from categories saved under today_recomend_type.
	 * With the filter row at x 0 and a filter popup 200 wide, the menu's x is 175, overlapping the
	 * popup by 25 pixels.
	 */
	private void showCategory(int type) {
		try {
			if (typeGoodMenu != null && typeGoodMenu.isShowing()) {
				typeGoodMenu.dismiss();
				typeGoodMenu = null;

			} else {
				WindowManager wm = (WindowManager) mConextActivity
						.getSystemService(Context.WINDOW_SERVICE);
				int width2 = wm.getDefaultDisplay().getWidth();

				String list = sharedPreferencesHelper
						.getStringValue("today_recomend_type");
				Log.i("zzzz", "list:" + list);
				// 没有推荐页存下的类别时(店员)先取类别, 取到后(137)再显示菜单
				if (list == null || list.length() == 0) {
					if (getCategoryTask == null) {
						getCategoryTask = new GetTodayRecommedCategoryTask(mConextActivity, handler);
						getCategoryTask.execute(new String[] { "" });
					}
					return;
				}
				if (list != null && list.length() > 0) {
					try {
						category = parseCategory(new JSONArray(list));
					} catch (JSONException e) {
						// 解析失败时保留原有类别
					}
				}
				if (type == TYPE_MYSHOP_CATEGORY) {
					typeGoodMenu = new GoodsTypeFilterDropMenu(mConextActivity,
							typeHandler, lastMyShopTypeMenu, category);
					if ((pwGoodCtgLeftMenu != null)
							&& (pwGoodCtgLeftMenu.isShowing())) {
						int[] location = new int[2];
						myShopView.ll_header_filter
								.getLocationOnScreen(location);
						int x = location[0] + pwGoodCtgLeftMenu.getWidth() - 25;
						int y = location[1] + 5 + myShopView.ll_header_filter
								.getHeight();
						typeGoodMenu.showAtLocation(myShopView.ll_header_filter,
								0, x, y);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Top of the window's visible frame, which equals the status bar height while the status bar
	 * is shown.
	 */
	private int getStatusBarHeight() {
		Rect rect = new Rect();
		mConextActivity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}

	/**
	 * Toggle for the first-level filter popup, dropped below the filter row at 20 pixels left and
	 * 5 down; it receives handler, the last chosen label and the current sequence.
	 */
	private void showGoodsLeftCtgPopList(View v) {
		if (pwGoodCtgLeftMenu != null && pwGoodCtgLeftMenu.isShowing()) {
			pwGoodCtgLeftMenu.dismiss();
			pwGoodCtgLeftMenu = null;
		} else {
			pwGoodCtgLeftMenu = new GoodsFilterDropMenu(mConextActivity,
					handler, lastSelectLeftMenu,
					myShopView.tv_header_filter , sequence);
			@SuppressWarnings("deprecation")
			WindowManager wm = (WindowManager) mConextActivity
					.getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			int width = wm.getDefaultDisplay().getWidth();

			pwGoodCtgLeftMenu.showAsDropDown(v, -20, 5);

		}
	}

	/**
	 * Builds the category tree from items with Id, Name, Pid and Childs, where Childs is read as a
	 * string and parsed as an array of subcategories. categorySortId copies Id and every
	 * subCategorySortId is "0". Any malformed item makes the whole result null rather than a
	 * partial list.
	 */
	private ArrayList<Category> parseCategory(JSONArray ja) {
		ArrayList<Category> list;
		try {
			list = new ArrayList<Category>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);

				Category cg = new Category();
				cg.categoryId = jo.getString("Id");
				cg.categoryName = jo.getString("Name");
				cg.categoryParentId = jo.getString("Pid");
				cg.categorySortId = jo.getString("Id");

				JSONArray subja = new JSONArray(jo.getString("Childs"));
				for (int j = 0; j < subja.length(); j++) {
					jo = subja.getJSONObject(j);

					SubCategory scg = new SubCategory();
					scg.subCategoryId = jo.getString("Id");
					scg.subCategoryName = jo.getString("Name");
					scg.subCategoryParentId = jo.getString("Pid");
					scg.subCategorySortId = "0";

					cg.subcategory.add(scg);
				}
				list.add(cg);
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * 关闭商品筛选下拉菜单
	 */
	public void dismissGoodsFilterDropMenu() {
		// Expects pwGoodCtgLeftMenu to be non-null; each caller checks it is showing first. The
		// child menus close too because they are placed beside it.
		pwGoodCtgLeftMenu.dismiss();
		if (typeGoodMenu != null && typeGoodMenu.isShowing()) {
			typeGoodMenu.dismiss();
			typeGoodMenu = null;

		}
		if (thirdGoodMenu != null && thirdGoodMenu.isShowing()) {
			thirdGoodMenu.dismiss();
			thirdGoodMenu = null;
		}
		pwGoodCtgLeftMenu = null;
	}

	/**
	 * First step of sharing a product: fetches its special content by id, and the
	 * REFRASH_GET_SUMMARY result goes through onGetSummary to the share dialog. A tap while a
	 * fetch is pending is ignored.
	 */
	private void runGetSummaryTask() {
		try {
			String productId = productJsonArray.getJSONObject(pop_index)
					.getString("id");
			if (getSpecialContentByProductIdTask == null) {
				getSpecialContentByProductIdTask = new GetSpecialContentByProductIdTask(
						mConextActivity, handler);
				getSpecialContentByProductIdTask.execute(productId);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only ResultCode "1000" with Data that is non-empty and not "null" opens the share dialog;
	 * any other result ends quietly after the task field is cleared.
	 */
	private void onGetSummary(JSONObject value) throws JSONException {
		getSpecialContentByProductIdTask = null;
		if (value.getString("ResultCode").equals("1000")) {
			if (value.getString("Data").length() > 0
					&& !value.getString("Data").equalsIgnoreCase("null")) {
				String summary = value.getString("Data");
				onShareGoods(summary);
			}
		}
	}

	/**
	 * Shares the product at pop_index: the title joins name, price label and price, and
	 * setshareParam puts the fetched summary followed by the preview URL in the text.
	 */
	private void onShareGoods(String summary) {
		try {
			JSONObject json = productJsonArray.getJSONObject(pop_index);
			String rebates = json.getString("rebates");
			String id = json.getString("id");
			String productName = json.getString("productName");
			String productImage = json.getString("productImage");
			String url = json.getString("previewUrl");
			String productPrice = json.getString("productPrice");

			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
				@Override
				public void onClick(int itembtn) {
				}
			};

			OnekeyShare oks = setshareParam(productName
					+ " "
					+ getString(R.string.MyShopActivity_price)
					+ productPrice, summary, productImage, url,
					shareDialogOnClickListener, true, String.valueOf(storeId),
					id, rebates, null);

			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));

			// All four hide flags are false, so every extra button in the share frame is shown.
			setShareFrameBtnVisibility(oks, false, false, false, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares the whole store using the fields set by the last header bind; flag false makes
	 * setshareParam use the welcome text as the title and the store URL in the text, with "0" as
	 * the product id.
	 */
	private void onShareShop() {
		try {
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

				@Override
				public void onClick(int itembtn) {
				}
			};
			Log.i("zzzz", "storeLogo:" + storeLogo);
			OnekeyShare oks = setshareParam("", getString(R.string.MyShopActivity_welcome_start)
					+ storeName+ getString(R.string.MyShopActivity_welcome_end),  storeLogo ,  storeUrl,
					shareDialogOnClickListener, false,
					String.valueOf(storeId), "0", "", "");

			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));

			setShareFrameBtnVisibility(oks, false, false, false, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public OnekeyShare setshareParam(String name, String info, String img,
			String url, MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener,
			boolean flag, String sid, String pid, String rebates, String integ) {
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(mConextActivity);
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);

		oks.setNotification(R.drawable.ic_launcher,
				(String) getResources().getString(R.string.app_name));
		oks.setTitleUrl(url);
		if (flag) {
			oks.setTitle(name);
			oks.setText(info+url);
			oks.setShareType("product");
		} else {
			oks.setTitle(info);
			oks.setText(getString(R.string.MyShopActivity_share_shop_msg) +" " + url);
			oks.setShareType("store");
		}
		oks.setFlag(flag);
		if (img != null && !TextUtils.isEmpty(img) && !img.endsWith(".gif")
				&& img.startsWith("http://")) {
			oks.setImageUrl(img);
		} else {
			oks.setImageUrl("http://shop.example/images/ic_launcher.png");
		}
		oks.setUrl(url);
		oks.setSite((String) getResources().getString(R.string.app_name));
		oks.setSiteUrl(url);

		oks.setComment(getString(R.string.MyShopActivity_share_des));
		oks.setProductId(pid);
		oks.setStoreId(sid);
		oks.setSilent(false);
		if (pid != null && !pid.equals("")) {
			oks.setCaller("shareAppGoods");
		}
		oks.setRebate(rebates);
		oks.setIntegral(integ);
		// 去自定义不同平台的字段内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		return oks;
	}

	/**
	 * Applies the four hide flags and then shows the dialog, so it has to be the last call made on
	 * oks.
	 */
	public void setShareFrameBtnVisibility(OnekeyShare oks,
			boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
			boolean isBtnEditHidden, boolean isBtnDelHidden) {
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		oks.show(mConextActivity);
	}

	/**
	 * Lists the price ranges from the select_price array and only toasts the chosen range; the
	 * product list is not changed.
	 */
	private void showSelect() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.select_price)// 设置对话框标题
				.setItems(R.array.select_price,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which 下标从0开始

								switch (which) {
								case 0:
									Toast.makeText(getActivity(), "0-999",
											Toast.LENGTH_SHORT).show();
									break;
								case 1:
									Toast.makeText(getActivity(), "1000-1999",
											Toast.LENGTH_SHORT).show();
									break;
								case 2:
									Toast.makeText(getActivity(), "2000-4000",
											Toast.LENGTH_SHORT).show();
									break;
								case 3:
									Toast.makeText(getActivity(), "4000以上",
											Toast.LENGTH_SHORT).show();
									break;
								default:
									break;
								}
							}
						}// 设置显示的内容
				).create().show();
	}

	/**
	 * Deletes the product at pop_index at once; the result arrives as code 40 or 170 and is
	 * handled by onDeleteProduct.
	 */
	public void onDelete() {
		if (!ProgressDialogOperate.isShowing()) {
			ProgressDialogOperate.showProgressDialog(mConextActivity, handler);
		}
		try {
			String id = productJsonArray.getJSONObject(pop_index).getString(
					"id");
			String[] p = { id };
			deleteProductAsyncTask = new DeleteProductAsyncTask(mConextActivity,
					handler);
			deleteProductAsyncTask.execute(p);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * On ResultCode 1000 it flags the recommend page for refresh, rebuilds the array without the
	 * item at pop_index and requests page 1 again, keeping the progress dialog up for that fetch.
	 * Example: 5 products with pop_index 2 leave items 0, 1, 3 and 4. Any other code hides the
	 * dialog and toasts a failure.
	 */
	private void onDeleteProduct(JSONObject jsonObject) throws JSONException {
		deleteProductAsyncTask = null;
		String message = jsonObject.getString("Message");
		if (jsonObject.getInt("ResultCode") == 1000) {
			RecommendFragment.setRefreshRecommendGoods();

			Toast.makeText(mConextActivity,
					getString(R.string.layout_dialog_drop_success),
					Toast.LENGTH_SHORT).show();

			JSONArray tmpJA = new JSONArray();

			for (int i = 0; i < productJsonArray.length(); i++) {
				if (i != pop_index) {
					tmpJA.put(productJsonArray.get(i));
				} else {
					int pId = productJsonArray.getJSONObject(i).getInt("id");
				}
			}

			productJsonArray = tmpJA;
			getProductListTask(null);

		} else {
			if (ProgressDialogOperate.isShowing()) {
				ProgressDialogOperate.dismissProgressDialog();
			}
			Toast.makeText(mConextActivity,
					getString(R.string.myshop_delete_product_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the detail screen for the product at pop_index, with virtual_type 11 setting
	 * isVirtual; a product without virtual_type throws, and nothing opens.
	 */
	public void onPreview() {
		try {
			Intent intent = new Intent(mConextActivity,
					GoodsDetailActivity.class);
			JSONObject jo = productJsonArray.getJSONObject(pop_index);
			Log.i("lihe", "jo:" + jo);
			int virtualType = jo.getInt("virtual_type");
			if (11 == virtualType) {
				intent.putExtra("isVirtual", true);
			} else {
				intent.putExtra("isVirtual", false);
			}
			intent.putExtra("isFromMyShop", true);
			intent.putExtra("id", jo.getString("id"));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by the header and every product row, dispatching on view id; row buttons set
	 * pop_index from their tag before acting.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_goods_main_sale:// 商品详情
				pop_index = Integer.parseInt(v.getTag().toString());
				onPreview();
				break;
			// Starts a praise only when none is pending; the tag holds the product id string set
			// while binding the row.
			case R.id.img_shop_good_favour:
				if (addPraiseTask == null) {
					if (!ProgressDialogOperate.isShowing()) {
						ProgressDialogOperate.showProgressDialog(
								mConextActivity, handler);
					}

					String id = (String) v.getTag();
					addPraiseTask = new AddPraiseTask(mConextActivity,
							handler);
					String[] params = { id };
					addPraiseTask.execute(params);
				}
				break;
			case R.id.ll_shop_good_share:// 商品分享
				pop_index = Integer.parseInt(v.getTag().toString());
				runGetSummaryTask();
				break;
			case R.id.ll_shop_good_delete:
				pop_index = Integer.parseInt(v.getTag().toString());
				onDelete();
				break;
			case R.id.ll_ownerinfo:
				Intent intentEditShop = new Intent(mConextActivity,
						EditShopActivity.class);
				startActivity(intentEditShop);
				break;
			case R.id.ll_header_add:
				Intent intent = new Intent(mConextActivity,
						AddNewGoodsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("addgoods", 2);
				intent.putExtra("storeId", storeId);
				MyShopFragment.this.startActivity(intent);
				break;
			case R.id.ll_header_filter:
				showGoodsLeftCtgPopList(myShopView.ll_header_filter);
				break;
			case R.id.ll_header_shareshop:
				onShareShop();
				break;
			// Back-to-top button: resets the pull view's scroll and selects the header row.
			case R.id.img_top:
				ll_pullview.scrollTo(0, 0);
				actualListView.setSelection(0);
				break;
			default:
				break;
			}
		}
	};

	public MyShopFragment() {
	}

	/**
	 * The activity is captured before initView and initValue, which need it for preferences,
	 * inflating the list and starting the first fetch.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_myshop, container, false);
		mConextActivity = this.getActivity();
		initView(v);
		initValue();
		return v;

	}
	
	/**
	 * Refreshes only while TAG_VISIBLE: a pending goods refresh reloads by add time, and a pending
	 * shop refresh fetches store info.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(isNeedRefreshMyGoods && TAG_VISIBLE){
			getAddtimeList();
			isNeedRefreshMyGoods = false;
		}
		if(isNeedRefreshMyShop && TAG_VISIBLE){
			getStoreTask();
		}
	}

	/**
	 * Shuts down ShareSDK, strips background drawables from visible rows and header views, and
	 * cancels every task; the first exception is printed and the remaining steps are skipped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			ShareSDK.unregisterPlatform(Laiwang.class);
			ShareSDK.stopSDK(mConextActivity);
			for (int i = 0; i < actualListView.getChildCount(); i++) {
				destroyView(actualListView.getChildAt(i).findViewById(
						R.id.iv_image));
			}
			actualListView.removeAllViewsInLayout();
			actualListView.destroyDrawingCache();
			ll_pullview.removeAllViewsInLayout();
			ll_pullview.destroyDrawingCache();

			destroyView(myShopView.tv_header_filter);
			destroyView(myShopView.ll_header_add);
			destroyView(myShopView.ll_header_filter);
			destroyView(myShopView.ll_header_shareshop);
			unregisterForContextMenu(actualListView);
			stopAllTask();
			getResources().flushLayoutCache();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		super.onDestroy();
	}

	/**
	 * Detaches the background drawable's callback and clears the background; views without a
	 * background are left unchanged.
	 */
	private void destroyView(View v) {
		if (v != null) {
			try {
				Drawable d = v.getBackground();
				if (d != null) {
					d.setCallback(null);
					v.destroyDrawingCache();
					v.setBackgroundDrawable(null);
					v.setBackgroundResource(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Hides the progress dialog and cancels each running task, nulling its field so the next
	 * request can start; addPraiseTask is not part of this set.
	 */
	private void stopAllTask() {
		ProgressDialogOperate.dismissProgressDialog();
		if (getStoreTask != null) {
			getStoreTask.cancel(true);
			getStoreTask = null;
		}
		if (getStoreProductListTask != null) {
			getStoreProductListTask.cancel(true);
			getStoreProductListTask = null;
		}
		if (deleteProductAsyncTask != null) {
			deleteProductAsyncTask.cancel(true);
			deleteProductAsyncTask = null;
		}

		if (sendDeviceInfoTask != null) {
			sendDeviceInfoTask.cancel(true);
			sendDeviceInfoTask = null;
		}

		if (getSpecialContentByProductIdTask != null) {
			getSpecialContentByProductIdTask.cancel(true);
			getSpecialContentByProductIdTask = null;
		}
		if (getCategoryTask != null) {
			getCategoryTask.cancel(true);
			getCategoryTask = null;
		}

	}

	/**
	 * Replaces the list with the first page from Data and resets page to 1 before redrawing.
	 */
	private void onGetStoreProductListSuccess(JSONObject jsonObject)
			throws JSONException {
		page = 1;
		productJsonArray = jsonObject.getJSONArray("Data");
		addListview();
		if (getStoreProductListTask != null) {
			getStoreProductListTask = null;
			sharedPreferencesHelper.putStringValue("StoreProduct",
					productJsonArray.toString());
		}
	}

	/**
	 * Starts a list fetch with sort, page, keyword, category id and sequence, or drops the request
	 * if one is already running. A pending goods refresh forces sequence 0, and a pending shop
	 * refresh also starts the store fetch. Example: a first price tap sends {"7", "1", null, null,
	 * "1"}.
	 */
	private void getProductListTask(String categoryid) {
		if (getStoreProductListTask == null) {
			if (!ProgressDialogOperate.isShowing()) {
				ProgressDialogOperate.showProgressDialog(mConextActivity,
						handler);
			}
			if (isNeedRefreshMyGoods) {
				sequence = 0;
			}
			
			String[] parms = { String.valueOf(sort), String.valueOf(page),
					keyword, categoryid, String.valueOf(sequence) };
			for (int i = 0; i < parms.length; i++) {
				Log.i("lihe", "parms:" + parms[i]);
			}
			getStoreProductListTask = new GetStoreProductListAsyncTask(handler,
					mConextActivity);
			getStoreProductListTask.execute(parms);
			if (isNeedRefreshMyShop) {
				getStoreTask();
			}
			

		}

	}

	/**
	 * Pull-down reloads page 1 and pull-up requests the next page, each with four parameters, so
	 * sequence is not sent on these fetches, and each starts a new task whether or not one is
	 * already running.
	 */
	private void initView(View v) {
		img_top = (ImageView) v.findViewById(R.id.img_top);
		img_top.setVisibility(View.GONE);
		ll_pullview = (PullToRefreshListView) v
				.findViewById(R.id.pull_fragshop_good_list);
		Log.i("lihe", "444");
		ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
		lastSelectLeftMenu = mConextActivity.getString(R.string.myshop_addtime);
		Log.i("lihe", "333");
		img_top.setOnClickListener(clickListener);
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(mConextActivity);
		// Loads the saved store JSON before the adapter exists, so the header has data on its
		// first bind.
		getSavedStoreInfo();

		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// When sort is 9, lastMyShopThirdMenu is set, because case 228 assigns it just before
			// setting sort to 9, and every sort-key method resets both.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				try {
					page = 1;
					if (sort == 9) {
						String[] parms = { String.valueOf(sort),
								String.valueOf(page), keyword,
								lastMyShopThirdMenu.subCategoryId };
						getStoreProductListTask = new GetStoreProductListAsyncTask(
								handler, mConextActivity);
						getStoreProductListTask.execute(parms);
					} else {
						String[] parms = { String.valueOf(sort),
								String.valueOf(page), keyword, null };
						getStoreProductListTask = new GetStoreProductListAsyncTask(
								handler, mConextActivity);
						getStoreProductListTask.execute(parms);
					}

				} catch (Exception ex) {
					Log.i(TAG, "异常：" + ex.toString());
					ex.printStackTrace();
				}
			}

			// page is advanced before the request; handler steps it back when the page is empty or
			// fails.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					page++;

					if (sort == 9) {
						Log.i(TAG, "lastMyShopThirdMenu:"
								+ lastMyShopThirdMenu.toString());
						String[] parms = { String.valueOf(sort),
								String.valueOf(page), keyword,
								lastMyShopThirdMenu.subCategoryId };
						getStoreProductListTask = new GetStoreProductListAsyncTask(
								handler, mConextActivity);
						getStoreProductListTask.execute(parms);
					} else {
						String[] parms = { String.valueOf(sort),
								String.valueOf(page), keyword, null };
						getStoreProductListTask = new GetStoreProductListAsyncTask(
								handler, mConextActivity);
						getStoreProductListTask.execute(parms);
					}

				} catch (Exception ex) {
					Log.i(TAG, "异常：" + ex.toString());
					ex.printStackTrace();
				}
			}
		});
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		adapter = new MyListAdapter();

		actualListView.setAdapter(adapter);
		actualListView.setFocusable(false);
		actualListView.setOnScrollListener(scrollListener);
		adapter.notifyDataSetChanged();

	}

	/**
	 * An unparseable "myshop" preference leaves the previous myShopJson in place.
	 */
	private void getSavedStoreInfo() {
		String json = sharedPreferencesHelper.getStringValue("myshop");

		try {
			myShopJson = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no products loaded yet, the first page is fetched. When the view is rebuilt over
	 * products already held, they are shown again, unless a goods refresh is pending, in which
	 * case the list reloads by add time.
	 */
	private void initValue() {
		img_top.setBackgroundResource(R.drawable.ic_top);
		img_top.setVisibility(View.GONE);
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(mConextActivity);

		if (productJsonArray == null || productJsonArray.length() == 0) {
			getProductListTask(null);
			isNeedRefreshMyGoods = false;
		} else {
			if (isNeedRefreshMyGoods&& TAG_VISIBLE) {
				getAddtimeList();
				isNeedRefreshMyGoods = false;
			} else {
				actualListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				ll_pullview.onRefreshComplete();
			}

		}
	}

	/**
	 * Any scroll state change closes the filter popups, which are positioned from the header row's
	 * screen location; the back-to-top button appears once the first visible row is past index 5.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			viewStatus = scrollState;
			if (pwGoodCtgLeftMenu != null && pwGoodCtgLeftMenu.isShowing()) {
				dismissGoodsFilterDropMenu();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem <= 5) {
				img_top.setVisibility(View.GONE);
			} else {
				img_top.setVisibility(View.VISIBLE);
			}
		}
	};


	/**
	 * Parses the storeid preference; a missing or non-numeric value throws NumberFormatException.
	 */
	private int getStroeID() {
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(mConextActivity);
		String id = sharedPreferencesHelper.getStringValue("storeid");
		return Integer.parseInt(id);
	}

	/**
	 * Records in preferences that device info has been sent and frees the task field.
	 */
	private void onSendDeviceInfoSuccess() {
		sendDeviceInfoTask = null;
		sharedPreferencesHelper.putBooleanValue("getdeviceinfo", true);
	}

	/** 更新listview，不重新排序 **/
	public void addListview() throws JSONException {
		// Only redraws; callers have already changed productJsonArray.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Collects device, operator and network identifiers into MyDeviceInfo and returns its JSON
	 * text, or an empty string when any lookup fails.
	 */
	private String getDeviceInfo() {
		String deinfo = "";
		try {
			MyDeviceInfo myDeInfo = new MyDeviceInfo();
			myDeInfo.driver_version = DeviceInfo.getAndroidVersion();
			myDeInfo.board = DeviceInfo.getBoard();
			myDeInfo.fingerprint = DeviceInfo.getFingerprint();
			myDeInfo.imei = DeviceInfo.getIMEI(mConextActivity);
			myDeInfo.internalModel = DeviceInfo.getInternalModel();
			myDeInfo.manufacturer = DeviceInfo.getManufacturer();
			myDeInfo.model = DeviceInfo.getModel();
			myDeInfo.operatorCode = DeviceInfo.getOperatorCode(mConextActivity);
			myDeInfo.operatorName = DeviceInfo.getOperatorName(mConextActivity);
			myDeInfo.version = DeviceInfo.getVersion();
			myDeInfo.versionName = DeviceInfo.getVersionName(mConextActivity);
			myDeInfo.wifiMacs = DeviceInfo.getWifiMac(mConextActivity);
			myDeInfo.installedPakages = "";
			deinfo = myDeInfo.toJson().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deinfo;
	}

	/**
	 * Requests an add-time reload on the next onResume or view creation.
	 */
	public static void setRefreshGoods() {
		isNeedRefreshMyGoods = true;
	}

	/**
	 * True only for a view whose tag is an ItemTag of the given type; untagged views such as the
	 * placeholder give false.
	 */
	private boolean isTypeCorrect(View convertView, int type) {
		boolean z = false;
		if (convertView != null) {
			if (convertView.getTag() != null) {
				ItemTag tag = (ItemTag) convertView.getTag();
				if (tag.type == type) {
					z = true;
				}
			}
		}
		return z;
	}

	// 释放列表项与店铺头部占用的资源
	private void destroyValue() {
		// Only product rows, recognized by their ItemTag, have their image and share views
		// cleared; the header logo is cleared separately.
		try {
			stopAllTask();
			destroyView(img_top);
			ItemTag tag;
			for (int i = 0; i < actualListView.getChildCount(); i++) {
				View v = actualListView.getChildAt(i);
				if (v != null) {
					tag = (ItemTag) v.getTag();
					if (tag != null) {
						if (tag.type == ItemType.TYPE_Pro) {
							destroyView(v.findViewById(R.id.iv_sort_good));
							destroyView(v.findViewById(R.id.ll_shop_good_share));
							v.destroyDrawingCache();
						}
					}
				}
			}
			destroyView(myShopView.logo);

			stopAllTask();
			getResources().flushLayoutCache();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	
}
