/*
 * Shows a store's daily operating figures. When the view is created it reads the identity, user id
 * and store id from shared preferences, shows a progress dialog and starts one
 * ShopperDailySaleStatisticList request. The reply comes back through the handler, which passes
 * the JSON to onFormatJson; that method fills the sales-progress text and turns four daily lists
 * into four stack bar charts of at most seven bars each. Each chart's card then gets its full list
 * and title as a JSON tag and becomes clickable, opening SaleDetailActivity, while the two rank
 * texts open MySaleRankActivity. mStatisticListTask is shared by initValue, the handler and
 * onDestroy, and while it is non-null no second request starts.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.db.chart.Tools;
import com.db.chart.model.BarSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.StackBarChartView;
import com.db.chart.view.animation.Animation;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.ShopperDailySaleStatisticList;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class OperateFragment extends Fragment implements View.OnClickListener {
    private TextView tvSalesTarget, tvShopperFinish, tvStaffMoney;
    private StackBarChartView mOrderNum, mOrderAmount, mVisitAmount, mShareVisitAmount;
    private RelativeLayout card1, card2, card3, card4;
    // The running request, or null when none is running; the handler and onDestroy cancel it and
    // set it back to null, which lets a later initValue start a new one.
    private ShopperDailySaleStatisticList mStatisticListTask;
    private SharedPreferencesHelper mHelper = null;
    // True when the stored IdentityId is 2; it only changes the fallback text shown when
    // SaleCompleteProcess is empty.
    private boolean isStaff = true;

    // The dialog is shown first because the handler's finally block dismisses it when the reply
    // arrives. If a request is already running, the dialog still shows but no task starts, and the
    // running task's reply dismisses it.
    private void initValue() {
        ProgressDialogOperate.showProgressDialog(getActivity());
        if (mStatisticListTask == null) {
            mStatisticListTask = new ShopperDailySaleStatisticList(getActivity(), handler);
            long loginuserid = mHelper.getLongValue("storeMasterId");
            int identityid = mHelper.getIntegerValue("IdentityId");
            String StoreId = mHelper.getStringValue("storeid");
            // The task receives identity, user id and store id as strings, in this order.
            String[] p = new String[]{String.valueOf(identityid), String.valueOf(loginuserid), StoreId};
            mStatisticListTask.execute(p);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.operate_fragment, container, false);
        // mHelper must be set here, before initValue, which reads the login values from it.
        mHelper = SharedPreferencesHelper.getInstance(getActivity());
        isStaff = mHelper.getIntegerValue("IdentityId") == 2;
        tvSalesTarget = (TextView) rootView.findViewById(R.id.tv_sales_target);
        tvShopperFinish = (TextView) rootView.findViewById(R.id.tv_shopkeeper_rank);
        tvShopperFinish.setOnClickListener(this);
        tvStaffMoney = (TextView) rootView.findViewById(R.id.tv_staff_rank);
        tvStaffMoney.setOnClickListener(this);
        mOrderNum = (StackBarChartView) rootView.findViewById(R.id.chart1);
        mOrderAmount = (StackBarChartView) rootView.findViewById(R.id.chart2);
        mVisitAmount = (StackBarChartView) rootView.findViewById(R.id.chart3);
        mShareVisitAmount = (StackBarChartView) rootView.findViewById(R.id.chart4);
        card1 = (RelativeLayout) rootView.findViewById(R.id.card1);
        card2 = (RelativeLayout) rootView.findViewById(R.id.card2);
        card3 = (RelativeLayout) rootView.findViewById(R.id.card3);
        card4 = (RelativeLayout) rootView.findViewById(R.id.card4);
        // Called last, so every view the reply fills has already been found.
        initValue();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reply must not reach the fragment once it has left its screen.
        if (mStatisticListTask != null) {
            mStatisticListTask.cancel(true);
            mStatisticListTask = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    // Nothing is drawn unless isSuccess accepts the reply, and that method shows the server
    // message itself when it rejects one. A missing Data object or SaleCompleteProcess field
    // throws JSONException, which is printed here, and the remaining steps are skipped.
    private void onFormatJson(String str) {
        try {
            if (isSuccess(str, true)) {
                JSONObject data = new JSONObject(str).getJSONObject("Data");
                String salegross = data.getString("SaleCompleteProcess");
                // Only the empty case differs: staff see the unit string followed by 0.0, and
                // everyone else sees 0.0%.
                if (isStaff) {
                    if (!TextUtils.isEmpty(salegross)) {
                        tvSalesTarget.setText(salegross);
                    } else {
                        tvSalesTarget.setText(getString(R.string.menu_sliding_unit) + "0.0");
                    }
                } else {
                    if (!TextUtils.isEmpty(salegross)) {
                        tvSalesTarget.setText(salegross);
                    } else {
                        tvSalesTarget.setText("0.0%");
                    }
                }
                /* 每日分享量 */
                onShareVisitAmount(data);
                /* 每日访客 */
                onVisitAmount(data);
                /* 每日成交金额 */
                onOrderAmount(data);
                /* 每日订单 */
                onOrderNum(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // The four chart methods differ only in list key, chart, card and title. Each keeps at most
    // the first seven entries, so a list of ten gives seven bars and a list of three gives three.
    // Every bar is labelled with its SaleDate cut down to month and day, and its height is read
    // from SaleAmount, even in the visit and order-count lists.
    private void onShareVisitAmount(JSONObject data) {
        final int size = 7;
        JSONArray array = data.optJSONArray("DailyShareVisitAmountList");
        int length = array.length() <= size ? array.length() : size;
        int[] orders = new int[length];
        String[] labels = new String[length];
        float[] valuesOne = new float[length];
        for (int i = 0; i < length; i++) {
            orders[i] = i;
            JSONObject item1 = array.optJSONObject(i);
            labels[i] = strToDate(item1.optString("SaleDate"));
            // Float.parseFloat accepts a plain number string such as 12.5; the value is used as
            // the bar height.
            valuesOne[i] = Float.parseFloat(item1.optString("SaleAmount"));
        }
        onShow(mShareVisitAmount, labels, valuesOne, orders);
        try {
            JSONObject json = new JSONObject();
            // The whole array is stored, not only the seven shown entries, so the detail screen
            // gets every entry.
            json.put("data2", array.toString());
            json.put("title", "每日分享量");
            card4.setTag(json.toString());
            // The listener is set only here, after the tag, so the card cannot be tapped before
            // data arrives and onClick can always read the tag.
            card4.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Same steps as onShareVisitAmount, using the daily visitor list, chart3 and card3.
    private void onVisitAmount(JSONObject data) {
        final int size = 7;
        JSONArray array = data.optJSONArray("DailyVisitAmountList");
        int length = array.length() <= size ? array.length() : size;
        int[] orders = new int[length];
        String[] labels = new String[length];
        float[] valuesOne = new float[length];
        for (int i = 0; i < length; i++) {
            orders[i] = i;
            JSONObject item1 = array.optJSONObject(i);
            labels[i] = strToDate(item1.optString("SaleDate"));
            valuesOne[i] = Float.parseFloat(item1.optString("SaleAmount"));
        }
        onShow(mVisitAmount, labels, valuesOne, orders);
        try {
            JSONObject json = new JSONObject();
            json.put("data2", array.toString());
            json.put("title", "每日访客");
            card3.setTag(json.toString());
            card3.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Same steps for the daily deal-amount list on chart2 and card2; onClick sends card2 with type
    // 101 instead of 100.
    private void onOrderAmount(JSONObject data) {
        final int size = 7;
        JSONArray array = data.optJSONArray("DailyOrderAmountList");
        int length = array.length() <= size ? array.length() : size;
        int[] orders = new int[length];
        String[] labels = new String[length];
        float[] valuesOne = new float[length];
        for (int i = 0; i < length; i++) {
            orders[i] = i;
            JSONObject item1 = array.optJSONObject(i);
            labels[i] = strToDate(item1.optString("SaleDate"));
            valuesOne[i] = Float.parseFloat(item1.optString("SaleAmount"));
        }
        onShow(mOrderAmount, labels, valuesOne, orders);
        try {
            JSONObject json = new JSONObject();
            json.put("data2", array.toString());
            json.put("title", "每日成交金额");
            card2.setTag(json.toString());
            card2.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Same steps for the daily order list on chart1 and card1.
    private void onOrderNum(JSONObject data) {
        final int size = 7;
        JSONArray array = data.optJSONArray("DailyOrderNumList");
        int length = array.length() <= size ? array.length() : size;
        int[] orders = new int[length];
        String[] labels = new String[length];
        float[] valuesOne = new float[length];
        for (int i = 0; i < length; i++) {
            orders[i] = i;
            JSONObject item1 = array.optJSONObject(i);
            labels[i] = strToDate(item1.optString("SaleDate"));
            valuesOne[i] = Float.parseFloat(item1.optString("SaleAmount"));
        }

        onShow(mOrderNum, labels, valuesOne, orders);
        try {
            JSONObject json = new JSONObject();
            json.put("data2", array.toString());
            json.put("title", "每日订单");
            card1.setTag(json.toString());
            card1.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Draws one BarSet of the given values with the given labels on chartView, then animates it
    // in.
    private void onShow(StackBarChartView chartView, String[] labels, float[] valuesOne, int[] order) {
        Paint thresPaint = new Paint();
        thresPaint.setColor(Color.parseColor("#DAD8D6"));
        // The dash pattern draws 10 pixels and then leaves a 20-pixel gap, repeating.
        thresPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        thresPaint.setStyle(Paint.Style.STROKE);
        thresPaint.setAntiAlias(true);
        // The stroke width is converted from 0.25dp to pixels, so the line looks the same on
        // screens of different density.
        thresPaint.setStrokeWidth(Tools.fromDpToPx(.25f));
        BarSet stackBarSet = new BarSet(labels, valuesOne);
        stackBarSet.setColor(Color.parseColor("#FF7A57"));
        chartView.addData(stackBarSet);
        chartView.setBarSpacing(Tools.fromDpToPx(10));
        chartView.setRoundCorners(Tools.fromDpToPx(1));
        // Both axis lines are hidden, and only x labels are drawn, outside the plot. The dashed
        // paint is used for the threshold at 89.
        chartView.setXAxis(false)
                .setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYAxis(false)
                .setYLabels(AxisController.LabelPosition.NONE)
                .setValueThreshold(89f, 89f, thresPaint);
        // order holds 0 to n-1, one index per bar, and is passed with an overlap of 0.5. No action
        // runs when the animation ends.
        Animation anim = new Animation().setOverlap(.5f, order).setEndAction(null);
        chartView.show(anim);
    }

    // what 0 means the request timed out; what 230 carries the reply string in msg.obj. Any other
    // code is ignored, but it still runs the finally block.
    Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        Toast.makeText(getActivity(), getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        if (mStatisticListTask != null) {
                            mStatisticListTask.cancel(true);
                            mStatisticListTask = null;
                        }
                        break;
                    case 230: {
                        // Runtime errors from parsing, such as a number that cannot be read, are
                        // caught below and shown with the same timeout toast.
                        onFormatJson(msg.obj.toString());
                        if (mStatisticListTask != null) {
                            mStatisticListTask.cancel(true);
                            mStatisticListTask = null;
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            } finally {
                // finally runs for every message, so the dialog is always dismissed and the task
                // is always cleared, whatever the code or outcome.
                ProgressDialogOperate.dismissProgressDialog();
                if (mStatisticListTask != null) {
                    mStatisticListTask.cancel(true);
                    mStatisticListTask = null;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Both rank texts open the same activity and differ only in the shopkeeper extra: true for
        // the shopkeeper rank, false for the staff rank.
        switch (v.getId()) {
            case R.id.tv_shopkeeper_rank: {
                Intent intentkeeper = new Intent(getActivity(), MySaleRankActivity.class);
                intentkeeper.putExtra("shopkeeper", true);
                startActivity(intentkeeper);
            }
            break;
            case R.id.tv_staff_rank: {
                Intent intentstaff = new Intent(getActivity(), MySaleRankActivity.class);
                intentstaff.putExtra("shopkeeper", false);
                startActivity(intentstaff);
            }
            break;
            case R.id.card1: {
                try {
                    // The tag was written by onOrderNum as a JSON string with title and data2;
                    // data2 is itself the list as a JSON array string.
                    JSONObject json = new JSONObject(v.getTag().toString());
                    Intent intentSaleDetail = new Intent(getActivity(), SaleDetailActivity.class);
                    intentSaleDetail.putExtra("title", json.getString("title"));
                    intentSaleDetail.putExtra("data", json.getString("data2"));
                    // Cards 1, 3 and 4 send type 100; only card2, the deal-amount chart, sends
                    // 101.
                    intentSaleDetail.putExtra("type", 100);
                    startActivity(intentSaleDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.card2: {
                try {
                    JSONObject json = new JSONObject(v.getTag().toString());
                    Intent intentSaleDetail = new Intent(getActivity(), SaleDetailActivity.class);
                    intentSaleDetail.putExtra("title", json.getString("title"));
                    intentSaleDetail.putExtra("data", json.getString("data2"));
                    intentSaleDetail.putExtra("type", 101);
                    startActivity(intentSaleDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.card3: {
                try {
                    JSONObject json = new JSONObject(v.getTag().toString());
                    Intent intentSaleDetail = new Intent(getActivity(), SaleDetailActivity.class);
                    intentSaleDetail.putExtra("title", json.getString("title"));
                    intentSaleDetail.putExtra("data", json.getString("data2"));
                    intentSaleDetail.putExtra("type", 100);
                    startActivity(intentSaleDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.card4: {
                try {
                    JSONObject json = new JSONObject(v.getTag().toString());
                    Intent intentSaleDetail = new Intent(getActivity(), SaleDetailActivity.class);
                    intentSaleDetail.putExtra("title", json.getString("title"));
                    intentSaleDetail.putExtra("data", json.getString("data2"));
                    intentSaleDetail.putExtra("type", 100);
                    startActivity(intentSaleDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    // Takes a year-month-day string and returns only month-day. DateFormat.parse stops after the
    // pattern, so trailing text such as a time of day is ignored. Input that cannot be parsed
    // gives an empty label.
    private String strToDate(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat newFormat = new SimpleDateFormat("MM-dd");
        String s = "";
        try {
            Date time = sdf.parse(strDate);
            s = newFormat.format(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    // Returns true only for ResultCode 1000. With isShowMessage set, Data must also be longer than
    // six characters; with it clear, code 1000 alone is enough. On rejection with isShowMessage
    // set, it toasts the Message field followed by the code in brackets.
    private final boolean isSuccess(String responseString,
                                    boolean isShowMessage) {
        boolean blnResult = false;
        if (!TextUtils.isEmpty(responseString)) {
            try {
                JSONObject json = new JSONObject(responseString);
                String code = json.getString("ResultCode");
                String data = json.getString("Data");
                boolean isSuccessCode = TextUtils.equals("1000",
                        code);
                boolean isDatanull = data.equalsIgnoreCase("null");
                // Data is read as text, so an empty object or array ({} or []) counts as no data;
                // the four-character null is already caught by this length test as well.
                boolean isDatanulength = data.length() <= 6;
                if (isSuccessCode && (!(isDatanull || isDatanulength)
                        || !isShowMessage)) {
                    blnResult = true;
                } else if (isShowMessage) {
                    String message = json.getString("Message");
                    Toast.makeText(getActivity(), message + " [ " + code + " ]", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A response missing ResultCode, Data or Message throws here and gives false. If
                // Message is the missing field, no toast is shown.
                e.printStackTrace();
            }
        }
        return blnResult;
    }
}
