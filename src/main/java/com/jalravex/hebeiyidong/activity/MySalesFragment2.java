/*
 * Shows a sales dashboard page with a header chosen by the stored identity and seven bar charts of
 * daily figures, each covering seven days. When the page becomes visible, initValue starts a
 * ShopperDailySaleStatisticList task with stored ids and the handler. A reply with what 230 goes
 * to dailyData, which keeps the Data object in allDataJson, builds one value list per series with
 * addDrawValue and sizes the bars in drawView. Tapping a chart's detail label sends that series'
 * JSON array to SaleDetailActivity, and the rank entries open rank screens. The task field marks a
 * request in flight, and stopAllTask clears it after a reply, on hide and on destroy so the next
 * visible hint requests again.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.ShopperDailySaleStatisticList;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.MUtil;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySalesFragment2 extends Fragment {

    private Context mContext = null;
    SharedPreferencesHelper sharedPreferencesHelper = null;

    LinearLayout Top;
    LinearLayout ll_back;

    private LinearLayout order_view;
    private LinearLayout amount_view;
    private LinearLayout visit_view;
    private LinearLayout amount_view1;
    private LinearLayout visit_view1;
    private LinearLayout amount_recharge;
    private LinearLayout amount_business;
    private LinearLayout item_view;

    private TextView text_view;
    private TextView date_view;
    private TextView image_view;
    private TextView title;
    private TextView tvRank;//排名


    private LinearLayout share_view;
    private LinearLayout profit_view;

    /**
     * Set in onCreateView from the stored IdentityId and true only when it equals 2; it picks
     * which header is shown and which header view dailyData writes the progress text into.
     */
    private boolean isStaff = true;//default is staff
    private TextView tv_other_rank;
    private TextView tv_show_all_rank;

    private TextView tvStaffMoney;//普通店员的身价
    /**
     * Holds the last visible hint, so onCreateView can load data for a page shown before its view
     * existed, and so only a hide that follows a show cancels the request.
     */
    private boolean TAG_VISIBLE = false;
    private LinearLayout ll_shopkeeper_rank_enter;
    private LinearLayout ll_staff_rank_enter;
    private TextView tv_shopkeeper_rank;
    private TextView tv_staff_rank;
    private TextView tvShopperFinish;
    /**
     * The Data object of the last reply that reached dailyData; it stays null until then, and the
     * detail clicks do nothing while it is null.
     */
    private JSONObject allDataJson = null;

    /**
     * Each of these strings is both the key of a series array in the reply's Data object and the
     * tag of the matching detail label, which is how a click finds its array.
     */
    private String dailyOrderNumList = "DailyOrderNumList";//每日订单量ListBean
    private String dailyOrderAmountList = "DailyOrderAmountList";//每日交易额ListBean
    private String dailyVisitAmountList = "DailyVisitAmountList";//每日访问量ListBean
    private String dailyShareVisitAmountList = "DailyShareVisitAmountList";//每日分享到访量ListBean
    private String dailyOrderGrossAmountList = "DailyOrderGrossAmountList"; // 每日总利润
    private String dailyRechargeAmountList = "DailyRechargeAmountList"; // 每日充值
    private String dailyBusinessAmountList = "DailyBusinessAmountList"; // 每日业务


    private View.OnClickListener clickListener = new MyClickListener();

    /**
     * Non-null only while a request is in flight; initValue checks it so repeated visible hints do
     * not start a second request.
     */
    ShopperDailySaleStatisticList shopperDailySaleStatisticList = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_sale_statistic, container, false);

        mContext = getActivity();
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
        // Identity 2 selects the staff header; any other value selects the shopkeeper header.
        isStaff = sharedPreferencesHelper.getIntegerValue("IdentityId") == 2;
        // Must run before any data arrives, since dailyData and drawView write into the views
        // found here.
        initView(v);
        // A visible hint that came before the view (a pager's first page) loads the data now.
        if (TAG_VISIBLE) {
            initValue();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reply must not reach the fragment once it has left its screen.
        stopAllTask();
        // Cancelling the task does not drop a message already posted to the handler; clearing the
        // queue stops dailyData from running after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            TAG_VISIBLE = true;
            // mContext is null until onCreateView has run, so an early show only records the flag
            // and the load waits for the view.
            if (mContext != null) {
                initValue();
            }
        } else {
            // Repeated false hints do nothing after the first; the request is cancelled only once
            // per show.
            if (TAG_VISIBLE) {
                TAG_VISIBLE = false;
                destroyValue();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Finds the staff header views, sets their font and wires the two rank labels to the shared
     * listener; dailyData later writes the progress text into tvStaffMoney.
     */
    private void initStaffTopView(View v) {

        tvStaffMoney = (TextView) v.findViewById(R.id.tv_sales_profit_money);

        tv_other_rank = (TextView) v.findViewById(R.id.tv_other_rank);

        tv_show_all_rank = (TextView) v.findViewById(R.id.tv_show_all_rank);

        FontManager.setFont(tvStaffMoney, mContext, "fonts/xiyuan.ttf");
        FontManager.setFont(tv_other_rank, mContext, "fonts/xiyuan.ttf");
        FontManager.setFont(tv_show_all_rank, mContext, "fonts/xiyuan.ttf");

        tv_other_rank.setOnClickListener(clickListener);

        tv_show_all_rank.setOnClickListener(clickListener);
    }

    /**
     * Both the container and the label of each rank entry map to one case in the listener, so
     * either tap opens the same rank screen.
     */
    private void initShopKeeperTopView(View v) {

        ll_shopkeeper_rank_enter = (LinearLayout) v.findViewById(R.id.ll_shopkeeper_rank_enter);
        ll_shopkeeper_rank_enter.setOnClickListener(clickListener);

        ll_staff_rank_enter = (LinearLayout) v.findViewById(R.id.ll_staff_rank_enter);
        ll_staff_rank_enter.setOnClickListener(clickListener);

        tvShopperFinish = (TextView) v.findViewById(R.id.tv_sales_target);
        tv_shopkeeper_rank = (TextView) v.findViewById(R.id.tv_shopkeeper_rank);
        tv_staff_rank = (TextView) v.findViewById(R.id.tv_staff_rank);

        FontManager.setFont(tvShopperFinish, mContext, "fonts/xiyuan.ttf");
        FontManager.setFont(tv_shopkeeper_rank, mContext, "fonts/xiyuan.ttf");
        FontManager.setFont(tv_staff_rank, mContext, "fonts/xiyuan.ttf");

        tv_shopkeeper_rank.setOnClickListener(clickListener);
        tv_staff_rank.setOnClickListener(clickListener);
    }


    /**
     * Each chart card is an instance of the same sub-layout, so ids are looked up inside the card,
     * and title is reused first for the card's heading and then for its detail label.
     */
    private void initView(View v) {
        if (isStaff) {
            ((LinearLayout) v.findViewById(R.id.staff_top)).setVisibility(View.VISIBLE);
            ((LinearLayout) v.findViewById(R.id.shopkeeper_top)).setVisibility(View.GONE);

            initStaffTopView(v);
        } else {
            ((LinearLayout) v.findViewById(R.id.staff_top)).setVisibility(View.GONE);
            ((LinearLayout) v.findViewById(R.id.shopkeeper_top)).setVisibility(View.VISIBLE);

            initShopKeeperTopView(v);
        }

        TextView tv_finish = (TextView) v.findViewById(R.id.tvfinish);
        FontManager.setFont(tv_finish, mContext, "fonts/zhunyuan.ttf");



        // Looks up the same id as tvShopperFinish in the shopkeeper header.
        tvRank = (TextView) v.findViewById(R.id.tv_sales_target);
        FontManager.setFont(tvRank, mContext, "fonts/zhunyuan.ttf");



        order_view = (LinearLayout) v.findViewById(R.id.ll_my_sales_order);
        order_view.setBackgroundColor(getResources().getColor(R.color.white));
        title = (TextView) order_view.findViewById(R.id.ll_my_sales_title);
        FontManager.setFont(title, mContext, "fonts/zhunyuan.ttf");
        setImageViewIcon((ImageView) order_view.findViewById(R.id.iv_my_sales_title), R.drawable.myinfo_daily_order);
        title.setText(getString(R.string.SaleActivity_order_title));
        title = (TextView) order_view.findViewById(R.id.ll_my_sales_detail);
        FontManager.setFont(title, mContext, "fonts/xiyuan.ttf");
        title.setText(getString(R.string.SaleActivity_order_all));
        // The tag is the key the click handler uses to pull this series out of allDataJson.
        title.setTag(dailyOrderNumList);
        title.setOnClickListener(clickListener);

        amount_view = (LinearLayout) v.findViewById(R.id.ll_my_sales_amount);
        amount_view.setBackgroundColor(getResources().getColor(R.color.color_daily_trade));
        title = (TextView) amount_view.findViewById(R.id.ll_my_sales_title);
        FontManager.setFont(title, mContext, "fonts/zhunyuan.ttf");
        setImageViewIcon((ImageView) amount_view.findViewById(R.id.iv_my_sales_title), R.drawable.myinfo_daily_trade);
        title.setText(getString(R.string.SaleActivity_amount_title));
        title = (TextView) amount_view.findViewById(R.id.ll_my_sales_detail);
        FontManager.setFont(title, mContext, "fonts/xiyuan.ttf");
        title.setText(getString(R.string.SaleActivity_amount_all));
        title.setTag(dailyOrderAmountList);
        title.setOnClickListener(clickListener);

        visit_view = (LinearLayout) v.findViewById(R.id.ll_my_sales_visit);
        visit_view.setBackgroundColor(getResources().getColor(R.color.color_daily_access));
        title = (TextView) visit_view.findViewById(R.id.ll_my_sales_title);
        FontManager.setFont(title, mContext, "fonts/zhunyuan.ttf");
        setImageViewIcon((ImageView) visit_view.findViewById(R.id.iv_my_sales_title), R.drawable.myinfo_daily_access);
        title.setText(getString(R.string.SaleActivity_visit_title));
        title = (TextView) visit_view.findViewById(R.id.ll_my_sales_detail);
        FontManager.setFont(title, mContext, "fonts/xiyuan.ttf");
        title.setText(getString(R.string.SaleActivity_visit_all));
        title.setTag(dailyVisitAmountList);
        title.setOnClickListener(clickListener);

        amount_view1 = (LinearLayout) v.findViewById(R.id.ll_my_daily_share);
        amount_view1.setBackgroundColor(getResources().getColor(R.color.color_daily_trade));
        title = (TextView) amount_view1.findViewById(R.id.ll_my_sales_title);
        FontManager.setFont(title, mContext, "fonts/zhunyuan.ttf");
        setImageViewIcon((ImageView) amount_view1.findViewById(R.id.iv_my_sales_title), R.drawable.myinfo_daily_trade);
        // The share card uses the same daily_share text for its heading and its detail label; the
        // profit card below does the same with litle_profit.
        title.setText(getString(R.string.daily_share));
        title = (TextView) amount_view1.findViewById(R.id.ll_my_sales_detail);
        FontManager.setFont(title, mContext, "fonts/xiyuan.ttf");
        title.setText(getString(R.string.daily_share));
        title.setTag(dailyShareVisitAmountList);
        title.setOnClickListener(clickListener);


        visit_view1 = (LinearLayout) v.findViewById(R.id.ll_daily_profit);
        visit_view1.setBackgroundColor(getResources().getColor(R.color.color_daily_access));
        title = (TextView) visit_view1.findViewById(R.id.ll_my_sales_title);
        FontManager.setFont(title, mContext, "fonts/zhunyuan.ttf");
        setImageViewIcon((ImageView) visit_view1.findViewById(R.id.iv_my_sales_title), R.drawable.myinfo_daily_access);
        title.setText(getString(R.string.litle_profit));
        title = (TextView) visit_view1.findViewById(R.id.ll_my_sales_detail);
        FontManager.setFont(title, mContext, "fonts/xiyuan.ttf");
        title.setText(getString(R.string.litle_profit));
        title.setTag(dailyOrderGrossAmountList);
        title.setOnClickListener(clickListener);

        amount_recharge = (LinearLayout) v.findViewById(R.id.ll_daily_recharge);
        amount_recharge.setBackgroundColor(getResources().getColor(R.color.color_daily_access));
        title = (TextView) amount_recharge.findViewById(R.id.ll_my_sales_title);
        FontManager.setFont(title, mContext, "fonts/zhunyuan.ttf");
        setImageViewIcon((ImageView) amount_recharge.findViewById(R.id.iv_my_sales_title), R.drawable.myinfo_daily_order);
        title.setText(getString(R.string.daily_recharge));
        title = (TextView) amount_recharge.findViewById(R.id.ll_my_sales_detail);
        FontManager.setFont(title, mContext, "fonts/xiyuan.ttf");
        title.setText(getString(R.string.SaleActivity_recharge_title));
        title.setTag(dailyRechargeAmountList);
        title.setOnClickListener(clickListener);

        amount_business = (LinearLayout) v.findViewById(R.id.ll_daily_business);
        amount_business.setBackgroundColor(getResources().getColor(R.color.color_daily_access));
        title = (TextView) amount_business.findViewById(R.id.ll_my_sales_title);
        FontManager.setFont(title, mContext, "fonts/zhunyuan.ttf");
        setImageViewIcon((ImageView) amount_business.findViewById(R.id.iv_my_sales_title), R.drawable.myinfo_daily_order);
        title.setText(getString(R.string.daily_business));
        title = (TextView) amount_business.findViewById(R.id.ll_my_sales_detail);
        FontManager.setFont(title, mContext, "fonts/xiyuan.ttf");
        title.setText(getString(R.string.SaleActivity_business_all));
        title.setTag(dailyBusinessAmountList);
        title.setOnClickListener(clickListener);


    }

    /**
     * The drawable is set as the view's background rather than its image, so it is drawn stretched
     * to the view's bounds.
     */
    private void setImageViewIcon(ImageView iv, int res) {
        Drawable img = getResources().getDrawable(res);
        iv.setBackgroundDrawable(img);
    }

    /**
     * Does nothing while a request is already in flight; the field is cleared after each reply,
     * which lets the next call start a new one.
     */
    private void initValue() {
        if (shopperDailySaleStatisticList == null) {
            shopperDailySaleStatisticList = new ShopperDailySaleStatisticList(mContext, handler);
            long loginuserid = sharedPreferencesHelper.getLongValue("storeMasterId");
            int identityid = sharedPreferencesHelper.getIntegerValue("IdentityId");
            String StoreId = sharedPreferencesHelper.getStringValue("storeid");
            // Order is identity, storeMasterId, store id; the task receives them as its execute
            // arguments.
            String[] params = {String.valueOf(identityid), String.valueOf(loginuserid), StoreId};
            shopperDailySaleStatisticList.execute(params);
        }
    }

    private void dailyData(JSONObject value) {
        Log.e("JSONObject", "======：   " + value);
        System.out.println("dailyData=" + value);
        try {
            JSONObject jsonObject = value.getJSONObject("Data");
            allDataJson = jsonObject;
            // SaleCompleteProcess is shown as sent; when blank, staff see the currency prefix with
            // 0.0 and shopkeepers see 0.0%. A missing key throws and ends in the catch, so no
            // chart is drawn.
            if (isStaff) {
                String salegross = jsonObject.getString("SaleCompleteProcess");
                if (salegross != null && !salegross.equals("")) {
                    tvStaffMoney.setText(jsonObject.getString("SaleCompleteProcess"));
                } else {
                    tvStaffMoney.setText(getString(R.string.menu_sliding_unit) + "0.0");
                }

            } else {
                String salecomlete = jsonObject.getString("SaleCompleteProcess");
                if (salecomlete != null && !salecomlete.equals("")) {

                    tvShopperFinish.setText(salecomlete);
                } else {
                    tvShopperFinish.setText("0.0%");
                }
            }

            ArrayList<String> drawkey = new ArrayList<String>();
            ArrayList<String> drawvalue = new ArrayList<String>();
            ArrayList<String> drawvalue1 = new ArrayList<String>();
            ArrayList<String> drawvalue2 = new ArrayList<String>();
            ArrayList<String> drawvalue3 = new ArrayList<String>();
            ArrayList<String> drawvalue4 = new ArrayList<String>();
            ArrayList<String> drawvalue5 = new ArrayList<String>();
            ArrayList<String> drawvalue6 = new ArrayList<String>();
            // One reading of the clock serves all seven days, so every series gets the same day
            // keys.
            Date t = new Date();
            Double max = 0.0;
            Double max1 = 0.0;
            Double max2 = 0.0;
            Double max3 = 0.0;
            Double max4 = 0.0;
            Double max5 = 0.0;
            Double max6 = 0.0;
            // today and the six days before it
            for (int i = 0; i <= 6; i++) {
                // Steps back whole days of 86,400,000 ms; i = 0 is today, so slot 1 of every chart
                // is today and slot 7 is six days ago. Reparsing the formatted day with yyyy-MM-dd
                // gives a date that can equal a SaleDate parsed with the same pattern.
                Date yesterday = new Date(t.getTime() - 86400000L * i);
                String temp = MUtil.getStringDate(yesterday.getTime());
                Date tempdate = MUtil.strDate2ObjDate("yyyy-MM-dd", temp);
                drawkey.add(temp);

                // Each call appends one entry for this day and returns its numeric value, so each
                // max ends as the largest value of its series over the seven days, never below 0;
                // drawView scales the bars by it.
                max = Math.max(max, addDrawValue(drawvalue, jsonObject, dailyOrderNumList, tempdate));
                max1 = Math.max(max1, addDrawValue(drawvalue1, jsonObject, dailyOrderAmountList, tempdate));
                max2 = Math.max(max2, addDrawValue(drawvalue2, jsonObject, dailyVisitAmountList, tempdate));
                max3 = Math.max(max3, addDrawValue(drawvalue3, jsonObject, dailyShareVisitAmountList, tempdate));
                max4 = Math.max(max4, addDrawValue(drawvalue4, jsonObject, dailyOrderGrossAmountList, tempdate));
                max5 = Math.max(max5, addDrawValue(drawvalue5, jsonObject, dailyRechargeAmountList, tempdate));
                max6 = Math.max(max6, addDrawValue(drawvalue6, jsonObject, dailyBusinessAmountList, tempdate));


            }

            drawView(order_view, drawkey, drawvalue, max);
            drawView(amount_view, drawkey, drawvalue1, max1);
            drawView(visit_view, drawkey, drawvalue2, max2);
            drawView(amount_view1, drawkey, drawvalue3, max3);
            drawView(visit_view1, drawkey, drawvalue4, max4);
            drawView(amount_recharge, drawkey, drawvalue5, max5);
            drawView(amount_business, drawkey, drawvalue6, max6);
        } catch (Exception e1) {
            e1.printStackTrace();
            Toast.makeText(mContext, getString(R.string.SaleActivity_data_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans the series array for the first item whose SaleDate matches date, appends its
     * SaleAmount string as is so a blank stays blank on screen, and returns the amount as a
     * number, or 0 when it is absent, blank or negative. A missing array or an unreadable item
     * ends in the catch, which appends 0. Example: an item for the day with SaleAmount 12.5
     * appends "12.5" and returns 12.5.
     */
    private Double addDrawValue(ArrayList<String> drawvalue, JSONObject jsonObject, String key, Date date) throws Exception {
        boolean iscontain = false;
        String containvalue = "";
        Double max = 0.0;
        try {
            JSONArray orderjsonarray = jsonObject.getJSONArray(key);
            for (int i = 0; i < orderjsonarray.length(); i++) {
                JSONObject itemjson = orderjsonarray.getJSONObject(i);
                String orderdate = itemjson.getString("SaleDate");
                Date objorderdate = MUtil.strDate2ObjDate("yyyy-MM-dd", orderdate);
                // Only the first match counts; later items with the same date are ignored.
                if (date.equals(objorderdate)) {
                    iscontain = true;
                    containvalue = itemjson.getString("SaleAmount");
                    break;
                }
            }
            if (iscontain) {
                drawvalue.add(containvalue);
                if (containvalue.equals("")) {
                    containvalue = "0";
                }
                if (max < Double.parseDouble(containvalue)) {
                    max = Double.parseDouble(containvalue);
                }
            } else {
                drawvalue.add("0");
            }
        } catch (Exception e) {
            drawvalue.add("0");
            e.printStackTrace();
        }
        return max;
    }

    /**
     * Fills the card's seven fixed slots in order, slot n taking value n-1 and key n-1; a slot
     * with no value shows 0. Any exception stops at the failing slot and leaves the later slots as
     * they were.
     */
    private void drawView(LinearLayout v, ArrayList<String> key, ArrayList<String> value, Double max) {
        try {
            int valuesize = value.size();
            String drawvalue = "";
            item_view = (LinearLayout) v.findViewById(R.id.ll_my_sales_item);
            item_view.setVisibility(View.VISIBLE);
            text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text1);
            date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date1);
            image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image1);
            // The tallest bar gets 54% of the card's current height; before the card is laid out
            // getHeight is 0 and every bar gets height 0. Example: a 200 px card gives 108, so
            // value 5 with max 10 yields a 54 px bar.
            int Height = (int) ((double) v.getHeight() * 0.54);
            Log.d(TAG, "v.height : " + v.getHeight());
            if (valuesize >= 1) {
                drawvalue = value.get(0);
            } else {
                drawvalue = "0";
            }
            text_view.setText(drawvalue);
            // key must hold at least seven entries; substring(5) drops the first five characters,
            // turning a yyyy-MM-dd key into MM-dd.
            date_view.setText(key.get(0).substring(5));
            // In every slot an empty value stays blank in the text but counts as 0 for the bar
            // height.
            if (drawvalue.equals("")) {
                drawvalue = "0";
            }
            // The value over the series max sets the fraction of Height; the int cast drops any
            // fraction of a pixel.
            int h = (int) (Height * Double.parseDouble(drawvalue) / max);
            ViewGroup.LayoutParams params = image_view.getLayoutParams();
            params.height = h;
            image_view.setLayoutParams(params);
            image_view.setVisibility(View.VISIBLE);

            // Slots 2 to 7 repeat the same steps with their own ids.
            text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text2);
            date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date2);
            image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image2);
            if (valuesize >= 2) {
                drawvalue = value.get(1);
            } else {
                drawvalue = "0";
            }
            text_view.setText(drawvalue);
            date_view.setText(key.get(1).substring(5));
            if (drawvalue.equals("")) {
                drawvalue = "0";
            }
            h = (int) (Height * Double.parseDouble(drawvalue) / max);
            params = image_view.getLayoutParams();
            params.height = h;
            image_view.setLayoutParams(params);
            image_view.setVisibility(View.VISIBLE);

            if (valuesize >= 3) {
                drawvalue = value.get(2);
            } else {
                drawvalue = "0";
            }
            text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text3);
            date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date3);
            image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image3);
            text_view.setText(drawvalue);
            date_view.setText(key.get(2).substring(5));
            if (drawvalue.equals("")) {
                drawvalue = "0";
            }
            h = (int) (Height * Double.parseDouble(drawvalue) / max);
            params = image_view.getLayoutParams();
            params.height = h;
            image_view.setLayoutParams(params);
            image_view.setVisibility(View.VISIBLE);

            if (valuesize >= 4) {
                drawvalue = value.get(3);
            } else {
                drawvalue = "0";
            }
            text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text4);
            date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date4);
            image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image4);
            text_view.setText(drawvalue);
            date_view.setText(key.get(3).substring(5));
            if (drawvalue.equals("")) {
                drawvalue = "0";
            }
            h = (int) (Height * Double.parseDouble(drawvalue) / max);
            params = image_view.getLayoutParams();
            params.height = h;
            image_view.setLayoutParams(params);
            image_view.setVisibility(View.VISIBLE);

            if (valuesize >= 5) {
                drawvalue = value.get(4);
            } else {
                drawvalue = "0";
            }
            text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text5);
            date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date5);
            image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image5);
            text_view.setText(drawvalue);
            date_view.setText(key.get(4).substring(5));
            if (drawvalue.equals("")) {
                drawvalue = "0";
            }
            h = (int) (Height * Double.parseDouble(drawvalue) / max);
            params = image_view.getLayoutParams();
            params.height = h;
            image_view.setLayoutParams(params);
            image_view.setVisibility(View.VISIBLE);

            if (valuesize >= 6) {
                drawvalue = value.get(5);
            } else {
                drawvalue = "0";
            }
            text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text6);
            date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date6);
            image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image6);
            text_view.setText(drawvalue);
            date_view.setText(key.get(5).substring(5));
            if (drawvalue.equals("")) {
                drawvalue = "0";
            }
            h = (int) (Height * Double.parseDouble(drawvalue) / max);
            params = image_view.getLayoutParams();
            params.height = h;
            image_view.setLayoutParams(params);
            image_view.setVisibility(View.VISIBLE);

            if (valuesize >= 7) {
                drawvalue = value.get(6);
            } else {
                drawvalue = "0";
            }
            text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text7);
            date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date7);
            image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image7);
            text_view.setText(drawvalue);
            date_view.setText(key.get(6).substring(5));
            if (drawvalue.equals("")) {
                drawvalue = "0";
            }
            h = (int) (Height * Double.parseDouble(drawvalue) / max);
            params = image_view.getLayoutParams();
            params.height = h;
            image_view.setLayoutParams(params);
            image_view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * One listener serves every clickable view and dispatches on view id; the seven detail labels
     * share one id and differ only by their tag.
     */
    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_my_sales_detail:
                    String data;
                    try {
                        if (allDataJson != null) {
                            // Sends the series array as a JSON string with the label's text as
                            // title and type 100. A tag missing from the data throws
                            // JSONException, and nothing opens.
                            data = allDataJson.getJSONArray(v.getTag().toString()).toString();

                            Intent intentSaleDetail = new Intent(mContext, SaleDetailActivity.class);
                            intentSaleDetail.putExtra("title", ((TextView) v).getText());
                            intentSaleDetail.putExtra("data", data);
                            intentSaleDetail.putExtra("type", 100);
                            startActivity(intentSaleDetail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.tv_other_rank:
                    Intent intentMySaleRank = new Intent(mContext, MySaleRankActivity.class);
                    // MySaleRankActivity gets false from the staff entries and true from the
                    // shopkeeper entries as its shopkeeper flag.
                    intentMySaleRank.putExtra("shopkeeper", false);
                    startActivity(intentMySaleRank);
                    break;
                case R.id.tv_show_all_rank:
                    Intent intent = new Intent(getActivity(), TotalRankActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.ll_shopkeeper_rank_enter:
                case R.id.tv_shopkeeper_rank:
                    Intent intentkeeper = new Intent(mContext, MySaleRankActivity.class);
                    intentkeeper.putExtra("shopkeeper", true);
                    startActivity(intentkeeper);
                    break;
                case R.id.ll_staff_rank_enter:
                case R.id.tv_staff_rank:
                    Intent intentstaff = new Intent(mContext, MySaleRankActivity.class);
                    intentstaff.putExtra("shopkeeper", false);
                    startActivity(intentstaff);
                    break;
                default:

                    break;
            }
        }
    }

    private String TAG = "MySalesFragment2";
    /**
     * Built with the looper of the thread that constructs the fragment, so replies are handled on
     * that thread.
     */
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed first, whatever the reply.
            ProgressDialogOperate.dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                    // A reply whose ResultCode is not 1000 shows its Message and returns before
                    // the switch, so no data is applied.
                    if (jsonObject.getInt("ResultCode") != 1000) {
                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                switch (msg.what) {
                    // 230 carries the statistics; the task is cleared afterwards so the next
                    // visible hint requests again.
                    case 230:
                        dailyData(jsonObject);
                        stopAllTask();
                        break;

                    case 0:
                        //请求出错
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                stopAllTask();
            }
        }

    };

    /**
     * Cancels with interruption allowed and clears the field, which is what lets initValue start a
     * new request.
     */
    private void stopAllTask() {
        if (shopperDailySaleStatisticList != null) {
            shopperDailySaleStatisticList.cancel(true);
            shopperDailySaleStatisticList = null;
        }
    }

    /**
     * Called when the page is hidden: cancels the request and flushes the resources' layout cache;
     * errors are only logged.
     */
    private void destroyValue() {
        try {
            stopAllTask();
            getResources().flushLayoutCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the background drawable's callback and removes the background; a null view or one
     * without a background is left alone, and errors are only logged.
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


}
