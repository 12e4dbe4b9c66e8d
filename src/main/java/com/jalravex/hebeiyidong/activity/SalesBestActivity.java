/*
 * Shows a grid of products loaded by a background task and lets the user open a product's detail
 * or web page from a cell. initValue starts GainActivityByIdTask, and the shared handler routes
 * every task result by its message code: it fills visibleJsonArray for the adapter, reports
 * add-product results, opens a share dialog from a fetched summary, or stops pending work.
 * visibleJsonArray is the shared state. The adapter draws from it, and each click stores the
 * tapped position in pop_index before the preview, add or share steps read the row at that index.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.demo.ShareContentCustomizeDemo;
import com.jalravex.hebeiyidong.onekeyshare.MySharePlatformView;
import com.jalravex.hebeiyidong.onekeyshare.OnekeyShare;
import com.jalravex.hebeiyidong.task.AddProductsTask;
import com.jalravex.hebeiyidong.task.GainActivityByIdTask;
import com.jalravex.hebeiyidong.task.GetSpecialContentByProductIdTask;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.Log;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.VpAux;
import com.jalravex.hebeiyidong.util.WeiApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything runs on the main thread: the handler is built during activity construction, so task
 * results reach handleMessage on the UI thread, where the fields below are read and written
 * without locking.
 */
public class SalesBestActivity extends Activity{
    private LinearLayout Top = null;
    private PullToRefreshGridView ll_pullview = null;
    private Context mContext = null;
    private MyGridAdapter adapter = null;
    int viewStatus = 0;
    /**
     * Rows behind the grid, each a JSON object read by key (productId, title, img_url, sell_price,
     * rebates, and others). It is replaced whole on a load success and rebuilt by
     * refreshGoodsList, followed each time by notifyDataSetChanged.
     */
    private JSONArray visibleJsonArray = new JSONArray();
    private GridView actualGridView = null;
    /**
     * Position of the last tapped cell, parsed from the view tag in the listener. onPreview,
     * onAddGoods, runGetSummaryTask and onShareGoods all index visibleJsonArray with it.
     */
    private int pop_index = 0;
    /**
     * Comes from the "isRoam" extra and decides whether onPreview opens WebActivity (true) or
     * GoodsDetailActivity (false).
     */
    private boolean isRoam = false;
    /**
     * Set only when the "isHotSale" extra equals "5". It swaps the title, hides the rebate text in
     * every cell, and is passed on to the detail screen.
     */
    private boolean HOT_TAG = false;
    /**
     * Product id of the row being added, kept as a String. After a successful add it is parsed
     * back to int for refreshGoodsList.
     */
    private String addProID = null;
    /**
     * Each task field is null when no task of that kind is pending; that null state is what the
     * run methods and stopAllTask test.
     */
    private GainActivityByIdTask gainActivityByIdTask = null;
    private AddProductsTask addProductsTask = null;
    private String TAG_RECOMMEND_EXIST = "1"; //商品已添加的标记
    private GetSpecialContentByProductIdTask getSpecialContentByProductIdTask = null;
    /**
     * Every message dismisses the progress dialog first. A non-null msg.obj is parsed from its
     * toString into a JSONObject; when obj is null, jsonObject stays null. Any exception (bad
     * JSON, a missing key, a null object) lands in the catch, which shows the timeout toast and
     * stops tasks.
     */
    Handler handler = new Handler(){
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            ProgressDialogOperate.dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                if (null != msg.obj) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                    case 169:
                        // 获取活动成功的回调
                        getActivitySuccess(jsonObject);
                        break;
                    case 124:
                        // 添加产品成功的回调
                        ProgressDialogOperate.dismissProgressDialog();
                        // Clearing the field lets runAddProductsTask start a new add on the next
                        // tap.
                        addProductsTask = null;
                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        // Example: with addProID "42", refreshGoodsList(42) marks the row whose
                        // productId is 42 as already added.
                        refreshGoodsList(Integer.parseInt(addProID));
                        break;
                    case 125:
                        // 添加产品失败的回调，之后继续执行摘要数据的处理
                        ProgressDialogOperate.dismissProgressDialog();
                        addProductsTask = null;
                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    case 229:
                        // 加载戳要数据成功
                        onGetSummary(jsonObject);
                        break;
                    case 155:
                        // 数据错误
                        ProgressDialogOperate.dismissProgressDialog();
                        // Cancels the load and summary tasks and clears their fields, so later
                        // taps can start fresh ones.
                        stopAllTask();
                        break;
                    case 0:
                        // 网络错误
                        ProgressDialogOperate.dismissProgressDialog();
                        Toast.makeText(mContext,
                                getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        // Ends the refresh indicator even though pull gestures are disabled in
                        // initView.
                        ll_pullview.onRefreshComplete();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ProgressDialogOperate.dismissProgressDialog();
                Toast.makeText(mContext,
                        getString(R.string.common_network_timeout),
                        Toast.LENGTH_SHORT).show();
                stopAllTask();
            }
        }

