/*
 * Shows a sales ranking list whose first row is a summary header with sort buttons and whose other
 * rows are ranking entries. In onCreate, the role stored in shared preferences and the
 * "shopkeeper" extra pick the title and which of two async tasks loads the data. Each task reports
 * back through the Handler, which parses the reply's "Data" object, keeps it together with its
 * "SallerList" array, and rebuilds the list adapter. A sort button tap goes through
 * setButtonLeftImage, which updates that button's stored direction and its arrow, and then starts
 * a new request that carries that direction. At most one task of each kind is pending at a time,
 * because each starter does nothing while its field is non-null, and the fields are cleared only
 * on a reply, on an error or in stopAllTask.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.MyStaffRankAsyncTask;
import com.jalravex.hebeiyidong.task.SallerBoardListAsyncTask;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.WeiApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的排名、员工或下级门店的排名
 */
@SuppressLint("UseSparseArrays")
public class MySaleRankActivity extends FragmentActivity {
    /**
     * Log tag used by the handler and by the request-parameter logging in getSaleRankListTask.
     */
    protected static final String TAG = "lihe";
    /**
     * Read from the "shopkeeper" extra in onCreate. It picks the title, the header's name label,
     * and which task serves share, visit and trade sorts for non-staff users.
     */
    private boolean shopkeeperrank = false;
    /**
     * Recomputed in onCreate as IdentityId == 2. When true, every share, visit and trade request
     * goes to the sale-board task whatever shopkeeperrank says.
     */
    private boolean isStaff = true;
    /**
     * The inner ListView of ll_pullview. It is assigned only in addListview, so it stays null
     * until the first successful reply has been shown.
     */
    private ListView actualListView = null;// PullToRefreshListView
    private MyListAdapter adapter = null;
    /**
     * This field and the next each hold the pending request of one kind. While a field is non-null
     * its starter refuses a new request, so the field must be reset to null when a reply or a
     * failure arrives.
     */
    private SallerBoardListAsyncTask sallerBoardListTask = null;
    private MyStaffRankAsyncTask myStaffRankAsyncTask = null;
    /**
     * The whole "Data" object of the last reply. The header row reads SaleCompleteProcess and
     * ShopperImageUrl from it.
     */
    private JSONObject saleRankAllJson = null;
    /**
     * Ranking entries taken from "SallerList". The array starts empty, so before any reply
     * getCount reports only the header.
     */
    private JSONArray saleRankJsonArray = new JSONArray();
    /**
     * Latest scroll state reported by scrollListener.
     */
    int viewStatus = 0;
    public boolean TAG_VISIBLE = false;
    /**
     * Registered on the list in addListview. It only records state changes into viewStatus and
     * ignores scroll positions.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            viewStatus = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };
    /**
     * Created on the main thread, so task results are handled there and may touch views.
     */
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed for every message, whatever its what code, before
            // any parsing.
            ProgressDialogOperate.dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                // A message without obj leaves jsonObject null. Only the 231 branch reads it.
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                // msg.what selects the branch. Codes 0 and 232 show the timeout toast, 155 only
                // stops the tasks, and 231 carries a reply.
                Log.i(TAG, "msg.what=" + msg.what);
                switch (msg.what) {
                    case 0:// 请求超时
                        Toast.makeText(mConextActivity,
                                getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        // Cancels both tasks and ends any refresh indicator, so a later button tap
                        // can start a new request.
                        stopAllTask();
                        ll_pullview.onRefreshComplete();
                        break;
                    case 155:
                        stopAllTask();
                        ll_pullview.onRefreshComplete();
                        break;
                    case 231:// 请求返回
                        // The references are cleared without cancelling so that the next button
                        // tap can start a fresh request.
                        sallerBoardListTask = null;
                        myStaffRankAsyncTask = null;
                        String data = jsonObject.getString("Data");
                        // A "Data" value that is empty or is the literal text "null" is ignored,
                        // and the previous list stays on screen.
                        if (!data.equalsIgnoreCase("null") && data.length() > 0) {
                            onGetSaleRankListSuccess(new JSONObject(data));
                        }
                        break;
                    case 232:
                        Toast.makeText(mConextActivity,
                                getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                // Any parse failure reaches this catch and gets the same timeout toast and task
                // reset. That includes a "Data" value that is not a JSON object or that lacks
                // "SallerList".
                Log.i("zzzz","e:"+e.toString());
                Toast.makeText(mConextActivity,
                        getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                stopAllTask();
                e.printStackTrace();
            }
        }
    };
    /**
     * One listener is shared by the back area, the sort buttons, the ranking rows and the row
     * arrows. It dispatches on the view id.
     */
    private View.OnClickListener clickListener = new MyClickListener();
    private static final String asc = "ASC"; // 升序，默认时降序
    /**
     * Both strings are sent as the last request parameter and also choose between the down and up
     * arrow drawables.
     */
    private static final String desc = "DESC";
    /**
     * The button that currently shows the arrow. It defaults to the share button, so the first
     * header render draws the arrow there, and a first tap on share flips DESC to ASC.
     */
    private int currClick = R.id.btn_sort_share;
    /**
     * The previous currClick. setButtonLeftImage compares it with the new one to decide whether a
     * tap reverses the direction.
     */
    private int lastClick;
    /**
     * Sort direction sent with every request. setButtonLeftImage sets it before a sort button
     * starts its request.
     */
    private String currSort = desc;
    private FragmentActivity mConextActivity = null;
    private SharedPreferencesHelper sharedPreferencesHelper; // 保存在本地的登陆信息
    private PullToRefreshListView ll_pullview;
    /**
     * Keyed by sort button id, it holds each button's last direction. initValue sets all five to
     * DESC before the first request.
     */
    private Map<Integer, String> hashMenuState = new HashMap<Integer, String>(); // 记录各个状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTopBar and initView look up views by id.
        setContentView(R.layout.activity_sale_rank);
        mConextActivity = this;
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mConextActivity);
        // IdentityId 2 marks the staff role used throughout. Any other value counts as non-staff.
        isStaff = (sharedPreferencesHelper.getIntegerValue("IdentityId") == 2);
        // Defaults to true when the extra is absent.
        shopkeeperrank = getIntent().getBooleanExtra("shopkeeper", true);// 是否是店长的排名
        // The order matters: initTopBar and initView find the views before initValue starts the
        // first request, whose reply needs ll_pullview.
        initTopBar();
        initView();
        initValue();
    }

    LinearLayout Top;
    LinearLayout ll_back;

    /**
     * Sets the title from the role and wires the back area. Its views come from the activity
     * layout, not from the list header.
     */
    private void initTopBar() {
        // 初始化头部
        Top = (LinearLayout) findViewById(R.id.title_layout);
        TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        // Staff always get the staff title. Non-staff get the shopkeeper title only when
        // shopkeeperrank is set.
        if (isStaff) {
            tvTopTitle.setText(R.string.staff_rank);
        } else {
            if (shopkeeperrank) {
                tvTopTitle.setText(R.string.shopkeeper_rank);
            } else {
                tvTopTitle.setText(R.string.staff_rank);
            }
        }
        FontManager.setFont(tvTopTitle, MySaleRankActivity.this,
                "fonts/zhunyuan.ttf");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        // The back area uses clickListener, whose ll_back case calls onBackPressed.
        ll_back.setOnClickListener(clickListener);
        ll_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests before releasing the row images. The whole cleanup sits in a
        // try, so an exception here (for example, actualListView still null because no reply was
        // shown) does not prevent super.onDestroy from running.
        try {
            stopAllTask();
            // Looks up R.id.iv_image in each visible child. A child without that id yields null,
            // which destroyView ignores.
            for (int i = 0; i < actualListView.getChildCount(); i++) {
                destroyView(actualListView.getChildAt(i).findViewById(
                        R.id.iv_image));
            }
            // Clears the list and its pull-to-refresh wrapper, then unregisters the context menu
            // that addListview registered.
            actualListView.removeAllViewsInLayout();
            actualListView.destroyDrawingCache();
            ll_pullview.removeAllViewsInLayout();
            ll_pullview.destroyDrawingCache();
            this.unregisterForContextMenu(actualListView);
            stopAllTask();
            getResources().flushLayoutCache();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs whether or not the cleanup threw.
            System.gc();
        }
        super.onDestroy();
    }

    /**
     * Detaches a view's background drawable so the drawable no longer holds a callback to the
     * view. It does nothing for a null view or a view with no background.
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
     * Shared cleanup for every failure path and for teardown. It dismisses the dialog, cancels any
     * running task with interruption, and nulls the field so the matching starter accepts a new
     * request.
     */
    private void stopAllTask() {
        ProgressDialogOperate.dismissProgressDialog();
        if (this.sallerBoardListTask != null) {
            this.sallerBoardListTask.cancel(true);
            this.sallerBoardListTask = null;
        }
        if (this.myStaffRankAsyncTask != null) {
            this.myStaffRankAsyncTask.cancel(true);
            this.myStaffRankAsyncTask = null;
        }
    }

    /**
     * 请求返回后的Listview 更新
     *
     * @throws JSONException
     */
    private void onGetSaleRankListSuccess(JSONObject jsonObject)
            throws JSONException {
        // saleRankAllJson is replaced before the array is read. If "SallerList" is missing,
        // getJSONArray throws, the old array stays, the new header object is kept, and addListview
        // is not reached.
        this.saleRankAllJson = jsonObject;
        this.saleRankJsonArray = jsonObject.getJSONArray("SallerList");
        addListview();
    }

    private void initView() {
        ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_ref_sale_rank_list);
        // Pull gestures are disabled, so the list is reloaded only through the sort buttons.
        ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Holder for the single header row. It is replaced whenever the header is inflated, and
     * setButtonLeftImage reads it, so the header must have been rendered once before
     * setButtonLeftImage runs.
     */
    private MyHeadView myHeadView;

    // 为每个按钮区分其动作
    private void initValue() {
        // Every button starts descending. The first tap on a button other than share therefore
        // requests DESC, and a second tap on the same button switches it to ASC.
        hashMenuState.put(R.id.btn_sort_saleprofit, desc);
        hashMenuState.put(R.id.btn_sort_saletarget, desc);
        hashMenuState.put(R.id.btn_sort_share, desc);
        hashMenuState.put(R.id.btn_sort_trade, desc);
        hashMenuState.put(R.id.btn_sort_visit, desc);
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mConextActivity);
        // On creation the array is still empty, so this branch sends the first request with query
        // type "2" and DESC. Non-staff users viewing staff rankings use the staff-rank task;
        // everyone else uses the sale-board task.
        if ((saleRankJsonArray == null) || (saleRankJsonArray.length() == 0)) {
            if (!isStaff) {
                if (shopkeeperrank) {
                    getSaleRankListTask("2");
                    Log.i("zeus","login as sales--1");
                } else {
                    Log.i("zeus","login as sales--2");
                    getMyStaffRankTask("2");
                }
            } else {
                Log.i("zeus","login as staff");
                getSaleRankListTask("2");
            }
        } else {
            actualListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            ll_pullview.onRefreshComplete();
        }
    }

    /**
     * Sends [storeMasterId, querytype, currSort] to the staff-rank task. It does nothing while an
     * earlier staff-rank request is pending, and it shows the progress dialog only if none is
     * already showing.
     */
    private void getMyStaffRankTask(String querytype) {
        if (myStaffRankAsyncTask == null) {
            if (!ProgressDialogOperate.isShowing()) {
                ProgressDialogOperate.showProgressDialog(mConextActivity,
                        handler);
            }
            // The id comes from shared preferences. currSort is read at call time, so callers must
            // update it first.
            long loginuserid = sharedPreferencesHelper.getLongValue("storeMasterId");
            String[] par = new String[]{String.valueOf(loginuserid),
                    querytype, currSort};
            myStaffRankAsyncTask = new MyStaffRankAsyncTask(handler,
                    mConextActivity);
            myStaffRankAsyncTask.execute(par);
        }
    }

    /**
     * Same pattern as getMyStaffRankTask, but with IdentityId prepended. For example, a staff user
     * with stored id 42 tapping visit for the first time sends ["2", "42", "3", "DESC"].
     */
    private void getSaleRankListTask(String querytype) { // 0 销售目标
        if (sallerBoardListTask == null) {
            if (!ProgressDialogOperate.isShowing()) {
                ProgressDialogOperate.showProgressDialog(mConextActivity,
                        handler);
            }
            long loginuserid = sharedPreferencesHelper.getLongValue("storeMasterId");
            int identityid = sharedPreferencesHelper.getIntegerValue("IdentityId");
            String[] par = new String[]{String.valueOf(identityid),
                    String.valueOf(loginuserid), querytype, currSort};
            // Logs each of the four parameters under TAG before the task starts.
            for (int i = 0; i < par.length; i++) {
                Log.i(TAG, "parms:" + par[i]);
            }
            sallerBoardListTask = new SallerBoardListAsyncTask(handler,
                    mConextActivity);
            sallerBoardListTask.execute(par);
        }
    }

    /**
     * 添加listview的基本函数
     *
     * @throws JSONException
     */
    public void addListview() throws JSONException {
        // The refresh callbacks are empty. With the mode disabled, no gesture reaches them.
        ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

            }

            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // The only place actualListView is assigned. onDestroy and destroyValue depend on it.
        actualListView = ll_pullview.getRefreshableView();
        actualListView.destroyDrawingCache();
        // Registered again on every reply. onDestroy unregisters it once.
        this.registerForContextMenu(actualListView);
        adapter = new MyListAdapter();
        actualListView.setAdapter(adapter);
        // Setting the adapter before notifyDataSetChanged makes getCount and getView read the
        // arrays that onGetSaleRankListSuccess just stored.
        actualListView.setFocusable(false);
        actualListView.setOnScrollListener(scrollListener);
        adapter.notifyDataSetChanged();
    }

    /**
     * Row kinds stored in ItemTag, so a recycled view is reused only for a row of the same kind.
     */
    private class ItemType {
        public final static int TYPE_MyHead = 0; // 头部
        public final static int TYPE_MemberData = 1; // 排名条目
    }

    /**
     * View tag for both row kinds. itemView is filled only for ranking rows; the header leaves it
     * null and keeps its holder in myHeadView instead.
     */
    private class ItemTag {
        MemberItemView itemView;
        int type; // 条目类型
    }

    /**
     * True only when convertView carries an ItemTag of the given kind. An untagged view, or one of
     * the other kind, forces a fresh inflate.
     */
    private boolean isTypeCorrect(View convertView, int type) {
        if ((convertView != null) && (convertView.getTag() != null)) {
            ItemTag tag = (ItemTag) convertView.getTag();
            if (tag.type == type) {
                return true;
            }
        }
        return false;
    }

    // 释放排名条目的图片资源
    private void destroyValue() {
        try {
            stopAllTask();
            for (int i = 0; i < actualListView.getChildCount(); i++) {
                View v = actualListView.getChildAt(i);
                if (v != null) {
                    ItemTag tag = (ItemTag) v.getTag();
                    if (tag != null && tag.type == ItemType.TYPE_MemberData) {
                        destroyView(v.findViewById(R.id.iv_member_image));
                        destroyView(v.findViewById(R.id.iv_arrows));
                        v.destroyDrawingCache();
                    }
                }
            }
            stopAllTask();
            getResources().flushLayoutCache();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }
    }

    private class MyListAdapter extends BaseAdapter {
        /**
         * Last value computed by getCount. Only getCount writes it.
         */
        private int mCount = 0;

        @Override
        public int getCount() {
            // One header row plus one row per entry: 5 entries give 6 rows, and an empty array
            // gives 1, so the header still shows.
            if (saleRankJsonArray.length() > 0) {
                mCount = saleRankJsonArray.length() + 1;// 头部
            } else {
                mCount = 1;
            }
            return mCount;
        }

        @Override
        public Object getItem(int position) {
            // Rows are built straight from saleRankJsonArray in getView, so no item object or id
            // is used.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Position 0 is the header. A position p greater than 0 maps to entry p - 1, so row 3
            // shows entry 2. An empty array renders the header for every position, and getCount
            // limits that to position 0.
            if ((position == 0) || (saleRankJsonArray.length() == 0)) { // 头部的设定
                convertView = initViewMyHead(convertView);
            } else {
                if (saleRankJsonArray.length() > 0) {
                    int id = position - 1;
                    convertView = addViewMemberRank(convertView, id);
                }
            }
            return convertView;
        }

        /**
         * Inflates and tags the header only when the recycled view is missing or of the other
         * kind. On every call it refreshes visibility, fonts, the sort arrow, click listeners and
         * the summary figures.
         */
        private View initViewMyHead(View convertView) {
            if ((convertView == null)
                    || (!isTypeCorrect(convertView, ItemType.TYPE_MyHead))) {
                // myHeadView is reassigned only here, so a reused header view keeps the holder
                // created when it was inflated.
                myHeadView = new MyHeadView();
                convertView = LayoutInflater.from(mConextActivity).inflate(
                        R.layout.view_salerank_header, null);
                myHeadView.tv_staff_title = (TextView) convertView
                        .findViewById(R.id.tv_staff_title);// 初始化员工的标题和头像
                myHeadView.ivhead = (ImageView) convertView
                        .findViewById(R.id.iv_myhead);
                myHeadView.ll_my_saly_rank = (LinearLayout) convertView
                        .findViewById(R.id.ll_mysale_rank);
                myHeadView.rl_staff_head = (RelativeLayout) convertView
                        .findViewById(R.id.rl_staff_rank_head);
                myHeadView.ll_rank_category = (LinearLayout) convertView
                        .findViewById(R.id.ll_rank_category);
                myHeadView.tv_show_data = (TextView) convertView
                        .findViewById(R.id.tv_show_data);
                myHeadView.tv_staff_name = (TextView) convertView
                        .findViewById(R.id.tv_staff_name);
                myHeadView.tv_store_name = (TextView) convertView
                        .findViewById(R.id.tv_store_name);
                myHeadView.btn_sort_saleprofit = (Button) convertView
                        .findViewById(R.id.btn_sort_saleprofit);
                myHeadView.btn_sort_saletarget = (Button) convertView
                        .findViewById(R.id.btn_sort_saletarget);
                myHeadView.btn_sort_share = (Button) convertView
                        .findViewById(R.id.btn_sort_share);
                myHeadView.btn_sort_trade = (Button) convertView
                        .findViewById(R.id.btn_sort_trade);
                myHeadView.btn_sort_visit = (Button) convertView
                        .findViewById(R.id.btn_sort_visit);
                // The label is set only at inflate time; shopkeeperrank is assigned only in
                // onCreate.
                if (shopkeeperrank) {
                    myHeadView.tv_store_name
                            .setText(getString(R.string.sort_store_name));
                } else {
                    myHeadView.tv_store_name
                            .setText(getString(R.string.sort_staff_name));
                }
                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_MyHead;
                convertView.setTag(tag);
            }

            myHeadView.ll_rank_category.setVisibility(View.VISIBLE);
            // Both branches hide the profit and target sort buttons and show the store-name label,
            // so only share, trade and visit can be tapped in the header.
            if (!isStaff && !shopkeeperrank) {// 业务登陆，业务排名
                myHeadView.ll_my_saly_rank.setVisibility(View.VISIBLE);
                myHeadView.rl_staff_head.setVisibility(View.GONE);
                myHeadView.btn_sort_saleprofit.setVisibility(View.GONE);
                myHeadView.tv_staff_name
                        .setText(getString(R.string.my_sale_target_finish)); // 显示
                myHeadView.tv_store_name.setVisibility(View.VISIBLE); // 门店名字
                myHeadView.btn_sort_saletarget.setVisibility(View.GONE);
            } else {
                myHeadView.ll_my_saly_rank.setVisibility(View.VISIBLE);
                myHeadView.rl_staff_head.setVisibility(View.GONE);
                myHeadView.btn_sort_saletarget.setVisibility(View.GONE);
                myHeadView.btn_sort_saleprofit.setVisibility(View.GONE);
                myHeadView.tv_store_name.setVisibility(View.VISIBLE); // 门店名字
            }
            myHeadView.tv_staff_name
                    .setText(getString(R.string.my_sale_target_finish)); // 显示
            FontManager.setFont(myHeadView.tv_staff_title, mConextActivity,
                    "fonts/zhunyuan.ttf");
            FontManager.setFont(myHeadView.tv_staff_name, mConextActivity,
                    "fonts/zhunyuan.ttf");
            FontManager.setFont(myHeadView.tv_show_data, mConextActivity,
                    "fonts/zhunyuan.ttf");
            FontManager.setFont(myHeadView.btn_sort_saleprofit,
                    mConextActivity, "fonts/zhunyuan.ttf");
            FontManager.setFont(myHeadView.btn_sort_saletarget,
                    mConextActivity, "fonts/zhunyuan.ttf");
            FontManager.setFont(myHeadView.btn_sort_share, mConextActivity,
                    "fonts/zhunyuan.ttf");
            FontManager.setFont(myHeadView.btn_sort_trade, mConextActivity,
                    "fonts/zhunyuan.ttf");
            FontManager.setFont(myHeadView.btn_sort_visit, mConextActivity,
                    "fonts/zhunyuan.ttf");
            // Passing isRestore true redraws the arrow on currClick without changing any sort
            // state, so rendering the header never flips a direction.
            setButtonLeftImage(currClick, true);
            myHeadView.btn_sort_saleprofit
                    .setOnClickListener(clickListener);
            myHeadView.btn_sort_saletarget
                    .setOnClickListener(clickListener);
            myHeadView.btn_sort_share.setOnClickListener(clickListener);
            myHeadView.btn_sort_trade.setOnClickListener(clickListener);
            myHeadView.btn_sort_visit.setOnClickListener(clickListener);

            try {
                // A missing key throws and skips the rest of this block, leaving the header's text
                // and image as they were.
                String str_complete = saleRankAllJson // 更新销售目标完成进度
                        .getString("SaleCompleteProcess");
                if (!(TextUtils.isEmpty(str_complete))) {
                    myHeadView.tv_show_data.setText(str_complete);
                } else {
                    // An empty progress value falls back to a zero: a currency amount for staff, a
                    // percentage otherwise.
                    if (isStaff) {
                        myHeadView.tv_show_data.setText("￥0.0");
                    } else {
                        myHeadView.tv_show_data.setText("0.0%");
                    }
                }
                String imageurl = saleRankAllJson
                        .getString("ShopperImageUrl");
                if (imageurl == null) {
                    imageurl = "";
                }
                // The shopper image URL, or an empty string when it is null, goes to the
                // application-wide image loader.
                WeiApplication.getInstance().showImagge(
                        MySaleRankActivity.this, imageurl, myHeadView.ivhead);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * position here is already the entry index, the row number minus one. The holder is reused
         * from the tag when the recycled view is a ranking row; otherwise a new row is inflated
         * and tagged.
         */
        private View addViewMemberRank(View convertView, int position) {
            MemberItemView itemView = null;
            if ((convertView == null)
                    || (!isTypeCorrect(convertView, ItemType.TYPE_MemberData))) {
                itemView = new MemberItemView();
                convertView = LayoutInflater.from(mConextActivity).inflate(
                        R.layout.item_sale_rank, null);
                itemView.item_sale_rank = (LinearLayout) convertView
                        .findViewById(R.id.item_sale_rank);
                itemView.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_member_name);
                itemView.tv_showdata = (TextView) convertView
                        .findViewById(R.id.tv_member_show_data);
                itemView.tv_sale_share = (TextView) convertView
                        .findViewById(R.id.tv_sale_share);
                itemView.tv_sale_clicks = (TextView) convertView
                        .findViewById(R.id.tv_sale_clicks);
                itemView.tv_sale_volume = (TextView) convertView
                        .findViewById(R.id.tv_sale_volume);
                itemView.iv_image = (ImageView) convertView
                        .findViewById(R.id.iv_member_image);
                itemView.iv_arrow = (ImageView) convertView
                        .findViewById(R.id.iv_arrows);
                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_MemberData; // 排名条目的type
                tag.itemView = itemView;
                convertView.setTag(tag);
            } else {
                // A view that passed isTypeCorrect as a ranking row always carries an ItemTag with
                // itemView set, because only the inflate branch above creates one.
                ItemTag tag = (ItemTag) convertView.getTag();
                itemView = tag.itemView;
            }

            try {
                JSONObject json = saleRankJsonArray.getJSONObject(position);
                // getBoolean throws when "Clickable" is missing. That skips the rest of the block
                // and leaves a recycled row showing its previous entry.
                boolean clickable = json.getBoolean("Clickable");
                System.out.println(" addViewMem posi=" + position
                        + " clickable=" + clickable);
                // The row and its arrow are tagged with the entry index, so the click listener
                // looks up the same entry in saleRankJsonArray.
                itemView.item_sale_rank.setTag(position);
                itemView.item_sale_rank.setOnClickListener(clickListener);
                FontManager.setFont(itemView.tv_name, mConextActivity,
                        "fonts/xiyuan.ttf");
                FontManager.setFont(itemView.tv_showdata, mConextActivity,
                        "fonts/xiyuan.ttf");
                // The progress text and the arrow are hidden, so only the name, share, clicks and
                // volume are visible. The arrow's click wiring below takes effect only if the
                // arrow is shown.
                itemView.tv_showdata.setVisibility(View.GONE);// 隐藏展示内容
                itemView.tv_sale_share.setVisibility(View.VISIBLE);
                itemView.tv_sale_clicks.setVisibility(View.VISIBLE);
                itemView.tv_sale_volume.setVisibility(View.VISIBLE);
                itemView.iv_arrow.setVisibility(View.GONE);// 隐藏详情按钮
                itemView.iv_arrow.setOnClickListener(clickListener);
                itemView.iv_arrow.setTag(position);
                // setCompoundDrawables draws nothing unless bounds are set, hence setBounds from
                // the drawable's own size. The else branch clears the star because a recycled row
                // may still carry one.
                if (clickable) {
                    // 在排名上添加星
                    Drawable img = getResources().getDrawable(
                            R.drawable.clickstar);
                    img.setBounds(0, 0, img.getMinimumWidth(),
                            img.getMinimumHeight());
                    itemView.tv_name.setCompoundDrawables(img, null, null, null);
                } else {
                    itemView.tv_name.setCompoundDrawables(null, null, null, null);
                }
                // Each field uses getString, so a missing key throws and leaves the later fields
                // and the image showing the recycled row's old values.
                itemView.tv_name.setText(json.getString("SName"));
                itemView.tv_showdata.setText(json
                        .getString("SaleCompleteProcess"));
                itemView.tv_sale_share.setText(json.getString("SaleShare"));
                itemView.tv_sale_clicks.setText(json.getString("SaleClicks"));
                itemView.tv_sale_volume.setText(json.getString("SaleTotalMoney"));
                String ImageUrl = json.getString("ImageUrl");
                if (ImageUrl == null) {
                    ImageUrl = "";
                }
                // Loads the entry's image into the row through the same application-wide loader as
                // the header.
                WeiApplication.getInstance().showImagge(
                        MySaleRankActivity.this, ImageUrl,
                        itemView.iv_image);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Holder for one ranking row, kept in ItemTag.itemView so that recycled rows skip
     * findViewById.
     */
    private class MemberItemView {
        TextView tv_name;
        TextView tv_showdata; // 展示数据，如x%，或￥30000等
        TextView tv_sale_share; // 销量份额
        TextView tv_sale_clicks; // 销售访问量
        TextView tv_sale_volume; // 销量合计
        ImageView iv_image;// 头像
        ImageView iv_arrow;// 详情进新页面按钮
        LinearLayout item_sale_rank;
    }

    /**
     * Holder for the header row. A single instance lives in myHeadView.
     */
    private class MyHeadView {
        TextView tv_staff_title;
        TextView tv_staff_name; // 本月销售目标完成进度
        TextView tv_store_name; // 所属门店
        TextView tv_show_data; // 进度占比
        RelativeLayout rl_staff_head; // 员工的名字和头像的头部
        LinearLayout ll_my_saly_rank; // 头部显示排名
        LinearLayout ll_rank_category;// 排名分类
        ImageView ivhead; // 头像图像
        Button btn_sort_saleprofit, btn_sort_saletarget, btn_sort_share,
                btn_sort_trade, btn_sort_visit;
    }

    /**
     * 点击事件监听器
     *
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.item_sale_rank:
                        if (isStaff) {
                            int posi = Integer.parseInt(v.getTag().toString());
                            boolean clickable = saleRankJsonArray
                                    .getJSONObject(posi).getBoolean("Clickable");
                            System.out.println("item_sale_rank posi=" + posi
                                    + " clickable=" + clickable);
                            if (!isStaff && shopkeeperrank && !clickable) {
                            }
                        }
                        break;
                    case R.id.iv_arrows:// 进入员工销售排名详情的按钮
                        // Reads the entry index tagged in addViewMemberRank. It passes that entry
                        // as a JSON string under "info", together with shopkeeperrank, to the
                        // detail screen.
                        int idx = Integer.parseInt(v.getTag().toString());
                        String staffInfo = saleRankJsonArray.getJSONObject(idx)
                                .toString();
                        Intent intent = new Intent(MySaleRankActivity.this,
                                MySaleRankDetailActivity.class);
                        intent.putExtra("shopkeeperrank", shopkeeperrank);
                        intent.putExtra("info", staffInfo);
                        startActivity(intent);
                        break;
                    // The back area calls onBackPressed, which finishes the screen and triggers
                    // onDestroy's cleanup.
                    case R.id.ll_back:
                        onBackPressed();
                        break;
                    // Each sort case updates currSort and the arrow first and then starts the
                    // request, so the request carries the new direction. Share, visit and trade
                    // are routed by role as in initValue, with query types "2", "3" and "1". A tap
                    // while a request of that kind is pending still flips the arrow and the stored
                    // direction but starts nothing.
                    case R.id.btn_sort_share: // 份额
                        setButtonLeftImage(R.id.btn_sort_share, false);
                        if (!isStaff) {
                            if (shopkeeperrank) {
                                getSaleRankListTask("2");
                            } else {
                                getMyStaffRankTask("2");
                            }
                        } else {
                            getSaleRankListTask("2");
                        }
                        break;
                    case R.id.btn_sort_visit: // 访问量
                        setButtonLeftImage(R.id.btn_sort_visit, false);
                        if (!isStaff) {
                            if (shopkeeperrank) {
                                getSaleRankListTask("3");
                            } else {
                                getMyStaffRankTask("3");
                            }
                        } else {
                            getSaleRankListTask("3");
                        }
                        break;
                    case R.id.btn_sort_trade: // 销量
                        setButtonLeftImage(R.id.btn_sort_trade, false);
                        if (!isStaff) {
                            if (shopkeeperrank) {
                                getSaleRankListTask("1");
                            } else {
                                getMyStaffRankTask("1");
                            }
                        } else {
                            getSaleRankListTask("1");
                        }
                        break;
                    case R.id.btn_sort_saleprofit: // 利润
                        // Profit always uses the staff-rank task and target always uses the
                        // sale-board task, whatever the role.
                        setButtonLeftImage(R.id.btn_sort_saleprofit, false);
                        getMyStaffRankTask("6");
                        break;
                    case R.id.btn_sort_saletarget: // 完成度
                        setButtonLeftImage(R.id.btn_sort_saletarget, false);
                        getSaleRankListTask("0");
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                // An out-of-range tag index or a missing "Clickable" throws a JSONException, which
                // is only logged.
                e.printStackTrace();
            }
        }
    }

    // 排序按钮左侧的箭头图片显示
    private void setButtonLeftImage(int id, boolean isRestore) {
        // With isRestore false, the tapped button becomes currClick and takes its stored
        // direction, which is flipped only if that button was already current. Tapping visit after
        // share gives visit DESC; tapping visit again gives ASC, which is stored back in
        // hashMenuState.
        if (!isRestore) {// 当不是复原的时候
            lastClick = currClick;// 上次按过的按钮
            currClick = id;
            currSort = hashMenuState.get(id);// 该按钮上次的状态值
            if (lastClick == currClick) // 按的是同一个按钮
            {
                if (currSort.equals(desc)) {// 首先判断原来的状态值
                    // 再次点击相同的按钮，则状态取反
                    currSort = asc;
                } else {
                    currSort = desc;
                }
            }
            hashMenuState.put(id, currSort);// 存入该按钮的状态值
        }
        Drawable img; // 设置对应的动作箭头
        // DESC shows the down arrow and anything else the up arrow. The drawable is sized to its
        // minimum dimensions so that setCompoundDrawables draws it.
        if (currSort.equals(desc)) {
            img = getResources().getDrawable(R.drawable.arrow_down);
        } else {
            img = getResources().getDrawable(R.drawable.arrow_up);
        }
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        // Each case puts the arrow on the chosen button and clears the other four, so only one of
        // the five shows an arrow. An unknown id leaves all the buttons as they were.
        switch (id) {
            case R.id.btn_sort_share:
                myHeadView.btn_sort_saleprofit.setCompoundDrawables(null, null,
                        null, null);
                myHeadView.btn_sort_saletarget.setCompoundDrawables(null, null,
                        null, null);
                myHeadView.btn_sort_share.setCompoundDrawables(img, null, null,
                        null);
                myHeadView.btn_sort_trade
                        .setCompoundDrawables(null, null, null, null);
                myHeadView.btn_sort_visit
                        .setCompoundDrawables(null, null, null, null);
                break;
            case R.id.btn_sort_visit:
                myHeadView.btn_sort_saleprofit.setCompoundDrawables(null, null,
                        null, null);
                myHeadView.btn_sort_saletarget.setCompoundDrawables(null, null,
                        null, null);
                myHeadView.btn_sort_share
                        .setCompoundDrawables(null, null, null, null);
                myHeadView.btn_sort_trade
                        .setCompoundDrawables(null, null, null, null);
                myHeadView.btn_sort_visit.setCompoundDrawables(img, null, null,
                        null);
                break;
            case R.id.btn_sort_trade:
                myHeadView.btn_sort_saleprofit.setCompoundDrawables(null, null,
                        null, null);
                myHeadView.btn_sort_saletarget.setCompoundDrawables(null, null,
                        null, null);
                myHeadView.btn_sort_share
                        .setCompoundDrawables(null, null, null, null);
                myHeadView.btn_sort_trade.setCompoundDrawables(img, null, null,
                        null);
                myHeadView.btn_sort_visit
                        .setCompoundDrawables(null, null, null, null);
                break;
            case R.id.btn_sort_saleprofit:
                myHeadView.btn_sort_saleprofit.setCompoundDrawables(img, null,
                        null, null);
                myHeadView.btn_sort_saletarget.setCompoundDrawables(null, null,
                        null, null);
                myHeadView.btn_sort_share
                        .setCompoundDrawables(null, null, null, null);
                myHeadView.btn_sort_trade
                        .setCompoundDrawables(null, null, null, null);
                myHeadView.btn_sort_visit
                        .setCompoundDrawables(null, null, null, null);
                break;
            case R.id.btn_sort_saletarget:
                myHeadView.btn_sort_saleprofit.setCompoundDrawables(null, null,
                        null, null);
                myHeadView.btn_sort_saletarget.setCompoundDrawables(img, null,
                        null, null);
                myHeadView.btn_sort_share
                        .setCompoundDrawables(null, null, null, null);
                myHeadView.btn_sort_trade
                        .setCompoundDrawables(null, null, null, null);
                myHeadView.btn_sort_visit
                        .setCompoundDrawables(null, null, null, null);
                break;
            default:
                break;
        }
    }


}
