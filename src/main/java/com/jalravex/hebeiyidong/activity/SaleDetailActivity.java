/*
 * Shows a seven-day bar chart and a full list of daily figures (orders, visits or sale amounts)
 * passed in through the launching Intent's "title", "type" and "data" extras. onCreate sets up the
 * title bar and views, then posts a Runnable that runs initValue 199 ms later. initValue parses
 * the JSON by type and fills the parallel listkey/listvalue lists for the ListView. dailyData or
 * dailyDataByArray then hand the raw array to drawData, which builds one value per day for the
 * last seven days and passes it to drawView to size the seven bars. The type field also sets how
 * many decimals getFormatData shows.
 */
package com.jalravex.hebeiyidong.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.util.DecimalUtils;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.MUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleDetailActivity extends FragmentActivity implements View.OnClickListener {

	LinearLayout Top;

	private String title = null;

	LinearLayout item_view = null;

	TextView text_view = null;

	private ListView listview;

	/**
	 * listkey and listvalue are filled in step, one date and one value per JSON entry, so the same
	 * index pairs a date with its figure for the adapter.
	 */
	private List<String> listkey = new ArrayList<String>();
	private List<String> listvalue = new ArrayList<String>();
	/**
	 * Set in initValue from the "type" extra (0 when missing) and read later by getFormatData, so
	 * formatting depends on initValue having run first.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_detail);

		initTitleBar();
		initView();

		Handler mHandler = new Handler();
		// initValue, and with it every getHeight read in drawView, runs 199 ms after onCreate
		// rather than inside it.
		mHandler.postDelayed(r, 199);

	}

	private void initTitleBar() {
		Top = (LinearLayout) findViewById(R.id.title_layout);
		// The same title is shown in the top bar, the chart header tag and the chart's own title
		// view.
		title = getIntent().getStringExtra("title");
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(title);
		FontManager.setFont(tvTopTitle, this, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);// 返回按钮事件
		ll_back.setVisibility(View.VISIBLE);
	}

	private void initView() {
		item_view = (LinearLayout) findViewById(R.id.ll_my_sales_view);
		listview = (ListView) findViewById(R.id.listview);
		text_view = (TextView) findViewById(R.id.tv_sale_info_tag);
		text_view.setText(title);
		FontManager.setFont(text_view, this, "fonts/zhunyuan.ttf");
		FontManager.setFont((TextView) findViewById(R.id.tv_sale_time), this,
				"fonts/zhunyuan.ttf");
	}

    /**
     * Only a failure to build the top-level JSON, or to set the adapter, reaches this catch; the
     * adapter is attached only when those steps succeed.
     */
    private void initValue() {
        try {

            type = getIntent().getIntExtra("type", 0);
            // Types 100 and 101 expect "data" to be a bare JSON array; every other type expects an
            // object whose "Data" key holds the payload.
            if (type == 100 || type == 101) {
                JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("data"));
                dailyDataByArray(jsonArray, type);
            } else {
                JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("data")).getJSONObject("Data");
                dailyData(jsonObject, type);
            }
            listview.setAdapter(new ListAdapter(SaleDetailActivity.this));

        } catch (Exception e) {

            Toast.makeText(SaleDetailActivity.this, getString(R.string.common_network_data_fail), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each array entry supplies a "SaleDate" key and a "SaleAmount" value. If an entry fails to
     * parse, the rows read before it stay in the lists and the chart is still drawn from the whole
     * array.
     */
    private void dailyDataByArray(JSONArray orderjsonarray, int type) {
        try {
            for (int i = 0; i < orderjsonarray.length(); i++) {
                JSONObject itemjson = orderjsonarray.getJSONObject(i);
                String orderdate = itemjson.getString("SaleDate");
                String addvalue = String.valueOf(itemjson.getDouble("SaleAmount"));
                listkey.add(orderdate);
                listvalue.add(addvalue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        drawData(type, orderjsonarray);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            default:
    break;

        }
    }

    /**
     * Type 20 lists the "orders" count and type 22 the "amount" from "orderList", keyed by "day";
     * type 21 lists "clicks" from "dayvisits", keyed by "clickdate". Any other type adds no rows
     * and passes a null array on to drawData.
     */
    private void dailyData(JSONObject jsonObject, int type) {
		JSONArray orderjsonarray = null;
		try {

			switch (type) {
			case 20:
			case 22:
				orderjsonarray = jsonObject.getJSONArray("orderList");
				for (int i = 0; i < orderjsonarray.length(); i++) {
					JSONObject itemjson = orderjsonarray.getJSONObject(i);
					String orderdate = itemjson.getString("day");
					String addvalue = "";
					if (type == 20) {
						addvalue = String.valueOf(itemjson.getInt("orders"));
					} else if (type == 22) {
						addvalue = String.valueOf(itemjson.getDouble("amount"));
					}
					listkey.add(orderdate);
					listvalue.add(addvalue);
				}
				break;
			case 21:
				orderjsonarray = jsonObject.getJSONArray("dayvisits");
				for (int i = 0; i < orderjsonarray.length(); i++) {
					JSONObject itemjson = orderjsonarray.getJSONObject(i);
					String clickdate = itemjson.getString("clickdate");
					String clicks = String.valueOf(itemjson.getInt("clicks"));
					listkey.add(clickdate);
					listvalue.add(clicks);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when parsing above threw, so the chart is still attempted with whatever array
		// was read.
		drawData(type, orderjsonarray);
	}

	/* 最近7天（含今天）的柱状图数据 */
	private void drawData(int type, JSONArray orderjsonarray) {
		try {
			ArrayList<String> drawkey = new ArrayList<String>();
			ArrayList<String> drawvalue = new ArrayList<String>();
			Date t = new Date();
			Double max = 0.0;
			// i runs from 6 down to 0, so drawkey[0] is six days ago and drawkey[6] is today;
			// 86400000 ms is one day.
			for (int i = 6; i >= 0; i--) {
				Date yesterday = new Date(t.getTime() - 86400000L * i);
				String temp = MUtil.getStringDate(yesterday.getTime());
				// Reparsing the formatted date drops the time of day, so it can equal the
				// day-level dates parsed from the JSON in addDrawValue.
				Date tempdate = MUtil.strDate2ObjDate("yyyy-MM-dd", temp);
				drawkey.add(temp);
				max = addDrawValue(drawvalue, orderjsonarray, type, tempdate, max);
			}
			drawView(item_view, drawkey, drawvalue, max);
		} catch (Exception e) {
			e.printStackTrace();
			dailyNull();
			Toast.makeText(SaleDetailActivity.this, getString(R.string.SaleActivity_data_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Scans the array for the first entry whose date equals the given day and appends its value,
	 * or "0" when none matches, so drawvalue always grows by exactly one. It returns max raised to
	 * that value if larger; for example, values 3, 0 and 8 raise max from 0.0 to 3.0 and then 8.0.
	 */
	private Double addDrawValue(ArrayList<String> drawvalue, JSONArray orderjsonarray, int type, Date date, Double max)
			throws JSONException {
		boolean iscontain = false;
		String containvalue = "";
		switch (type) {
		case 20:
		case 22:
			for (int i = 0; i < orderjsonarray.length(); i++) {
				JSONObject itemjson = orderjsonarray.getJSONObject(i);
				String orderdate = itemjson.getString("day");
				Date objorderdate = MUtil.strDate2ObjDate("yyyy-MM-dd", orderdate);
				if (date.equals(objorderdate)) {
					iscontain = true;
					if (type == 20) {
						containvalue = String.valueOf(itemjson.getInt("orders"));
					} else if (type == 22) {
						containvalue = String.valueOf(itemjson.getDouble("amount"));
					}
					break;
				}
			}
			break;
		case 21:
			for (int i = 0; i < orderjsonarray.length(); i++) {
				JSONObject itemjson = orderjsonarray.getJSONObject(i);
				String clickdate = itemjson.getString("clickdate");
				// Visit dates are parsed with slashes, unlike the dashed order and sale dates.
				Date clickd = MUtil.strDate2ObjDate("yyyy/MM/dd", clickdate);
				if (date.equals(clickd)) {
					iscontain = true;
					containvalue = String.valueOf(itemjson.getInt("clicks"));
					break;
				}
			}
			break;
            case 100:
            case 101:
                for (int i = 0; i < orderjsonarray.length(); i++) {
                    JSONObject itemjson = orderjsonarray.getJSONObject(i);
                    String clickdate = itemjson.getString("SaleDate");
                    Date clickd = MUtil.strDate2ObjDate("yyyy-MM-dd", clickdate);
                    if (date.equals(clickd)) {
                        iscontain = true;
                        containvalue = String.valueOf(itemjson.getDouble("SaleAmount"));
                        break;
                    }
                }
                break;
			// Unknown types append "0" for every day and never read the array, so a null array
			// causes no error here.
			default:
				break;
		}
		if (iscontain) {
			drawvalue.add(containvalue);
			if (max < Double.parseDouble(containvalue)) {
				max = Double.parseDouble(containvalue);
			}
		} else {
			drawvalue.add("0");
		}
		return max;
	}

	/**
	 * Fallback chart: seven date keys with all values "0". With max set to 1.0, each bar height
	 * works out to 0.
	 */
	private void dailyNull() {
		ArrayList<String> drawkey = new ArrayList<String>(); /* 日 */
		ArrayList<String> drawvalue = new ArrayList<String>(); /* 订单数金额 */
		Date t = new Date(); // new date(); 为获得今天的日期
		Double max = 1.0;
		for (int i = 6; i >= 0; i--) { /* 获得前6天日期 */
			Date yesterday = new Date(t.getTime() - 86400000L * i);
			String temp = MUtil.getStringDate(yesterday.getTime());
			drawkey.add(temp);
			drawvalue.add("0");
		}
		drawView(item_view, drawkey, drawvalue, max);
	}

	/**
	 * Fills the seven columns in order from value and key indexes 0 to 6, so key must hold at
	 * least seven entries. When value is empty every column shows "0". Any exception is only
	 * printed, which leaves the columns set before it as they were.
	 */
	private void drawView(LinearLayout v, ArrayList<String> key, ArrayList<String> value, Double max) {
		try {
			// This local item_view is the chart row inside the passed layout and hides the field
			// of the same name.
			LinearLayout item_view = (LinearLayout) v.findViewById(R.id.ll_my_sales_item);
			item_view.setVisibility(View.VISIBLE);

			TextView t = (TextView) item_view.findViewById(R.id.ll_my_sales_title);

			FontManager.setFont(t, this, "fonts/zhunyuan.ttf");
			t.setText(title);
			/* 第一列 */
			TextView text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text1);
			TextView date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date1);
			TextView image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image1);
			// The bar's current height is the full-scale height that the value is scaled against.
			int Height = image_view.getHeight();
			int h = 0;
			int size = value.size();
			String drawvalue = "";
			ViewGroup.LayoutParams p;
			Log.e("drawView", "==========value=：" + value);
			if (size != 0) {
				drawvalue = value.get(0);
			} else {
				drawvalue = "0";
			}
			text_view.setText(getFormatData(drawvalue));
			// substring(5) drops the first five characters; with a yyyy-MM-dd key this leaves
			// MM-dd.
			date_view.setText(key.get(0).substring(5));
			// Bars below the maximum get the description colour, so only the highest bar keeps its
			// default background.
			if (Double.parseDouble(drawvalue) != max) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			/* 柱高按最大值等比缩放 */
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			/* 第二列 */
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text2);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date2);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image2);
			Height = image_view.getHeight();
			if (size != 0) {
				drawvalue = value.get(1);
			} else {
				drawvalue = "0";
			}
			text_view.setText(getFormatData(drawvalue));
			date_view.setText(key.get(1).substring(5));

			if (Double.parseDouble(drawvalue) != max) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			/* 第三列 */
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text3);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date3);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image3);
			Height = image_view.getHeight();
			if (size != 0) {
				drawvalue = value.get(2).toString();
			} else {
				drawvalue = "0";
			}
			text_view.setText(getFormatData(drawvalue));
			date_view.setText(key.get(2).substring(5));

			if (Double.parseDouble(drawvalue) != max) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			/* 第四列 */
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text4);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date4);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image4);
			Height = image_view.getHeight();
			if (size != 0) {
				drawvalue = value.get(3);
			} else {
				drawvalue = "0";
			}
			text_view.setText(getFormatData(drawvalue));
			date_view.setText(key.get(3).substring(5));

			if (Double.parseDouble(drawvalue) != max) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			/* 第五列 */
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text5);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date5);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image5);
			Height = image_view.getHeight();
			if (size != 0) {
				drawvalue = value.get(4);
			} else {
				drawvalue = "0";
			}
			text_view.setText(getFormatData(drawvalue));
			date_view.setText(key.get(4).substring(5));

			if (Double.parseDouble(drawvalue) != max) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			/* 第六列 */
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text6);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date6);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image6);
			Height = image_view.getHeight();
			// Unlike the other columns, this bar is made visible before it is sized, and is made
			// visible again after.
			image_view.setVisibility(View.VISIBLE);
			if (size != 0) {
				drawvalue = value.get(5);
			} else {
				drawvalue = "0";
			}
			text_view.setText(getFormatData(drawvalue));
			date_view.setText(key.get(5).substring(5));

			if (Double.parseDouble(drawvalue) != max) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			/* 第七列 */
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text7);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date7);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image7);
			Height = image_view.getHeight();
			if (size != 0) {
				drawvalue = value.get(6);
			} else {
				drawvalue = "0";
			}
			text_view.setText(getFormatData(drawvalue));
			date_view.setText(key.get(6).substring(5));

			// The seventh column, today, skips the colour step and keeps its default background
			// whatever its value.
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Type 101 shows two decimal places; every other type shows none.
     */
    private String getFormatData(String drawvalue) {
        int zero = 0;
        if (type == 101) {
            zero = 2;
        }
        return DecimalUtils.onDecimalFormat(drawvalue, zero);

    }

    /**
     * Binds one row per listkey entry, taking the value from listvalue at the same index; a
     * recycled row reuses the text views stored in its tag.
     */
    public class ListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;

		public ListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listkey.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView = null;

			if (convertView == null) {
                itemView = new ItemView();
                convertView = layoutInflater.inflate(R.layout.item_sales, null);
                itemView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                itemView.tv_sales = (TextView) convertView.findViewById(R.id.tv_sales);
                // Rows use a different font file from the chart and title views.
                FontManager.setFont(itemView.tv_time, SaleDetailActivity.this, "fonts/xiyuan.ttf");
                FontManager.setFont(itemView.tv_sales, SaleDetailActivity.this, "fonts/xiyuan.ttf");
                convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			/* 设置时间和销售额的格式 */
			itemView.tv_time.setText(" " + listkey.get(position));

			itemView.tv_sales.setText(DecimalUtils.onDecimalFormat(listvalue.get(position), 0));
			// This second call replaces the text set just above, so the row shows the
			// type-dependent format from getFormatData.
			itemView.tv_sales.setText(getFormatData(listvalue.get(position)));

			return convertView;
		}

		class ItemView {
			TextView tv_time;
			TextView tv_sales;
		}

	}

	/* 定时 */
	private Runnable r = new Runnable() {
		@Override
		public void run() {
			initValue();
		}
	};

	@Override
	protected void onDestroy() {
		destroyView(Top.findViewById(R.id.img_top_back_back));
		destroyView(Top.findViewById(R.id.img_top_back_logo));
		destroyView(Top.findViewById(R.id.img_top_menu_logo));
		destroyView(Top.findViewById(R.id.et_search_text));
		destroyView(Top.findViewById(R.id.img_search_clear));
		destroyView(Top.findViewById(R.id.img_top_share));
		destroyView(Top.findViewById(R.id.img_top_add));
		destroyView(Top.findViewById(R.id.img_top_preview));
		destroyView(Top.findViewById(R.id.img_top_find));
		Top.removeAllViews();
		Top.removeAllViewsInLayout();

		getResources().flushLayoutCache();
		super.onDestroy();
	}

	/**
	 * Acts only on a view that has a background: it detaches the drawable's callback, clears the
	 * drawing cache and background, and then asks the runtime to collect garbage.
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
					System.gc();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