        // Copies every row in order into a new array, setting "flage" to TAG_RECOMMEND_EXIST on
        // the row whose productId matches. Example: rows with ids 7, 42, 9 and addproductid 42
        // give the same three rows, with only the second flagged "1". An id of zero or less
        // changes nothing.
        private void refreshGoodsList(int addproductid) {
            JSONArray freshJsonArray = new JSONArray();
            if (addproductid > 0){
                try {
                    for (int i = 0; i < visibleJsonArray.length(); i++) {
                        JSONObject json = visibleJsonArray.getJSONObject(i);
                        int id = json.getInt("productId");
                        if (id == addproductid) {
                            json.remove("flage");
                            json.put("flage", TAG_RECOMMEND_EXIST);
                        }
                        freshJsonArray.put(json);
                    }
                    // The swap happens only after the loop finishes. If a row lacks an int
                    // productId, the catch runs, and the grid keeps its previous array.
                    visibleJsonArray = freshJsonArray;
                    adapter.notifyDataSetChanged();
                    MyShopFragment.setRefreshGoods();
                } catch (Exception e) {
                    e.printStackTrace();
                    stopAllTask();
                }
            }
        }};
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The order matters. initTitleBar sets the default title, and initValue may overwrite
            // it with the hot-sale title, so it must run after. initView must create the adapter
            // before any result can call notifyDataSetChanged.
            super.onCreate(savedInstanceState);
            mContext = this;
            setContentView(R.layout.activity_sale_best);
            initTitleBar();
            initView();
            initValue();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Page-statistics call, paired with the one in onPause.
            StatService.onResume(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            StatService.onPause(this);
        }

        private void initValue() {
            try {
                isRoam = getIntent().getBooleanExtra("isRoam", false);
                // The null check guards equals; a missing extra leaves HOT_TAG false and the
                // default title.
                if(null != getIntent().getStringExtra("isHotSale") 
                        && getIntent().getStringExtra("isHotSale").equals("5")){
                    HOT_TAG = true;
                    ((TextView)findViewById(R.id.tv_top_title)).setText(R.string.FragmentRecommend_hot5);
                }
                ProgressDialogOperate.showProgressDialog(mContext, handler);
                gainActivityByIdTask = new GainActivityByIdTask(mContext, handler);
                // The task receives two parameters in this order: the "hot_view" extra, then the
                // "isHotSale" extra. Either may be null.
                String[] p = {getIntent().getStringExtra("hot_view"), getIntent().getStringExtra("isHotSale")};
                gainActivityByIdTask.execute(p);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void initTitleBar() {
            // 找到标题栏
            Top = (LinearLayout)this.findViewById(R.id.view_top);
            
            TextView tvTopTitle = (TextView) this.findViewById(R.id.tv_top_title);
            tvTopTitle.setText(R.string.FragmentRecommend_hot2);
            FontManager.setFont(tvTopTitle, mContext, "fonts/zhunyuan.ttf");
            // The back container is made visible and wired to the shared listener, whose ll_back
            // case finishes the activity.
            LinearLayout llBack = (LinearLayout) this.findViewById(R.id.ll_back);
            llBack.setOnClickListener(listener);
            llBack.setVisibility(View.VISIBLE);
        }

        private void initView() {
            // 获取下拉刷新控件
            ll_pullview = (PullToRefreshGridView) this.findViewById(R.id.pull_ref_recommend_list);
            adapter = new MyGridAdapter();
            // DISABLED turns off pull-to-refresh gestures, so data arrives only from the initial
            // load.
            ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
            // 获取其中对应的gridview
            actualGridView = ll_pullview.getRefreshableView();
            registerForContextMenu(actualGridView);
            actualGridView.setAdapter(adapter);
            FontManager.setFont(findViewById(R.id.tv_title), mContext, "fonts/zhunyuan.ttf");
        }

        /**
         * 获取活动成功的回调
         * 
         * @param value
         *            列表数据
         * @throws Exception
         */
        private void getActivitySuccess(JSONObject value) throws Exception {
            // A result is accepted only when ResultCode is "1000" and the text of Data is neither
            // empty nor the literal "null". A missing key throws, and the handler's catch takes
            // over. Any other result shows the server's Message.
            if (value.getString("ResultCode").equals("1000")
                    && value.getString("Data").length() > 0
                    && !value.getString("Data").equalsIgnoreCase("null")) {
                // Replaces the rows instead of appending, so the grid shows exactly this response.
                visibleJsonArray = value.getJSONArray("Data");
                adapter.notifyDataSetChanged();
                ll_pullview.onRefreshComplete();
            } else {
                Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
                ll_pullview.onRefreshComplete();
            }
        }

        /**
         * Cells store their position as the tag of each clickable container in addGoodView.
         * Example: tapping the share area of the third cell gives tag 2, so pop_index becomes 2
         * and the summary task uses row 2's productId.
         */
        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_back:
                        finish();
                        break;
                    case R.id.ll_goods_main:
                        pop_index = Integer.parseInt(v.getTag().toString());
                        onPreview();
                        break;
                    case R.id.ll_image_share:
                        pop_index = Integer.parseInt(v.getTag().toString());
                        runGetSummaryTask();
                        break;
                    case R.id.ll_image_addnow:
                        pop_index = Integer.parseInt(v.getTag().toString());
                        onAddGoods();
                        break;
                }
            }
        };

        /**
         * Reads visibleJsonArray on every call instead of holding a copy, so reassigning the field
         * and calling notifyDataSetChanged is enough to redraw.
         */
        private class MyGridAdapter extends BaseAdapter {
            public int getCount() {
                Log.i("dev_user", "length:" + visibleJsonArray.length());
                return visibleJsonArray.length();
            }

            public Object getItem(int position) {
                JSONObject jsonObject = null;
                try {
                    // Throws when the index is out of range or the entry is not an object; the
                    // catch then returns null.
                    jsonObject = visibleJsonArray.getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return addGoodView(position, convertView);
            }

            /**
             * Uses the view-holder pattern. A recycled convertView reuses the BestGoodItemView
             * stored as its tag, and otherwise a new cell is inflated and a holder is attached.
             * The position tags are reset on every call because a recycled cell may have shown a
             * different row.
             */
            private View addGoodView(int position, View convertView) {
                BestGoodItemView itemView;
                if (null != convertView && null != (BestGoodItemView)convertView.getTag()) {
                    itemView = (BestGoodItemView)convertView.getTag();
                } else {
                    itemView = new BestGoodItemView();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_salebest_good, null);
                    itemView.ll_goods_main = (LinearLayout)convertView.findViewById(R.id.ll_goods_main);
                    itemView.tv_goods_name = (TextView)convertView.findViewById(R.id.tv_goods_name);
                    itemView.iv_image = (ImageView)convertView.findViewById(R.id.iv_image);
                    itemView.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
                    itemView.tv_rebates = (TextView)convertView.findViewById(R.id.tv_rebates);
                    itemView.ll_image_addnow = (LinearLayout)convertView.findViewById(R.id.ll_image_addnow);
                    itemView.ll_image_share = (LinearLayout)convertView.findViewById(R.id.ll_image_share);
                    convertView.setTag(itemView);
                }
                itemView.ll_goods_main.setTag(position);
                itemView.ll_image_addnow.setTag(position);
                itemView.ll_image_share.setTag(position);
                try {
                    // A row missing any of these four keys throws here. The rest of the binding is
                    // skipped, and the cell keeps whatever a recycled view last showed.
                    JSONObject json = visibleJsonArray.getJSONObject(position);
                    String productName = json.getString("title");
                    String productImage = json.getString("img_url");
                    String productPrice = json.getString("sell_price");
                    String productRebates = json.getString("rebates");
                    itemView.ll_goods_main.setOnClickListener(listener);
                    itemView.ll_image_addnow.setOnClickListener(listener);
                    itemView.ll_image_share.setOnClickListener(listener);
                    itemView.tv_goods_name.setText(productName);
                    itemView.tv_price.setText(productPrice);
                    // The rebate text is the localized label followed by the raw rebates value.
                    itemView.tv_rebates.setText(getString(R.string.FragmentRecommend_rebate) + productRebates);
                    FontManager.setFont(itemView.tv_goods_name, mContext, "fonts/xiyuan.ttf");
                    FontManager.setFont(itemView.tv_price, mContext, "fonts/zhunyuan.ttf");
                    // The add and share containers are hidden in both branches; hot-sale mode also
                    // hides the rebate text.
                    if(HOT_TAG){
                        itemView.tv_rebates.setVisibility(View.GONE);
                        itemView.ll_image_addnow.setVisibility(View.GONE);
                        itemView.ll_image_share.setVisibility(View.GONE);
                    }else {
                        itemView.ll_image_addnow.setVisibility(View.GONE);
                        itemView.ll_image_share.setVisibility(View.GONE);
                    }
                    // Detaches the previous background drawable of a recycled ImageView before a
                    // new image is loaded into it.
                    Drawable d = itemView.iv_image.getBackground();
                    if (d != null) {
                        d.setCallback(null);
                        itemView.iv_image.destroyDrawingCache();
                        itemView.iv_image.setBackgroundDrawable(null);
                    }
                    WeiApplication.getInstance().showImagge(SalesBestActivity.this, productImage, itemView.iv_image);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return convertView;
            }

        }

        class BestGoodItemView {
            LinearLayout ll_goods_main;
            TextView tv_goods_name;
            ImageView iv_image;
            TextView tv_price;
            LinearLayout ll_price;
            TextView tv_rebates;
            LinearLayout ll_image_addnow;
            LinearLayout ll_image_share;
        }

        /**
         * 预览所选商品
         */
        public void onPreview() {
            try {
                if(isRoam){
                    Intent intent = new Intent(mContext,WebActivity.class);
                    JSONObject json = visibleJsonArray.getJSONObject(pop_index);
                    intent.putExtra("share_url", json.getString("activityUrl"));
                    intent.putExtra("preview_url", json.getString("activityUrl"));
                    intent.putExtra("img", json.getString("activityImage"));
                    intent.putExtra("info", json.getString("activityName"));
                    intent.putExtra("preview", true);
                    intent.putExtra("sharenews", true);
                    startActivity(intent);
                    SalesBestActivity.this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                }else {
                    Intent intent = new Intent(mContext,GoodsDetailActivity.class);
                    JSONObject json = visibleJsonArray.getJSONObject(pop_index);
                    intent.putExtra("id", json.getString("productId"));
                    intent.putExtra("isHotSale", HOT_TAG);
                    int virtualType = json.getInt("virtual_type");
                    if(11 == virtualType){
                        intent.putExtra("isVirtual", true);
                    }else {
                        intent.putExtra("isVirtual", false);
                    }
                    intent.putExtra("activityId", Integer.parseInt(json.getString("id")));
                    startActivity(intent);
                    SalesBestActivity.this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onAddGoods() {
            try {
                // Checking isShowing avoids stacking a second dialog when one is already up.
                if(!ProgressDialogOperate.isShowing()){
                    ProgressDialogOperate.showProgressDialog(mContext, handler);
                }
                // The id is stored in a field because the handler's success branch needs it later
                // to flag the matching row.
                addProID =  visibleJsonArray.getJSONObject(pop_index).getString("productId");
                runAddProductsTask();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void runGetSummaryTask() {
            try {
                String id = visibleJsonArray.getJSONObject(pop_index).getString("productId");
                // While a summary request is pending, further share taps are ignored. The field is
                // cleared in onGetSummary or stopAllTask.
                if (null == getSpecialContentByProductIdTask) {
                    getSpecialContentByProductIdTask = new GetSpecialContentByProductIdTask(mContext, handler);
                    getSpecialContentByProductIdTask.execute(new String[]{id});
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void onGetSummary(JSONObject value) throws JSONException {
            // Cleared before validation, so a rejected response still frees the next share tap;
            // only valid Data opens the share dialog.
            getSpecialContentByProductIdTask = null;
            if (value.getString("ResultCode").equals("1000")
                    && value.getString("Data").length() > 0
                    && !value.getString("Data").equalsIgnoreCase("null")) {
                String summary = value.getString("Data");
                onShareGoods(summary);
            }
        }

        private void onShareGoods(String summary) {
            try {
                // Uses the row at the current pop_index together with the summary, which becomes
                // the share title. The store id comes from the "storeid" preference.
                JSONObject json = visibleJsonArray.getJSONObject(pop_index);
                String rebates = json.getString("rebates");
                String id =  json.getString("productId");
                json.getString("title");
                String productImage =  json.getString("img_url");
                String url = json.getString("link_url");
                json.getString("sell_price");
                SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
                String storeId = helper.getStringValue("storeid");
                MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
                    @Override
                    public void onClick(int itembtn) {
                    }
                };
                // Passing flag true makes the share text the link alone rather than the summary
                // plus link.
                OnekeyShare oks = setshareParam(summary, productImage, url, shareDialogOnClickListener, true, String.valueOf(storeId), id, rebates,null);
                oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
                // Passing false for every option leaves the copy, preview, edit and delete buttons
                // visible, then shows the dialog.
                setShareFrameBtnVisibility(oks, false, false, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** 分享 */
        public OnekeyShare setshareParam(String info, String img, String url, MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, boolean flag, String sid, String pid, String rebates, String integ) {
            // Builds and returns the share configuration without showing it;
            // setShareFrameBtnVisibility shows it. When the image is null, empty or ends in ".gif"
            // (for example "a.gif"), the app icon under Contents.url_update is used instead. The
            // caller "shareAppGoods" is set only when pid is non-empty.
            OnekeyShare oks = new OnekeyShare();
            oks.setMyShopActvity(mContext);
            oks.setShareDialogOnClickListener(shareDialogOnClickListener);
            oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
            oks.setTitle(info);
            oks.setTitleUrl(url);
            if (flag) {
                oks.setText(url);
            } else {
                oks.setText(info + " " + url);
            }
            oks.setFlag(flag);
            if (img == null || TextUtils.isEmpty(img) || img.endsWith(".gif")) {
                oks.setImageUrl(Contents.url_update + "images/ic_launcher.png");
            } else {
                oks.setImageUrl(img);
            }
            oks.setUrl(url);
            oks.setSite(getResources().getString(R.string.app_name));
            oks.setSiteUrl(url);
            oks.setComment(getString(R.string.MyShopActivity_share_des));
            oks.setProductId(pid);
            oks.setStoreId(sid);

            oks.setSilent(false);
            if (!(pid == null || pid.equals(""))) {
                oks.setCaller("shareAppGoods");
            }
            oks.setRebate(rebates);
            oks.setIntegral(integ);
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
            return oks;
        }
        
        /**
         * show is called last, so the button flags set just before it are in place when the dialog
         * opens.
         */
        public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden, boolean isBtnPreHidden, boolean isBtnEditHidden, boolean isBtnDelHidden) {
            oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
            oks.setBtnPreHidden(isBtnPreHidden);
            oks.setBtnEditHidden(isBtnEditHidden);
            oks.setBtnDelHidden(isBtnDelHidden);
            oks.show(mContext);
        }

        private void runAddProductsTask() {
            // Only one add request runs at a time. The field is cleared only in the handler's 124
            // and 125 branches.
            if(null == addProductsTask){
                addProductsTask = new AddProductsTask(mContext, handler);
                String[] params = {addProID};
                addProductsTask.execute(params);
            }
        }

        @Override
        protected void onDestroy() {
            // Views are released before super.onDestroy.
            destoryImageBackGround();
            super.onDestroy();
        }

        private void destoryImageBackGround() {
            VpAux.destroyView(this);
            VpAux.destroyView(findViewById(R.id.iv_salebest));
            VpAux.destroyView(findViewById(R.id.pull_ref_recommend_list));
        }

        /**
         * Cancels with interruption and nulls the load and summary tasks so new ones can start.
         * addProductsTask is left as is.
         */
        private void stopAllTask() {
            ProgressDialogOperate.dismissProgressDialog();
            if (null != gainActivityByIdTask) {
                gainActivityByIdTask.cancel(true);
                gainActivityByIdTask = null;
            }
            if(null != getSpecialContentByProductIdTask){
                getSpecialContentByProductIdTask.cancel(true);
                getSpecialContentByProductIdTask = null;
            }
        }

    }
