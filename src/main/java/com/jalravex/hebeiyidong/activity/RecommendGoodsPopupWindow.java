/*
 * Shows a dropdown popup listing filter choices for a goods list: categories or brands taken from
 * a JSON array, or a fixed set of sort orders. The constructor sizes the window, fills the shared
 * list of JSON objects for the chosen type, then attaches an adapter that draws one text row per
 * entry. The row whose text matches the given title is drawn red, and for sort rows it can also
 * get an up or down arrow. Tapping a row sends a message with what set to 108 to the caller's
 * handler, carrying a JSON object with the row's id, the popup type and the row's text.
 */
package com.jalravex.hebeiyidong.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.FontManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendGoodsPopupWindow extends PopupWindow implements
		OnClickListener {
	/**
	 * Each of these values picks which builder fills the list and which JSON keys getView reads.
	 */
	public static int TYPE_CATEGORIES = 1;
	public static int TYPE_BRAND = 2;
	public static int TYPE_SORT = 3;
	private LinearLayout mlinearLayout;
	private ListView listview;
	private MyListAdapter myadapter;
	/**
	 * Filled once during construction and read by the adapter; each entry is the JSON object for
	 * one row.
	 */
	private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	private Context mContext;
	private Handler mhandler;
	private int mType = TYPE_CATEGORIES;// 商品筛选的类型
	private int mCategoryId = 0;// 条件要在特定分类Id下显示
	private String mtitle = null;
	/**
	 * A value of 0 selects the down arrow for the highlighted sort row, and any other value
	 * selects the up arrow.
	 */
	private int mSequence;

	/**
	 * createLayout must run before initView, because initView looks up the ListView inside the
	 * inflated layout. initValue fills the list before the adapter is attached.
	 */
	public RecommendGoodsPopupWindow(Context ctx, Handler handler, int type,
			int categoryid, JSONArray categoryList, String title, int sequence) {
		super(ctx);
		mContext = ctx;
		mhandler = handler;
		mType = type;
		mCategoryId = categoryid;
		mtitle = title;
		mSequence=sequence;
		createLayout(ctx);
		initValue(categoryList);
		initView();

	}

	@Override
	public void onClick(View v) {
		// Clicks are handled by the individual list items

	}

	private void createLayout(Context ctx) {

		mlinearLayout = (LinearLayout) LayoutInflater.from(ctx).inflate(
				R.layout.menu_goods_type, null);

		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(mlinearLayout);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The popup takes a third of the display width, so a 1080-pixel-wide display gives 360
		// pixels.
		setWidth(width * 1 / 3);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background is what lets focusable popups be dismissed by outside touches and
		// the back key on older Android versions.
		setBackgroundDrawable(new BitmapDrawable());
	}

	private void initValue(JSONArray ja) {
		// A JSON or number-format exception stops filling at the failing entry and leaves any
		// entries already added. A type matching none of the constants leaves the list empty.
		try {
			if (mType == TYPE_CATEGORIES) {
				initCategoriesList(ja);
			} else if (mType == TYPE_BRAND) {
				initBrandList(ja);
			} else if (mType == TYPE_SORT) {
				initSortList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Entries get sort ids 1 to 6, but id 4 is left out when Contents.hideRebate is set, so the
	 * ids are then not contiguous and only five rows appear.
	 */
	private void initSortList() throws JSONException {

		JSONObject tmpJson1 = new JSONObject();
		tmpJson1.put("sortname", mContext.getString(R.string.myshop_default));
		tmpJson1.put("sortid", 1);
		list.add(tmpJson1);

		JSONObject tmpJson2 = new JSONObject();
		tmpJson2.put("sortname", mContext.getString(R.string.myshop_price));
		tmpJson2.put("sortid", 2);
		list.add(tmpJson2);

		JSONObject tmpJson3 = new JSONObject();
		tmpJson3.put("sortname", mContext.getString(R.string.myshop_sales));
		tmpJson3.put("sortid", 3);
		list.add(tmpJson3);
		
		if (!Contents.hideRebate) {
			JSONObject tmpJson4 = new JSONObject();
			tmpJson4.put("sortname", mContext.getString(R.string.myshop_rebates));
			tmpJson4.put("sortid", 4);
			list.add(tmpJson4);
		}
		
		JSONObject tmpJson5 = new JSONObject();
		tmpJson5.put("sortname", mContext.getString(R.string.myshop_stock));
		tmpJson5.put("sortid", 5);
		list.add(tmpJson5);
		
		JSONObject tmpJson6 = new JSONObject();
		tmpJson6.put("sortname", mContext.getString(R.string.myshop_addtime));
		tmpJson6.put("sortid", 6);
		list.add(tmpJson6);
		
	}

	private void initBrandList(JSONArray ja) throws JSONException {

		// Brands are taken only from entries whose "Id" string parses to mCategoryId. If several
		// entries match, their brands are appended in array order.
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			if (Integer.parseInt(jo.getString("Id")) == mCategoryId) {
				JSONArray jb = jo.getJSONArray("Brands");
				for (int j = 0; j < jb.length(); j++) {
					list.add(jb.getJSONObject(j));
				}

			}
		}
		// An entry with BrandId 0 is always put at index 0, even when no category matched, so the
		// list is never empty for brands.
		JSONObject jo = new JSONObject();
		jo.put("BrandId", 0);
		jo.put("BrandName",
				mContext.getString(R.string.CkGoods_title_brand));
		list.add(0, jo);
	}

	/**
	 * Entries are added unchanged, so getView relies on each one having "Name" and "Id".
	 */
	private void initCategoriesList(JSONArray ja) throws JSONException {

		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			list.add(jo);
		}
	}

	private void initView() {

		listview = (ListView) mlinearLayout.findViewById(R.id.listview);
		myadapter = new MyListAdapter();
		listview.setAdapter(myadapter);
	}

	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its holder in the view tag, so the inflate and findViewById
			// steps run only for new rows.
			TypeItemView itemView;
			if (convertView == null) {
				itemView = new TypeItemView();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_type_menu, null);
				itemView.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				convertView.setTag(itemView);
			} else {
				itemView = (TypeItemView) convertView.getTag();
			}

			try {
				final JSONObject jo = list.get(position);
				FontManager.setFont(itemView.tv_type, mContext,
						"fonts/xiyuan.ttf");

				if (mType == TYPE_CATEGORIES) {

					itemView.tv_type.setText(jo.getString("Name"));
					if (mtitle.equalsIgnoreCase(itemView.tv_type.getText()
							.toString())) {
						itemView.tv_type.setTextColor(mContext.getResources()
								.getColor(R.color.red));
					} else {
						itemView.tv_type.setTextColor(mContext.getResources()
								.getColor(R.color.grey));
					}
					itemView.id = jo.getInt("Id");
				} else if (mType == TYPE_BRAND) {
					itemView.tv_type.setText(jo.getString("BrandName"));
					itemView.id = jo.getInt("BrandId");
					String allBrand = mContext
							.getString(R.string.Goods_all_brand);
					// A brand named the same as the Goods_all_brand string (ignoring case) is
					// shown as Goods_brand instead. The title check below compares against this
					// replaced text.
					if (allBrand.equalsIgnoreCase(itemView.tv_type.getText()
							.toString())) {
						itemView.tv_type
								.setText(mContext
										.getString(R.string.Goods_brand));
					}
					if (mtitle.equalsIgnoreCase(itemView.tv_type.getText()
							.toString())) {
						itemView.tv_type.setTextColor(mContext.getResources()
								.getColor(R.color.red));
					} else {
						itemView.tv_type.setTextColor(mContext.getResources()
								.getColor(R.color.grey));
					}
				} else if (mType == TYPE_SORT) {
					Drawable img;
					if (mSequence == 0) {
						img = mContext.getResources().getDrawable(
								R.drawable.arrow_down);
					} else {
						img = mContext.getResources().getDrawable(
								R.drawable.arrow_up);
					}
					// setCompoundDrawables draws with the drawable's own bounds, so the bounds
					// must be set here first.
					img.setBounds(0, 0, img.getMinimumWidth(),
							img.getMinimumHeight());
					itemView.tv_type.setText(jo.getString("sortname"));
					itemView.id = jo.getInt("sortid");
					if (mtitle.equalsIgnoreCase(itemView.tv_type.getText()
							.toString())) {
						itemView.tv_type.setTextColor(mContext.getResources()
								.getColor(R.color.red));
						// The sort with id 1 gets no arrow even when it is the highlighted row.
						if (itemView.id != 1) {
							itemView.tv_type.setCompoundDrawables(img, null,
									null, null);
						}
					} else {
						itemView.tv_type.setTextColor(mContext.getResources()
								.getColor(R.color.grey));
						// Clearing the arrow matters because a recycled view may still carry the
						// arrow from a row that was highlighted before.
						itemView.tv_type
								.setCompoundDrawables(null, null, null, null);
					}
				}
				// The holder is stored on the TextView so the click handler reads the id and text
				// bound at the moment of the click.
				itemView.tv_type.setTag(itemView);
				itemView.tv_type.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.tv_type:
							// The handler receives the JSON object in obj. Its "title" is the
							// displayed text, which for brands may be the replaced Goods_brand
							// string.
							Message msg = new Message();
							msg.what = 108;
							JSONObject json = new JSONObject();
							TypeItemView item = (TypeItemView) v.getTag();
							try {
								json.put("id", item.id);
								json.put("type", mType);
								json.put("title", item.tv_type.getText()
										.toString());
								msg.obj = json;
								mhandler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							break;

						default:
							break;
						}
					}
				});
			} catch (Exception e) {
			}

			return convertView;
		}

	}

	/**
	 * Holds the row's TextView and the id of the entry it currently shows: Id, BrandId or sortid,
	 * depending on the type.
	 */
	private class TypeItemView {
		TextView tv_type;
		int id;
	}

}
