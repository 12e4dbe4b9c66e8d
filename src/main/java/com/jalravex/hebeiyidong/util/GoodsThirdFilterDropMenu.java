/*
 * Popup that lists subcategories in a quarter-screen-wide list. The row whose name matches the
 * last chosen subcategory is shown in the main color. Tapping a row posts message 228 to the
 * handler with arg1 set to mType, arg2 set to the row position, and obj set to that SubCategory.
 * The list is read directly from the caller's ArrayList, which must be non-null because getCount
 * calls size on it.
 */
package com.jalravex.hebeiyidong.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalravex.hebeiyidong.R;

import java.util.ArrayList;

public class GoodsThirdFilterDropMenu extends PopupWindow implements
		View.OnClickListener {

	private Context mContext;
	private LinearLayout mlinearLayout;
	private Handler mhandler;
	private int text_blue;
	private int text_gray;
	private ListView listview;
	private SubCategory last = null;
	/**
	 * Only assigned here, so arg1 of every posted message is 1.
	 */
	private int mType = 1;
	ArrayList<SubCategory> subcategory = null;

	public GoodsThirdFilterDropMenu(Context context, Handler handler,
			SubCategory last, ArrayList<SubCategory> subcategory) {
		super(context);
		mContext = context;
		mhandler = handler;
		// A null last leaves the field null, so no row is highlighted.
		if (last != null)
			this.last = last;
		this.subcategory = subcategory;
		// Layout and colors must exist before initView builds the adapter, which uses both.
		createLayout(context);
		initValue();
		initView();
	}

	@Override
	public void onClick(View v) {
	}

	private void createLayout(Context context) {
		mlinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.menu_goods_type, null);
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(mlinearLayout);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		setWidth(width * 2 / 8);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
	}

	private void initValue() {
		text_blue = mContext.getResources().getColor(
				R.color.default_color_main);
		text_gray = mContext.getResources().getColor(
				R.color.default_text_content);
	}

	private void initView() {
		listview = (ListView) mlinearLayout.findViewById(R.id.listview);
		MyListAdapter adapter = new MyListAdapter();
		listview.setAdapter(adapter);
	}

	
	/**
	 * Row holder kept in the view tag, so recycled rows skip findViewById.
	 */
	private class TypeItemView {
		TextView tv_type;
	}

	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return subcategory.size();
		}

		@Override
		public Object getItem(int position) {
			return subcategory.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			TypeItemView itemView;
			if (convertView == null) {
				itemView = new TypeItemView();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_type_menu, null);

				itemView.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				// The font is applied only when a row is first inflated; recycled rows keep it.
				FontManager.setFont(itemView.tv_type, mContext, "fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			} else {
				itemView = (TypeItemView) convertView.getTag();
			}
			// Any exception while binding is swallowed and the row is returned as it was.
			try {
				final SubCategory subCategory = subcategory.get(position);
				
				itemView.tv_type.setText(subCategory.subCategoryName);
				// A new listener is set on every bind, so a recycled row sends its current
				// position and subcategory.
				itemView.tv_type.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.tv_type:
							Message msg = new Message();
							msg.what = 228;   
							msg.arg1 = mType;
							msg.arg2 = position;
							msg.obj = subCategory;
							mhandler.sendMessage(msg);
							break;

						default:
							break;
						}

					}
				});
				// Highlighting compares names, not object identity, so an equal-named copy of last
				// is also shown in blue.
				if (last != null && last.subCategoryName.equals(subCategory.subCategoryName)) {
					itemView.tv_type.setTextColor(text_blue);
				} else {
					itemView.tv_type.setTextColor(text_gray);
				}
			} catch (Exception e) {
			}
			return convertView;

		}

	}



}
