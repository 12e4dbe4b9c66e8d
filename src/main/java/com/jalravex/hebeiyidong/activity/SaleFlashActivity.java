/*
 * Shows a paged list of sale items for one campaign, whose id, type, title, cover image and
 * numeric type come from the launching intent. A background task fetches each page and posts the
 * reply to the handler, which dismisses the progress dialog and passes message 238 to reflashView,
 * where page 1 replaces the held JSON array and later pages are appended to it. Pulling past the
 * list end raises the page counter and starts the next fetch. That counter is shared by the
 * refresh listener, onStart and the reply handling, which steps it back when a later page fails or
 * comes back empty.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.adapter.SaleFlashAdapter;
import com.jalravex.hebeiyidong.task.GainActivityByPageAndIdTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SaleFlashActivity extends FragmentActivity implements View.OnClickListener {
    private Context mContext = null;
    TextView tv_top_title;
    LinearLayout ll_back;
    ImageView iv_tip;
    /**
     * Null until the first good reply; a page 1 reply replaces it and later replies are appended
     * to this same array.
     */
    JSONArray value = null;
    GainActivityByPageAndIdTask gainActivityByIdTask = null;
    private String ACTIVITY_ID = "";
    private String ACTIVITY_TYPE = "";
    private String ORDERSTYLE_ID="4";
    private PullToRefreshListView ll_pullview = null;
    SaleFlashAdapter adapter;
    private ListView actualListView = null;
    /**
     * One-based number of the last page requested; raised before each pull request and lowered
     * again when that page fails, so it tracks the last page actually shown.
     */
    int page = 1;
    /**
     * Read from the same "hot_view" extra as ACTIVITY_ID; the pull request uses this copy, the
     * first load uses ACTIVITY_ID.
     */
    private String ActivityId = null;
    private int ActivityType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_flash);
        mContext = this;
        initView();
        initValue();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so returning to the screen requests page 1 again, which
        // replaces the list. Once later pages are held it is skipped, since a later page's reply
        // would be appended a second time.
        if (page == 1) {
            runGainActivityByIdTask();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.ll_back:
                    finish();
                    break;
                // Item views carry their JSON object as the view tag; a missing tag or productId
                // throws inside onPreview and is swallowed by the catch below, so the tap does
                // nothing.
                case R.id.ll_sale_flash:
                case R.id.tv_sale:
                    onPreview((JSONObject) v.getTag());
                    break;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        stopAllTask();
        super.onDestroy();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
        FontManager.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");

    }

    private void initValue() {

        ACTIVITY_ID = getIntent().getStringExtra("hot_view");
        ACTIVITY_TYPE = getIntent().getStringExtra("type");
        String CoverImge = getIntent().getStringExtra("CoverImage");
        String ActiviName = getIntent().getStringExtra("ActivityName");
        ActivityId = getIntent().getStringExtra("hot_view");
        tv_top_title.setText(ActiviName);
        String ActivityTypeString = getIntent().getStringExtra("ActivityType");
        // ActivityType stays 0 when the extra is absent.
        if (ActivityTypeString != null) {
            ActivityType = Integer.parseInt(getIntent().getStringExtra("ActivityType"));
        }

        ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_ref_timebuy_list);

        adapter = new SaleFlashAdapter(this, value);
        adapter.setCoverImage(CoverImge);
        adapter.setActivityType(ActivityType);
        // Only pulling up past the last row fires onRefresh, so the listener below only ever loads
        // the next page.
        ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        actualListView = ll_pullview.getRefreshableView();
        actualListView.setAdapter(adapter);
        ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.i("appdev", "reflash");
                // Raised before the task is built so the task receives the new page number;
                // reflashView or the handler lowers it again if that page yields nothing.
                page++;

                // Unlike the first load, no progress dialog is shown for later pages.
                gainActivityByIdTask = new GainActivityByPageAndIdTask(mContext,handler, page);

                String[] p = {
                        ActivityId,
                        ACTIVITY_TYPE,
                        "10"
                };

                gainActivityByIdTask.execute(p);
            }

        });

        FontManager.setFont(findViewById(R.id.tv_title), mContext, "fonts/zhunyuan.ttf");
    }

    public void runGainActivityByIdTask() {
        Log.i("appdev", "SaleFlashActivity ACTIVITY_ID = " + ACTIVITY_ID);
        ProgressDialogOperate.showProgressDialog(mContext, handler);
        String[] p = {
                ACTIVITY_ID,
                ACTIVITY_TYPE,
                "10"
        };
        gainActivityByIdTask = new GainActivityByPageAndIdTask(mContext,handler, page);
        gainActivityByIdTask.execute(p);

    }

    public String getActivityId() {
        return ACTIVITY_ID;
    }

    private void reflashView(Object obj) throws Exception {

        JSONObject jo = new JSONObject(obj.toString());
        // Data is accepted only with ResultCode "1000", Data not the text "null" and its text
        // longer than five characters, so an empty array "[]" (length 2) takes the else branch.
        if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 5) {
            if (page == 1) {
                value = jo.getJSONArray("Data");
            } else {
                // New items are written from the current length on; with 10 held, a next page of
                // 10 fills indices 10 to 19.
                int index = value.length();
                JSONArray temp = jo.getJSONArray("Data");
                for (int i = 0; i < temp.length(); i++) {
                    value.put(index, temp.get(i));
                    index++;
                }
            }
            adapter.setData(value);
            adapter.notifyDataSetChanged();
            ll_pullview.onRefreshComplete();
        } else {
            ll_pullview.onRefreshComplete();
            // Rolling back means the next pull asks for the same page again: if page 3 comes back
            // empty, page becomes 2 and the next pull requests 3.
            if (page > 1) {
                page--;
            }

        }
    }

    private void onPreview(JSONObject jo) throws Exception {
        Intent intent = new Intent(mContext, GoodsDetailActivity.class);
        intent.putExtra("id", jo.getString("productId"));
        intent.putExtra("activityId", ACTIVITY_ID);
        Log.i("appdev", "SaleFlashActivity onPreview ACTIVITY_ID = " + ACTIVITY_ID);
        intent.putExtra("orderStyleid",ORDERSTYLE_ID);
        // A fixed "4" is sent here, not the ACTIVITY_TYPE field read from the intent.
        intent.putExtra("ACTIVITY_TYPE", "4");
        startActivity(intent);
    }

    private void stopAllTask() {
        if (gainActivityByIdTask != null) {
            // The reference is cleared so repeated calls, from the handler and then onDestroy, do
            // nothing more.
            gainActivityByIdTask.cancel(true);
            gainActivityByIdTask = null;
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Dismissed for every message, including pull replies for which no dialog was
                // shown.
                ProgressDialogOperate.dismissProgressDialog();
                switch (msg.what) {
                    case 238:
                        reflashView(msg.obj);
                        break;
                    case 0:
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        ll_pullview.onRefreshComplete();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Errors from reflashView, such as unparsable reply text, end here and roll the
                // page back just as an empty reply does.
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                ll_pullview.onRefreshComplete();
                if (page > 1) {
                    page--;
                }
            } finally {
                // Each reply drops its finished task, so onDestroy only cancels a task still
                // running.
                stopAllTask();
            }
        }

    };
}
