/*
 * Shows a seller's order rate, sales ranking, total profit and monthly profit, and opens detail
 * screens from the profit panels. On creation it starts two background requests, one for the
 * ranking list and one for profit. It then fills the screen from JSON cached in shared
 * preferences, so values show before the replies arrive. Replies come back as messages to one
 * handler, which parses them, refreshes the views and writes the new JSON back to the cache. The
 * two task fields act as guards: a request starts only while its field is null, and the finishing
 * and failing paths clear the field so a later call can start a new one.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.MyProfitAsyncTask;
import com.jalravex.hebeiyidong.task.SallerBoardListAsyncTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.MUtil;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MySalesFragment extends Fragment {
	
	private Context mContext = null;
	
	/**
	 * Last sales JSON, from the "sales_json" cache or from a profit reply with "countOrderList"
	 * and "totalSales" removed; it is read for "myorderrate".
	 */
	private JSONObject SALES_JSON = null;
	
	/**
	 * "Data" object of the last successful profit reply, or of the "profit_json" cache; it is read
	 * for "profit" and "monthSummary" and passed to ProfitActivity.
	 */
	private JSONObject PROFIT_JSON = null;
	
	/**
	 * Month string from MUtil.getStringMonth(), set on each profit refresh and sent as the "month"
	 * extra; it stays null until a refresh gets that far, so the month panel sends null before
	 * then.
	 */
	private String now = null;
	
	
	SharedPreferencesHelper sharedPreferencesHelper = null;
	
	/**
	 * Non-null only while a profit request is held; myProfitTasktask checks it so that a second
	 * request is not started.
	 */
	private MyProfitAsyncTask myProfitAsyncTask = null;
	
	private TextView tv_rank;
	
	private TextView tv_paim;//排名
	
	private TextView tv_sales_profit_total;
	
	private TextView tv_sales_profit_month;
	
	private ImageView img_total;
	
	private ImageView img_month;
	
	private ImageView img_month_next;
	
	private ImageView img_total_next;
	
	private LinearLayout ll_total_profit;//点击按钮
	
	private LinearLayout ll_month_profit;//点击按钮
	
	private LinearLayout img_ground;//点击按钮整体区域
	
	private boolean TAG_VISIBLE = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mysales, container, false);
		mContext = getActivity();
		initView(v);
		initValue();
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The replies must not reach the fragment once it has left its screen.
		stopAllTask();
		if (mSallerBoard != null) {
			mSallerBoard.cancel(true);
			mSallerBoard = null;
		}
		handler.removeCallbacksAndMessages(null);
	}
	
	private void initView(View v) {
		v.findViewById(R.id.tv_paim_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentstaff = new Intent(getActivity(), MySaleRankActivity.class);
				intentstaff.putExtra("shopkeeper", false);
				startActivity(intentstaff);
			}
		});
		img_ground=(LinearLayout)v.findViewById(R.id.img_ground);
		img_ground.setOnClickListener(clickListener);
		ll_total_profit=(LinearLayout)v.findViewById(R.id.ll_total_profit);
		ll_month_profit=(LinearLayout)v.findViewById(R.id.ll_month_profit);
		ll_total_profit.setOnClickListener(clickListener);
		ll_month_profit.setOnClickListener(clickListener);
		tv_rank=(TextView) v.findViewById(R.id.tv_rank);
		tv_paim=(TextView) v.findViewById(R.id.tv_paim);
		tv_sales_profit_total=(TextView)v.findViewById(R.id.tv_sales_profit_total);
		tv_sales_profit_month=(TextView)v.findViewById(R.id.tv_sales_profit_month);
		img_total=(ImageView) v.findViewById(R.id.img_total);
		img_month=(ImageView)v.findViewById(R.id.img_month);
		img_total_next=(ImageView) v.findViewById(R.id.img_total_next);
		img_month_next=(ImageView) v.findViewById(R.id.img_month_next);
		
		//设置字体样式
		FontManager.setFont(tv_rank, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_sales_profit_month, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_sales_profit_total, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(v.findViewById(R.id.tv_month), mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(v.findViewById(R.id.tv_total), mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(v.findViewById(R.id.tv_month_next), mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(v.findViewById(R.id.tv_total_next), mContext, "fonts/xiyuan.ttf");
		
		
	}
	
	private void initValue() {
		try {
			img_month.setBackgroundResource(R.drawable.ic_activity_sales_total);
			img_month_next.setBackgroundResource(R.drawable.ic_activity_sales_preview);
			img_total.setBackgroundResource(R.drawable.ic_activity_sales_month);
			img_total_next.setBackgroundResource(R.drawable.ic_activity_sales_preview);
			sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
			
			// Both requests start before the cached JSON is parsed, so they go out even if the
			// parse below throws (no "sales_json" yet). The later profit calls then find the task
			// running and do nothing.
			myStaffRankAsyncTask();//调用服务接口
			myProfitTasktask();
			
			SALES_JSON = new JSONObject(sharedPreferencesHelper.getStringValue("sales_json"));
			String profit = sharedPreferencesHelper.getStringValue("profit_json");
			reflashSalesOrderForNewData();//刷新数据
			// With no cached profit a progress dialog covers the screen; the handler dismisses it
			// on the first message of any kind.
			if (profit == null) {
				ProgressDialogOperate.showProgressDialog(mContext, handler);
				myProfitTasktask();
			} else {
				PROFIT_JSON = new JSONObject(profit);
				reflashSalesProfit();
				myProfitTasktask();
			}
		} catch (Exception e) {
			// Any failure here, including a missing cache, is only logged; the requests already
			// started still refresh the screen when their replies arrive.
			e.printStackTrace();
		}
	}
	
	private void reflashSalesOrderForNewData() {
		try {
			// Keeps the text before the first "%" and adds one sign back, so " 12.5 % " and "12.5"
			// both show as "12.5%".
			String strMyRate=SALES_JSON.getString("myorderrate");
			Log.i("devlog","strMyRate="+strMyRate);
			String myrate;
			if (strMyRate.contains("%")){
				int posi = strMyRate.indexOf("%");
				myrate = strMyRate.substring(0, posi).trim();
			}else {
				myrate = strMyRate.trim();
			}
            tv_rank.setText(myrate+"%");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void handlerSalesProfit(String value) {
		try {
			JSONObject jo = new JSONObject(value);
			// Only ResultCode "1000" counts as success; any other code shows the server's
			// "Message" as a toast and leaves the screen and the cache unchanged.
			if (!jo.getString("ResultCode").equals("1000")) {
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
			} else {
				PROFIT_JSON = jo.getJSONObject("Data");
				reflashSalesProfit();
				sharedPreferencesHelper.putStringValue("profit_json", PROFIT_JSON.toString());
				// The same Data goes back through the handler as message 36, where it also becomes
				// the sales JSON; that path clears the profit task field too.
				handler.obtainMessage(36, PROFIT_JSON.toString()).sendToTarget();// 销售数据（myorderrate）也在收益的 Data 里
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void reflashSalesProfit() {
		try {
			Log.e("tv_sales_profit_total", "============PROFIT_JSON===："+"   "+PROFIT_JSON);
			String profit = PROFIT_JSON.getString("profit");
			// A profit of exactly "0" shows as "0.0"; any other string, such as "12", shows as
			// sent after the currency unit.
			if (TextUtils.equals(profit, "0")) {
				tv_sales_profit_total.setText(getString(R.string.menu_sliding_unit)+"0.0");
			} else {
				tv_sales_profit_total.setText(getString(R.string.menu_sliding_unit)+profit);
			}
			
			JSONArray ja = new JSONArray(PROFIT_JSON.getString("monthSummary"));
			JSONArray value = new JSONArray();
			
		    now = MUtil.getStringMonth();
			Log.e("tv_sales_profit_total", "============ja===："+"   "+ja);
			int length = ja.length();
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					JSONObject j = ja.getJSONObject(i);
					String month = j.getString("month");
					// A month shorter than 7 characters gets "0" inserted after its fifth
					// character, so a 6-character value becomes 7 characters; a value shorter than
					// 5 characters makes substring throw and lands in the catch below.
					if (month.length() < 7) {
						month = month.substring(0, 5) + "0" + month.substring(5);
						j.remove("month");
						j.put("month", month);
					}
					value.put(i, j);

					// The month label is overwritten for each entry, so the last entry of
					// monthSummary decides what stays on screen; an empty monthProfit shows "0.0".
					if (!TextUtils.isEmpty(j.getString("monthProfit"))) {
						tv_sales_profit_month.setText(getString(R.string.menu_sliding_unit)+j.getString("monthProfit"));
					}else {
						tv_sales_profit_month.setText(getString(R.string.menu_sliding_unit)+"0.0");
					}

				}
			} else {
				tv_sales_profit_month.setText(getString(R.string.menu_sliding_unit)+"0.0");
			}
		} catch (Exception e) {
			// Any failure while parsing shows the network-timeout toast and cancels the profit
			// request.
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
	}
	
	/**
	 * Cancels the profit request and clears its field so myProfitTasktask can start a fresh one;
	 * it does nothing when no request is held.
	 */
	private void stopAllTask(){
		if (myProfitAsyncTask != null) {
			myProfitAsyncTask.cancel(true);
			myProfitAsyncTask = null;
		}
	}
	
	private void myProfitTasktask() {
		if (myProfitAsyncTask == null) {
			myProfitAsyncTask = new MyProfitAsyncTask(mContext, handler);
			myProfitAsyncTask.execute(new String[] {});
		}
	}
	
	private SallerBoardListAsyncTask mSallerBoard = null;

	/**
	 * Starts the ranking request unless one is already held, passing in order the identity id, the
	 * stored "storeMasterId", "5" and "DESC".
	 */
	private void myStaffRankAsyncTask() {
		if (mSallerBoard == null) {
			long loginuserid = sharedPreferencesHelper.getLongValue("storeMasterId");
			int	identityid = sharedPreferencesHelper.getIntegerValue("IdentityId");
			String[] par = {String.valueOf(identityid), String.valueOf(loginuserid), "5", "DESC"};
			mSallerBoard = new SallerBoardListAsyncTask(handler,getActivity());
			mSallerBoard.execute(par);
		}
	}
	/**
	 * Handles the two profit panels; img_ground also uses this listener but falls to the default
	 * branch and does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.ll_total_profit:
					Intent i = new Intent(mContext, ProfitActivity.class);
					try {
						// When no profit has loaded, PROFIT_JSON is null and toString throws; the
						// catch swallows the error, so the tap opens nothing.
						i.putExtra("sales_json", PROFIT_JSON.toString());
						startActivity(i);
					} catch (Exception e) {}
					break;
				case R.id.ll_month_profit:
					Intent i2 = new Intent(mContext, ProfitDetailActivity.class);
					try {
						i2.putExtra("month", now);
						startActivity(i2);
					} catch (Exception e) {}
					break;
				default:
					break;
				}
			} catch (Exception e) {}
		}
	};

	@SuppressLint("NewApi")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 155:
					stopAllTask();
					break;
				// Profit reply: it is handled, then the task is cancelled and cleared whatever the
				// outcome.
				case 28:
					handlerSalesProfit(msg.obj.toString());
					stopAllTask();
					break;

				case 36:
					myProfitAsyncTask = null;
					Toast.makeText(mContext, getString(R.string.common_network_data_success), Toast.LENGTH_SHORT).show();
					SALES_JSON = new JSONObject(msg.obj.toString());// 将服务器返回的数据转成json
					// These two keys are dropped before the rest is cached as "sales_json".
					SALES_JSON.remove("countOrderList");
					SALES_JSON.remove("totalSales");
					sharedPreferencesHelper.putStringValue("sales_json", SALES_JSON.toString());//存储销售排名数据
					reflashSalesProfit();
					reflashSalesOrderForNewData();
					break;
				// Code 0 is treated as a timeout: a toast, then the profit request is cancelled.
				case 0:
					myProfitAsyncTask = null;
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 1036:
					Toast.makeText(mContext, getString(R.string.common_network_data_fail), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 231:
					// Ranking reply: the task is cleared first so a later call can start a new
					// one; a "Data" of "null" or empty leaves the ranking text unchanged,
					// otherwise its "RankNum" is shown.
					if (mSallerBoard != null) {
						mSallerBoard.cancel(true);
						mSallerBoard = null;
					}
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String data = jsonObject.getString("Data");
					Log.e("mSallerBoard", "===jsonObject=="+"："+jsonObject);
					if (!data.equalsIgnoreCase("null") && data.length() > 0) {
						JSONObject json = new JSONObject(data);
						if (tv_paim != null) {
							tv_paim.setText("我的销售排名："+json.getString("RankNum"));
						}
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};
	/**
	 * Returns a copy of the bitmap cut to a pie wedge: a white filled arc is drawn on a
	 * transparent canvas, then the source is drawn with SRC_IN, so only pixels under the wedge
	 * remain. Angles are in degrees as Canvas.drawArc takes them, with 0 at three o'clock and
	 * running clockwise, so angle -90 with maxAngle 90 keeps the top-right quarter of the image.
	 */
	public Bitmap getSector(Bitmap bitmap,float angle,float maxAngle) {
		Paint paint = new Paint();

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(Color.WHITE);

		canvas.drawArc(rectF, angle, maxAngle, true,paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, rect,rect, paint);

		return output;
	}


}
