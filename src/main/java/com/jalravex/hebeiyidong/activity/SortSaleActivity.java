/*
 * Shows a pull-to-refresh grid of products for one category, narrowed by brand and sort order
 * chosen from three drop-down menus, and lets the user preview a product, add it to their shop or
 * share it. Background tasks report back through one Handler, which switches on msg.what and calls
 * a result method; that method clears the task field, updates allJsonArray and notifies the
 * adapter. allJson holds the category and brand tree that feeds the popup menus, while
 * allJsonArray holds the product rows loaded so far. Each runner starts its task only when that
 * task's field is null, so a non-null field means a request is still pending. Paging raises mPage
 * before each pull and lowers it again on an empty or failed page, so a retry asks for the same
 * page number.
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
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.jalravex.hebeiyidong.task.GetBusinessTask;
import com.jalravex.hebeiyidong.task.GetCategoryTask;
import com.jalravex.hebeiyidong.task.GetProuctByListTask;
import com.jalravex.hebeiyidong.task.GetRoamProuctByListTask;
import com.jalravex.hebeiyidong.task.GetSpecialContentByProductIdTask;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.WeiApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortSaleActivity extends FragmentActivity {
    /**
     * Request code that onPreview passes to startActivityForResult when opening
     * GoodsDetailActivity; onActivityResult matches on it to mark the product as added.
     */
    private static final int RESULT_ADD_GOODS = 1;
    // 价格排序状态标识
    private int priceCurrSequence = 1;
    // 返现排序状态标识
    private int rebateCurrSequence = 1;
    // 销量排序状态标识
    private int salenumCurrSequence = 1;
    // 库存排序状态标识
    private int stockCurrSequence = 1;
    // 上架排序状态标识
    private int timeCurrSequence = 1;
    // 价格按钮点击事件标识
    private boolean clickPriceState = false;
    // 返现按钮点击事件标识
    private boolean clickRebateState = false;
    // 销量按钮点击事件标识
    private boolean clickSaleNumState = false;
    // 库存按钮点击事件标识
    private boolean clickStockState = false;
    // 上架按钮点击事件标识
    private boolean clickTimeState = false;
    // 价格按钮点击切换标识
    private boolean clickPriceSwift = false;
    // 返现按钮点击切换标识
    private boolean clickRebateSwift = false;
    // 销量按钮点击切换标识
    private boolean clickSaleNumSwift = false;
    // 库存按钮点击切换标识
    private boolean clickStockSwift = false;
    // 上架按钮点击切换标识
    private boolean clickTimeSwift = false;
    // 价格按钮上一次点击事件标识
    private boolean clickPriceLastState = false;
    // 返现按钮上一次点击事件标识
    private boolean clickRebateLastState = false;
    // 销量按钮上一次点击事件标识
    private boolean clickSaleNumLastState = false;
    // 库存按钮上一次点击事件标识
    private boolean clickStockLastState = false;
    // 上架按钮上一次点击事件标识
    private boolean clickTimeLastState = false;

    // 当前选中排序按钮序号
    private int sequence = 1;
    /**
     * Set to this activity in onCreate. It is handed to every task and popup and cast back to
     * Activity in onPreview for the transition animation.
     */
    private Context mContext = null;

    // 当前页码
    private int mPage = 1;

    /**
     * Category tree for the popup menus. onCreate fills it from the intent (roam) or from a cached
     * preference, and getCategorySuccess replaces it when the category request returns. Handler
     * messages run on the main thread after onCreate returns, so the server result comes last and
     * wins.
     */
    private JSONArray allJson = new JSONArray();

    /**
     * The three menu-bar buttons. Their name TextViews show the current category, brand and sort
     * label, which are passed to the popups as the current selection, and setColor turns them red
     * or black.
     */
    private LinearLayout menuCategories = null;
    private LinearLayout menuBrands = null;
    private LinearLayout menuSort = null;
    private TextView menuCategoriesName = null;
    private TextView menuBrandsName = null;
    private TextView menuSortName = null;

    private ImageView menu_categories_img;
    private ImageView menu_brands_img;
    private ImageView menu_sort_img;

    /**
     * Title bar container. onDestroy walks a fixed set of its child ids to drop their background
     * drawables.
     */
    private LinearLayout Top = null;
    /**
     * Wrapper around the product grid. It is set to pull from the end only, and each pull loads
     * the next page through the listener installed by addListview.
     */
    private PullToRefreshGridView ll_pullview = null;
    /**
     * Pending request slots. Each run method starts a task only while its slot is null, and the
     * matching result handler or stopAllTask sets it back to null.
     */
    private GetProuctByListTask getProuctByListTask = null;
    private GetBusinessTask getBusinessTask = null;
    private GetRoamProuctByListTask getRoamProuctByListTask = null;
    private GetCategoryTask getCategoryTask = null;
    private GetSpecialContentByProductIdTask getSpecialContentByProductIdTask = null;

    /**
     * Reads allJsonArray directly on every call, so assigning a new array to the field and then
     * calling notifyDataSetChanged is enough to redraw the grid.
     */
    private MyListAdapter adapter = null;
    /**
     * All product rows loaded so far for the current filters, in server order and page after page.
     * doSearch replaces it with an empty array whenever the filter changes.
     */
    private JSONArray allJsonArray = new JSONArray();
    /**
     * Holds the "Data" array of the most recent page response, before its rows are appended to
     * allJsonArray.
     */
    private JSONArray newJsonArray = null;
    /**
     * Value of a row's "flage" field that marks the product as already in the user's shop. It
     * decides whether the share or the add button shows and the value of the addgoods extra.
     */
    private String TAG_RECOMMEND_EXIST = "1";
    // 当前操作的商品位置
    private int pop_index = 0;

    // 分类号
    private int mCategoryId = 0;
    /**
     * Category title taken from the intent's "title" extra and shown on the categories menu
     * button.
     */
    private String mCategoryName = "";
    // 品牌号
    private int mBrandId = 0;
    // 排序方式
    private int mSort = 1;

    // 添加商品id
    private String addProID = null;
    
    /**
     * Only one add request may be pending at a time; runAddProductsTask shows a toast instead of
     * starting a second one.
     */
    private AddProductsTask addProductsTask = null;
    
    /**
     * Each popup field is non-null while that menu is open. Tapping the same menu button again
     * dismisses the popup and clears the field, and hidePopupMenu closes all of them once a choice
     * arrives.
     */
    private PopupWindow popMenuCategories = null;
    private PopupWindow popMenuBrands = null;
    private PopupWindow popMenuSort = null;
    
    /**
     * Empty-state views. getProductByListSuccess looks up their panels when a load leaves zero
     * rows, then shows them in place of the grid.
     */
    private GoodNullView mGoodNullView = null;
    private View mNoGoodView = null;

    // 判断是否为国内商城标记
    Boolean isRoamShop = false;
    
    /**
     * Latest scroll state reported by scrollListener.
     */
    int viewStatus = 0;
    // 取得原实际的listView
    GridView actualListView = null;
    /**
     * Shared preferences wrapper. refreshGoodsList reads the "myshop" JSON from it and
     * shareAppGoods reads "storeid".
     */
    SharedPreferencesHelper sharedPreferencesHelper = null;
    /**
     * Five-thread pool shared by the category, brand and list requests. stopAllTask shuts it down,
     * so the two list runners create a new pool before submitting.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(5);
    /**
     * Views are bound before any task starts because the result handlers touch ll_pullview, the
     * menu names and the adapter. The category request starts first, then the intent extras choose
     * between the roam and regular product list for page 1.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_sale);

        mContext = this;
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
        
        initTitleBar();
        initView();
        
        runGetCategoryTask();
        
        allJsonArray = new JSONArray();
        mPage = 1;

        Log.i("wh", "分类mCategoryId：" + mCategoryId);
        // getExtras() must not be null: the activity expects an intent that carries at least the
        // category id, title and roam flag.
        mCategoryId = getIntent().getExtras().getInt("id", 0);
        mCategoryName = getIntent().getExtras().getString("title", "");
        isRoamShop = getIntent().getExtras().getBoolean("isRoamShop");
        menuCategoriesName.setText(mCategoryName);

        // Roam mode takes its category tree from the "list" extra, which must be a JSON object
        // with a "Data" array. A parse failure is only logged, allJson stays as it was, and the
        // product load still starts.
        if (isRoamShop) {
            try {
                String list = getIntent().getExtras().getString("list", "");
                JSONObject jo;
                jo = new JSONObject(list);
                allJson = jo.getJSONArray("Data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runGetRoamProductByListTask();
        } else {
            try {
                // Regular mode reuses the cached home-page category JSON. A null value skips
                // parsing, and allJson keeps its empty initial array until the category request
                // returns.
                String list = SharedPreferencesHelper.getInstance(this).getStringValue("today_recomend_list");
                
                if (list != null) {  // 首页分类列表json
                    allJson = new JSONObject(list).getJSONArray("Data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runGetProductByListTask();
        }
        // Highlights the categories menu as the active one on entry.
        setColor(1);
    }

    /**
     * 获取全局的商品分类列表
     */
    private void runGetCategoryTask() {
        // Skips the request while an earlier category request is still pending; getCategorySuccess
        // clears the field.
        if (getCategoryTask == null) {
            String[] params = { "1", "1" };
            getCategoryTask = new GetCategoryTask(mContext, handler);
            getCategoryTask.executeOnExecutor(threadPool, params);
        }
    }

    /**
     * Only the add-goods request code is handled. Any other request code, or a result that is not
     * OK, leaves the list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case RESULT_ADD_GOODS:
            // A result without a data intent is ignored.
            if (resultCode == RESULT_OK && data != null) {
                addProductSuccess();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Baidu Mobile Stats needs onResume and onPause paired on every visible period so that page
     * time is counted.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }


    /**
     * 根据分类id获取商品列表
     */
    private void runGetProductByListTask() {
        // The blocking progress dialog appears only for the first page; later pages show the
        // pull-to-refresh footer instead.
        if (mPage <= 1) {
            ProgressDialogOperate.showProgressDialog(mContext, handler);
        }
        if (getProuctByListTask == null) {
            getProuctByListTask = new GetProuctByListTask(mContext, handler);
            // Parameter order is category, brand, sort, page and sort direction. For example, a
            // first tap on the price sort with category 7 and brand 0 sends "7","0","2","1","1".
            String[] params = { mCategoryId + "", mBrandId + "", mSort + "",
                    mPage + "", String.valueOf(sequence) };
            // A pool that stopAllTask has shut down rejects new work with
            // RejectedExecutionException, so a new one is created before submitting.
            if(threadPool.isShutdown()){
                threadPool = Executors.newFixedThreadPool(5);
            }
            getProuctByListTask.executeOnExecutor(threadPool, params);
        }
    }

    /**
     * 获取tag为国内购的商品列表
     */
    private void runGetRoamProductByListTask() {
        if (mPage <= 1) {
            ProgressDialogOperate.showProgressDialog(mContext, handler);
        }
        if (getRoamProuctByListTask == null) {
            ProgressDialogOperate.showProgressDialog(mContext, handler);
            getRoamProuctByListTask = new GetRoamProuctByListTask(mContext, handler);
            // The roam request sends no sort-direction parameter, so handleSortSate only affects
            // the regular list.
            String[] params = { mCategoryId + "", mBrandId + "", mSort + "", mPage + "" };
            if(threadPool.isShutdown()){
                threadPool = Executors.newFixedThreadPool(5);
            }
            getRoamProuctByListTask.executeOnExecutor(threadPool, params);
        }
    }

    /**
     * 获取商品品牌
     */
    private void runGetBusinessTask() {
        // Starts a brand-list request on the shared pool with no parameters, at most one at a
        // time.
        if (getBusinessTask == null) {
            getBusinessTask = new GetBusinessTask(mContext, handler);
            String[] params = { };
            getBusinessTask.executeOnExecutor(threadPool, params);
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        // Binds the menu bar and the grid, gives the three menu labels the same font, and gives
        // every clickable view the shared listener.
        ll_pullview = (PullToRefreshGridView) findViewById(R.id.pull_ref_recommend_list_sale);
        menuCategories = (LinearLayout) findViewById(R.id.menu_categories_sale);
        menuCategoriesName = (TextView) findViewById(R.id.menu_categories_name_sale);

        menuCategories.setOnClickListener(listener);
        FontManager.setFont(menuCategoriesName, mContext, "fonts/zhunyuan.ttf");

        menuBrands = (LinearLayout) findViewById(R.id.menu_brands_sale);
        menuBrandsName = (TextView) findViewById(R.id.menu_brands_name_sale);
        menuBrands.setOnClickListener(listener);
        FontManager.setFont(menuBrandsName, mContext, "fonts/zhunyuan.ttf");

        menuSort = (LinearLayout) findViewById(R.id.menu_sort_sale);
        menuSortName = (TextView) findViewById(R.id.menu_sort_name_sale);
        menuSort.setOnClickListener(listener);
        FontManager.setFont(menuSortName, mContext, "fonts/zhunyuan.ttf");

        // The holder starts empty; its panel fields are filled the first time a load comes back
        // with no rows.
        mGoodNullView = new GoodNullView();
        mNoGoodView = this.findViewById(R.id.goodNull);

        
        adapter = new MyListAdapter();
        
        // Only pulling past the bottom triggers a refresh, which here means loading the next page
        // rather than reloading the first.
        ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        
        // The adapter and scroll listener go on the inner GridView, not on the pull-to-refresh
        // wrapper.
        actualListView = ll_pullview.getRefreshableView();
        // Registered for a context menu; onDestroy unregisters it.
        registerForContextMenu(actualListView);
        actualListView.setAdapter(adapter);
        actualListView.setOnScrollListener(scrollListener);
        
        
    }
    
    /**
     * Records the last scroll state in viewStatus and does nothing on scroll itself.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            viewStatus = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
           
        }
    };
    

    /**
     * 设置标题栏
     */
    private void initTitleBar() {
        // Sets the title text and font and shows the back button, whose click finishes the
        // activity through the shared listener.
        Top = (LinearLayout) findViewById(R.id.view_top);
        TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText(R.string.SortSaleActivity_title);
        FontManager.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(listener);
        ll_back.setVisibility(View.VISIBLE);
    }

    /**
     * 停止当前的所有异步任务
     */
    private void stopAllTask() {
        // Cancels the list, add and summary tasks with interruption, then shuts the pool down.
        // shutdown() lets running pool tasks finish but accepts no new ones until a list runner
        // creates a new pool. The category and brand task fields are left as they are.
        stopListTasks();

        if (addProductsTask != null) {
            addProductsTask.cancel(true);
            addProductsTask = null;
        }

        if (getSpecialContentByProductIdTask != null) {
            getSpecialContentByProductIdTask.cancel(true);
            getSpecialContentByProductIdTask = null;
        }
        
        if(threadPool != null && !threadPool.isShutdown()){
            threadPool.shutdown();
        }
    }

    /** Cancels a pending list request, regular or roam, so the next run call starts a new one. */
    private void stopListTasks() {
        if (getProuctByListTask != null) {
            getProuctByListTask.cancel(true);
            getProuctByListTask = null;
        }

        if (getRoamProuctByListTask != null) {
            getRoamProuctByListTask.cancel(true);
            getRoamProuctByListTask = null;
        }
    }

    /**
     * 商品列表适配器
     */
    private class MyListAdapter extends BaseAdapter {
        /**
         * Row count equals the number of loaded products, so clearing allJsonArray empties the
         * grid at once.
         */
        public int getCount() {
            return allJsonArray.length();
        }
        
        /**
         * Returns null when the position cannot be read as a JSON object.
         */
        public Object getItem(int position) {
            JSONObject it = null;
            try {
                it = allJsonArray.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return it;
        }

        /**
         * Rows have no stable ids, so the position is used.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return addGoodView(position, convertView);

        }

        /**
         * Reuses a recycled cell when it carries a GoodItemView tag, and otherwise inflates a new
         * cell and caches its child views in a holder.
         */
        private View addGoodView(int position, View convertView) {
            GoodItemView itemView = null;

            if (convertView == null || (GoodItemView) convertView.getTag() == null) {
                itemView = new GoodItemView();
                convertView = (View) LayoutInflater.from(mContext).inflate(
                        R.layout.item_sort_sale, null);

                itemView.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_sort_good);
                itemView.iv_image = (ImageView) convertView.findViewById(R.id.iv_sort_good);
                itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_sort_good_price);
                itemView.tv_rebates = (TextView) convertView.findViewById(R.id.tv_sort_good_rebate);
                itemView.ll_goods_main_sale = (LinearLayout) convertView
                        .findViewById(R.id.ll_goods_main_sale);
                itemView.ll_sort_good_add = (LinearLayout) convertView
                        .findViewById(R.id.ll_sort_good_add);
                itemView.ll_sort_good_share = (LinearLayout) convertView
                        .findViewById(R.id.ll_sort_good_share);

                convertView.setTag(itemView);

            } else {
                itemView = (GoodItemView) convertView.getTag();
            }

            FontManager.setFont(itemView.tv_goods_name, mContext, "fonts/xiyuan.ttf");
            FontManager.setFont(itemView.tv_price, mContext, "fonts/xiyuan.ttf");
            FontManager.setFont(itemView.tv_rebates, mContext, "fonts/xiyuan.ttf");
            // Positions are written again on every bind because cells are recycled; the click
            // listener reads these tags to set pop_index.
            itemView.ll_goods_main_sale.setTag(position);
            itemView.ll_sort_good_share.setTag(position);
            itemView.ll_sort_good_add.setTag(position);
            try {
                // All eight keys must be present. A missing one throws, the rest of this bind is
                // skipped, and a recycled cell keeps the text and buttons of the row it showed
                // before.
                JSONObject jo = allJsonArray.getJSONObject(position);
                String name = jo.getString("productName");
                // 库存字段
                String stock = jo.getString("stock");
                String rebate = jo.getString("rebates");
                String url = jo.getString("url");
                String img_url = jo.getString("productImage_300_300");
                String des = jo.getString("productDescription");
                String id = jo.getString("id");
                String price = jo.getString("productPrice");

                Drawable d;
                // Drops the previous background drawable and its callback before loading the new
                // image, so a recycled cell does not keep the old picture attached.
                d = itemView.iv_image.getBackground();
                if (d != null) {
                    d.setCallback(null);
                    itemView.iv_image.destroyDrawingCache();
                    itemView.iv_image.setBackgroundDrawable(null);
                }

                WeiApplication.getInstance().showImagge(SortSaleActivity.this, img_url, itemView.iv_image);
                // A row whose flage equals "1" is already in the shop, so share replaces add; any
                // other value shows add.
                if (TAG_RECOMMEND_EXIST.equals(jo.getString("flage"))) {
                    // 已添加商品
                    itemView.ll_sort_good_share.setVisibility(View.VISIBLE);
                    itemView.ll_sort_good_add.setVisibility(View.GONE);
                } else {
                    itemView.ll_sort_good_share.setVisibility(View.GONE);
                    itemView.ll_sort_good_add.setVisibility(View.VISIBLE);
                }
                itemView.ll_sort_good_share.setOnClickListener(listener);
                itemView.ll_sort_good_add.setOnClickListener(listener);
                itemView.ll_goods_main_sale.setOnClickListener(listener);

                itemView.tv_goods_name.setText(name);
                // Price is shown as the unit string followed by the raw value, for example the
                // unit followed by "99.00".
                itemView.tv_price.setText(getResources()
                        .getString(R.string.SortSaleActivity_unit_yuan) + price);
                // The global hideRebate switch hides the rebate line, but its text is still filled
                // in.
                if (Contents.hideRebate) {
                    itemView.tv_rebates.setVisibility(View.GONE);
                } else {
                    itemView.tv_rebates.setVisibility(View.VISIBLE);
                }
                itemView.tv_rebates.setText(getResources().getString(
                        R.string.SortSaleActivity_rebate)
                        + rebate);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * 商品对象
     */
    private class GoodItemView {
        ImageView iv_image;
        TextView tv_goods_name;
        TextView tv_price;
        TextView tv_rebates;
        LinearLayout ll_goods_main_sale;
        LinearLayout ll_sort_good_share;
        LinearLayout ll_sort_good_add;
    }

    /**
     * Succeeds only when ResultCode is "1000" and Data is neither empty nor "null"; otherwise
     * allJson stays as it was. It prepends a synthetic entry with Id 0 whose Brands join every
     * category's brands, then adds each category with "Childs" removed. Example: Data
     * [{Id:3,Brands:[a,b]},{Id:5,Brands:[c]}] gives [{Id:0,Brands:[a,b,c]},{Id:3,...},{Id:5,...}].
     * A brand listed under two categories appears twice in the joined list. Every category needs a
     * "Brands" array, or the JSONException reaches the handler's catch block.
     */
    protected void getCategorySuccess(JSONObject jo) throws JSONException {
        getCategoryTask = null;
        if (jo.getString("ResultCode").equals("1000") && jo.getString("Data").length() > 0
                && !jo.getString("Data").equalsIgnoreCase("null")) {
            JSONArray ja = jo.getJSONArray("Data");

            JSONArray brand = new JSONArray();
            for (int i = 0; i < ja.length(); i++) {
                JSONArray tmpJa = ja.getJSONObject(i).getJSONArray("Brands");
                for (int j = 0; j < tmpJa.length(); j++) {
                    brand.put(tmpJa.get(j));
                }
            }

            JSONObject temp = new JSONObject();
            temp.put("Name", getString(R.string.myshop_type_all));
            temp.put("Id", 0);
            temp.put("Brands", brand);

            JSONArray result = new JSONArray();
            result.put(0, temp);
            for (int i = 0; i < ja.length(); i++) {
                temp = ja.getJSONObject(i);
                temp.remove("Childs");
                result.put(temp);
            }
            allJson = result;

        }
    }

    /**
     * 处理排序按钮的点击事件，控制按钮排序状态切换
     * 
     * @param mSort
     */
    protected void handleSortSate(int mSort) {
        switch (mSort) {
        case 2:
            if (clickPriceSwift) {
                clickPriceState = clickPriceLastState;
            }
            // 记录前一次点击事件 true升序 false降序,每次操作一次页面都会重置对应按钮事件状态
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
            clickStockSwift = true;
            clickTimeSwift = true;
            break;
        case 3:
            if (clickSaleNumSwift) {
                clickSaleNumState = clickSaleNumLastState;
            }
            // 记录前一次点击事件 true升序 false降序,每次操作一次页面都会重置对应按钮事件状态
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
            clickStockSwift = true;
            clickTimeSwift = true;
            break;
        case 4:
            if (clickRebateSwift) {
                clickRebateState = clickRebateLastState;
            }
            // 记录前一次点击事件 true升序 false降序,每次操作一次页面都会重置对应按钮事件状态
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
            clickStockSwift = true;
            clickTimeSwift = true;
            break;
        case 5:
            if (clickStockSwift) {
                clickStockState = clickStockLastState;
            }
            // 记录前一次点击事件 true升序 false降序,每次操作一次页面都会重置对应按钮事件状态
            clickStockLastState = clickStockState;
            if (!clickStockState) {
                stockCurrSequence = 1;
                clickStockState = true;
            } else {
                stockCurrSequence = 0;
                clickStockState = false;
            }
            sequence = stockCurrSequence;

            clickPriceSwift = true;
            clickRebateSwift = true;
            clickSaleNumSwift = true;
            clickStockSwift = false;
            clickTimeSwift = true;
            break;
        case 6:
            if (clickTimeSwift) {
                clickTimeState = clickTimeLastState;
            }
            // 记录前一次点击事件 true升序 false降序,每次操作一次页面都会重置对应按钮事件状态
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
            clickStockSwift = true;
            break;
        default:
            break;
        }
    }

    /**
     * For a positive id, it rebuilds allJsonArray with that product flagged as added. Its url's
     * last path segment is replaced by the store id from the "myshop" preference plus ".html", so
     * "a/b/123.html" becomes "a/b/88.html" for store 88. Zero or a negative id does nothing. Any
     * failure, including a missing "myshop" value, shows the timeout toast and stops all tasks.
     */
    private void refreshGoodsList(int addproductid) {
        // 刷新已增加商品那项的列表
        JSONArray freshJsonArray = new JSONArray();
        if (addproductid > 0) {
            try {
                for (int i = 0; i < allJsonArray.length(); i++) {
                    JSONObject json = allJsonArray.getJSONObject(i);
                    int id = json.getInt("id");

                    if (id == addproductid) {
                        json.remove("flage");
                        json.put("flage", TAG_RECOMMEND_EXIST);
                        String storejson = sharedPreferencesHelper.getStringValue("myshop");

                        String url = json.getString("url");
                        int index = url.lastIndexOf('/');

                        String storeId = (new JSONObject(storejson)).getString("id");
                        url = url.substring(0, index + 1) + storeId + ".html";
                        json.remove("url");
                        json.put("url", url);
                    }
                    freshJsonArray.put(json);
                }
                allJsonArray = freshJsonArray;
                adapter.notifyDataSetChanged();
                ll_pullview.onRefreshComplete();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout),
                        Toast.LENGTH_SHORT).show();
                stopAllTask();
            }
        }
    }

    /**
     * Clears both list slots so the next pull can start a request. A snapshot of the current rows
     * is taken first so that a failure while appending restores the list as it was. An empty page
     * lowers mPage, so with mPage 3 an empty reply sets 2 and the next pull asks for 3 again. A
     * non-success code shows the server's Message and also steps the page back.
     */
    private void getProductByListSuccess(JSONObject jo) throws JSONException {
        getProuctByListTask = null;
        getRoamProuctByListTask = null;
        if (jo.getString("ResultCode").equals("1000") && jo.getString("Data").length() > 0
                && !jo.getString("Data").equalsIgnoreCase("null")) {
            JSONArray temp = new JSONArray(allJsonArray.toString());
            try {
                newJsonArray = jo.getJSONArray("Data");
                if (newJsonArray.length() > 0) {
                    for (int i = 0; i < newJsonArray.length(); i++) {
                        allJsonArray.put(newJsonArray.getJSONObject(i));
                    }
                } else {
                    if (mPage > 1) {
                        mPage--;
                    }
                }
            } catch (Exception e) {
                if (mPage > 1) {
                    mPage--;
                }
                allJsonArray = temp;
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout),
                        Toast.LENGTH_SHORT).show();
            }
            // With no rows at all, the grid is hidden and the empty-state panel is shown with its
            // add section hidden; otherwise the grid is shown again.
            if (allJsonArray.length() == 0) {
                ll_pullview.setVisibility(View.GONE);
                mGoodNullView.ll_null = (LinearLayout) mNoGoodView.findViewById(R.id.ll_null_good);
                mGoodNullView.ll_null.setVisibility(View.VISIBLE);
                mGoodNullView.ll_null_add = (LinearLayout) mNoGoodView.findViewById(R.id.ll_null_add);
                mGoodNullView.ll_null_add.setVisibility(View.GONE);
                mNoGoodView.setVisibility(View.VISIBLE);
            } else {
                ll_pullview.setVisibility(View.VISIBLE);
                mNoGoodView.setVisibility(View.GONE);
            }

            addListview();
        } else {
            Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
            ll_pullview.onRefreshComplete();
            if (mPage > 1) {
                mPage--;
            }
        }
    }

    /**
     * 处理品牌列表返回结果
     * 
     * @param jo
     * @throws JSONException
     */
    private void getBusinessSuccess(JSONObject jo) throws JSONException {
        getBusinessTask = null;
        if (jo.getString("ResultCode").equals("1000") && jo.getString("Data").length() > 0
                && !jo.getString("Data").equalsIgnoreCase("null")) {
            JSONArray ja = jo.getJSONArray("Data");

            JSONArray brand = new JSONArray();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject temp = ja.getJSONObject(i);
                temp.remove("Categorys");
                brand.put(temp);
            }

            JSONObject temp = new JSONObject();
            temp.put("Name", getString(R.string.myshop_type_all));
            temp.put("Id", 0);
            temp.put("Brands", brand);
            JSONArray result = new JSONArray();
            result.put(0, temp);
            for (int i = 0; i < allJson.length(); i++) {
                temp = allJson.getJSONObject(i);
                temp.remove("Childs");
                result.put(temp);
            }
            allJson = result;
        }
    }

    /**
     * 处理添加商品成功后事件
     */
    private void addProductSuccess() {
        addProductsTask = null;
        try {

            MyShopFragment.setRefreshGoods();
            RecommendFragment.setRefreshRecommendGoods();

            JSONArray ja = new JSONArray();
            for (int i = 0; i < allJsonArray.length(); i++) {
                if (i == pop_index) {
                    JSONObject jo = allJsonArray.getJSONObject(i);
                    jo.remove("flage");
                    jo.put("flage", TAG_RECOMMEND_EXIST);
                    ja.put(jo);

                } else {
                    ja.put(allJsonArray.get(i));
                }
            }

            allJsonArray = ja;
            adapter.notifyDataSetChanged();
            ll_pullview.onRefreshComplete();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 填充商品列表
     * 
     * @throws JSONException
     */
    public void addListview() throws JSONException {

        ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                mPage++;
                if (isRoamShop) {
                    runGetRoamProductByListTask();
                } else {
                    runGetProductByListTask();
                }
            }
        });

        adapter.notifyDataSetChanged();
        ll_pullview.onRefreshComplete();
    }

    /**
     * 获取商品摘要
     */
    private void runGetSummaryTask() {
        try {
            String id = allJsonArray.getJSONObject(pop_index).getString("id");
            if (getSpecialContentByProductIdTask == null) {
                getSpecialContentByProductIdTask = new GetSpecialContentByProductIdTask(mContext,
                        handler);

                getSpecialContentByProductIdTask.execute(id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A successful reply's Data string becomes the share text; any other reply only clears the
     * task slot, so no share dialog opens.
     */
    private void onGetSummary(JSONObject jo) throws JSONException {
        getSpecialContentByProductIdTask = null;
        if (jo.getString("ResultCode").equals("1000") && jo.getString("Data").length() > 0
                && !jo.getString("Data").equalsIgnoreCase("null")) {
            String summary = jo.getString("Data");
            shareAppGoods(summary);
        }
    }

    /**
     * The share button only starts the summary request; the share dialog opens once that request
     * succeeds.
     */
    public void onShare() {
        runGetSummaryTask();
    }

    /**
     * 获取商品详情页的url地址,在上下文菜单中分享
     */
    private void shareAppGoods(String summary) {
        try {
            JSONObject json = allJsonArray.getJSONObject(pop_index);
            // 商品返利
            String rebates = json.getString("rebates");
            String id = json.getString("id");
            // 商品名称
            String productName = json.getString("productName");
            // 商品图标
            String productImage = json.getString("productImage");
            // 商品url
            String url = json.getString("url");
            // 商品价格
            String productPrice = json.getString("productPrice");
            String storeId = sharedPreferencesHelper.getStringValue("storeid");
            MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
                @Override
                public void onClick(int itembtn) {
                }
            };
            // true是分享商品，类型为product
            OnekeyShare oks = setshareParam(productName + " "
                    + getString(R.string.MyShopActivity_price) + productPrice, summary,
                    productImage, url, shareDialogOnClickListener, true, String.valueOf(storeId), id, rebates,
                    null);
            oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
            setShareFrameBtnVisibility(oks, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills an OnekeyShare but does not show it; the caller shows it. A true flag marks a product
     * share and false a store share, and both use info followed by url as the text. Share credit
     * is hidden in roam mode, and the caller is set only when a product id is given.
     */
    public OnekeyShare setshareParam(String name, String info, String img, String url,
            MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, boolean flag,
            String sid, String pid, String rebates, String integ) {
        OnekeyShare oks = new OnekeyShare();
        oks.setMyShopActvity(mContext);
        oks.setShareDialogOnClickListener(shareDialogOnClickListener);

        if (isRoamShop) {
            oks.setShowShareCredit(false);
        }
        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));

        // title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）、人人网和QQ空间使用,否则可以不提供
        oks.setTitle(name);
        oks.setTitleUrl(url);
        // text是分享文本，所有平台都需要这个字段
        if (flag) {
            oks.setText(info + url);
            oks.setShareType("product");
        } else {
            oks.setText(info + url);
            oks.setShareType("store");
        }
        oks.setFlag(flag);
        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
        if (img != null && !TextUtils.isEmpty(img)
                && !img.endsWith(".gif")) {
            oks.setImageUrl(img);
        } else {
            // An empty or GIF image URL is replaced by a fixed launcher icon image.
            oks.setImageUrl("http://img.example/images/ic_launcher.png");
        }
        oks.setUrl(url);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);

        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment(getString(R.string.MyShopActivity_share_des));
        oks.setProductId(pid);
        oks.setStoreId(sid);
        oks.setSilent(false);
        if(pid != null && !pid.equals("")){
            oks.setCaller("shareAppGoods");
        }
        oks.setRebate(rebates);
        oks.setIntegral(integ);

        // 设置自定义的外部回调
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

        return oks;
    }

    /**
     * 自定义框架的各个按钮是否显示
     * 
     * @param isBtnCopyInfoHidden isBtnCopyInfoHidden
     * @param isBtnPreHidden isBtnPreHidden
     * @param isBtnEditHidden isBtnEditHidden
     * @param isBtnDelHidden isBtnDelHidden
     */
    public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden,
            boolean isBtnPreHidden, boolean isBtnEditHidden, boolean isBtnDelHidden) {
        oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
        oks.setBtnPreHidden(isBtnPreHidden);
        oks.setBtnEditHidden(isBtnEditHidden);
        oks.setBtnDelHidden(isBtnDelHidden);
        oks.show(mContext);
    }

    /**
     * Roam rows open WebActivity on their previewUrl, with store info built from the row's
     * storeid, and expect no result. Other rows open GoodsDetailActivity for a result, with
     * addgoods true only for rows not yet flagged "1" and isVirtual true only when VirtualType
     * equals 11. A missing key, such as VirtualType, aborts before any screen opens.
     */
    public void onPreview() {
        try {
            // 获取商品详情页的url地址,在上下文菜单中预览
            JSONObject json = allJsonArray.getJSONObject(pop_index);
            if (isRoamShop) {
                Intent intent = new Intent(mContext, WebActivity.class);
                JSONObject jo = new JSONObject();
                jo.put("id", json.getString("storeid"));
                intent.putExtra("sharegood", true);
                intent.putExtra("storeinfo", jo.toString());
                intent.putExtra("jsongoods", json.toString());
                intent.putExtra("showShareCredit", false);
                intent.putExtra("url", json.getString("previewUrl"));

                startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                // flage 为1表示已经添加
                if (TAG_RECOMMEND_EXIST.equals(json.getString("flage"))) {
                    intent.putExtra("addgoods", false);
                } else {
                    intent.putExtra("addgoods", true);
                }
                int virtualType = json.getInt("VirtualType");
                if(11 == virtualType){
                    intent.putExtra("isVirtual", true);
                }else{
                    intent.putExtra("isVirtual", false);
                }
                intent.putExtra("id", json.getString("id"));
                startActivityForResult(intent, RESULT_ADD_GOODS);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理上下文菜单添加商品事件
     */
    private void onAddGoods() {
        try {
            if(!ProgressDialogOperate.isShowing()){
                ProgressDialogOperate.showProgressDialog(mContext, handler);
            }
                
            addProID = allJsonArray.getJSONObject(pop_index).getString("id");
            runAddProductsTask();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.common_network_data_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 添加商品到店铺
     */
    private void runAddProductsTask() {
        if (addProductsTask == null) {
            if(!ProgressDialogOperate.isShowing()){
                ProgressDialogOperate.showProgressDialog(mContext, handler);
            }
            addProductsTask = new AddProductsTask(mContext, handler);
            String[] params = { addProID };
            addProductsTask.execute(params);
        } else {
            Toast.makeText(this, getString(R.string.common_network_exist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drops the background drawables of the visible grid cells and the title-bar children, then
     * stops all tasks. Exceptions in the view teardown are only logged, so stopAllTask and
     * super.onDestroy still run.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        try {
            
            // Only the cells currently attached to the grid are visited.
            for (int i = 0; i < actualListView.getChildCount(); i++) {
                destroyView(actualListView.getChildAt(i)
                        .findViewById(R.id.iv_sort_good));
            }
            actualListView.removeAllViewsInLayout();
            actualListView.destroyDrawingCache();

            ll_pullview.removeAllViewsInLayout();
            ll_pullview.destroyDrawingCache();
            unregisterForContextMenu(actualListView);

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
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopAllTask();

        super.onDestroy();
    }
    
    /**
     * Null views and views without a background are skipped; otherwise the drawable's callback is
     * cleared, the background is removed and a garbage collection is requested.
     */
    private void destroyView(View v) {
        if (v != null) {
            try {
                // 需要检查是否不为空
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

    /**
     * Empty-state holder; getProductByListSuccess assigns the two panel fields.
     */
    private class GoodNullView {
        LinearLayout ll_null;
        LinearLayout ll_null_add;
        TextView tv_add_info;
        Button btn_add_now;
    }
    // Handler处理
    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            ProgressDialogOperate.dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                // 网络异常
                case 0:
                    // The page is stepped back only when a list request was pending, because the
                    // failure may belong to another kind of request.
                    if ((getProuctByListTask != null || getRoamProuctByListTask != null) && mPage > 1) {
                        mPage--;
                    }
                    stopAllTask();
                    ll_pullview.onRefreshComplete();
                    Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    break;
                case 139:
                	ProgressDialogOperate.dismissProgressDialog();
                	getProuctByListTask = null;
                    getProductByListSuccess(jsonObject);
                    break;

                case 108:
                    // Menu choices from the popups arrive here with type, id and title.
                    doSearch(jsonObject);
                    break;

                case 124:
                    addProductSuccess();
                    break;
                // 添加商品失败
                case 125:
                    stopAllTask();
                    Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    break;
                case 155:
                    ProgressDialogOperate.dismissProgressDialog();
                    stopAllTask();
                    break;
                case 72:
                    getCategorySuccess(jsonObject);
                    break;
                case 229:
                    onGetSummary(jsonObject);
                    break;
                default:
                    break;
                }
            } catch (JSONException e) {
            	getProuctByListTask = null;
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                stopAllTask();
                ll_pullview.onRefreshComplete();
            }
        }

        // A new category resets brand and sort to their defaults, and a new brand resets sort; a
        // new sort sets the direction through handleSortSate. Every choice returns to page 1,
        // clears the rows and cancels any pending list request so the new one can start. Example:
        // choosing category 7 gives category 7, brand 0, sort 1 and page 1. sequence keeps its
        // last value across category and brand changes.
        private void doSearch(JSONObject jsonObject) throws JSONException {
            hidePopupMenu();

            
            int type = jsonObject.getInt("type");
            
            // 获取搜索id
            int id = jsonObject.getInt("id");
            String title =  jsonObject.getString("title");
            if (type == RecommendGoodsPopupWindow.TYPE_CATEGORIES) { //分类菜单点击事件
                mCategoryId = id;
                menuCategoriesName.setText(title);
                mBrandId = 0;
                menuBrandsName.setText(getString(R.string.Goods_brand));
                mSort = 1;
                menuSortName.setText(getString(R.string.myshop_default));
                mPage = 1;
            } else if (type == RecommendGoodsPopupWindow.TYPE_BRAND) { //品牌菜单点击事件
                mBrandId = id;
                menuBrandsName.setText(title);
                mSort = 1;
                menuSortName.setText(getString(R.string.myshop_default));
                mPage = 1;
            } else if (type == RecommendGoodsPopupWindow.TYPE_SORT) { //排序菜单点击事件
                mSort = id;
                handleSortSate(mSort);
                menuSortName.setText(title);
                mPage = 1;
            }
            
            allJsonArray = new JSONArray();
            adapter.notifyDataSetChanged();

            stopListTasks();
            if (isRoamShop) {
                runGetRoamProductByListTask();
            } else {
                runGetProductByListTask();
            }
        }
        
        // Closes any open menu and clears its field, so the next tap on that menu builds a new
        // popup.
        private void hidePopupMenu(){
            if (popMenuCategories != null && popMenuCategories.isShowing()) {
                popMenuCategories.dismiss();
                popMenuCategories = null;
            }
            if (popMenuBrands != null && popMenuBrands.isShowing()) {
                popMenuBrands.dismiss();
                popMenuBrands = null;
            }
            if (popMenuSort != null && popMenuSort.isShowing()) {
                popMenuSort.dismiss();
                popMenuSort = null;
            }
        }
    };
    
    /**
     * Shared by the menu bar, the back button and the three buttons in every grid cell. Cell
     * buttons carry their row position as a tag, which is parsed into pop_index before preview,
     * add or share run.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            switch (v.getId()) {
            case R.id.menu_categories_sale:
                setColor(1);
                showCategoriesList(v);
                break;
            case R.id.menu_brands_sale:
                setColor(2);
                showBrandsList(v);
                break;
            case R.id.menu_sort_sale:
                setColor(3);
                showSortList(v);
                break;
            case R.id.ll_goods_main_sale:
                pop_index = Integer.parseInt(v.getTag().toString());
                onPreview();
                break;
            case R.id.ll_sort_good_add:

                pop_index = Integer.parseInt(v.getTag().toString());
                onAddGoods();
                break;
            case R.id.ll_sort_good_share:

                pop_index = Integer.parseInt(v.getTag().toString());
                onShare();
                break;
            case R.id.ll_back:
                finish();
                break;

            default:
                break;
            }
        }
        // Toggles the sort popup. It is built with the current category id, the allJson tree, the
        // current label and sort direction, and shown 5 pixels right of and below the button.
        private void showSortList(View v) {
            if (popMenuSort != null && popMenuSort.isShowing()) {
                popMenuSort.dismiss();
                popMenuSort = null;
            } else {
                popMenuSort = new RecommendGoodsPopupWindow(mContext, handler, RecommendGoodsPopupWindow.TYPE_SORT, mCategoryId, allJson, menuSortName.getText().toString(), sequence);
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                popMenuSort.showAsDropDown(v, 5, 5);
            }
        }

        private void showBrandsList(View v) {
            if (popMenuBrands != null && popMenuBrands.isShowing()) {
                popMenuBrands.dismiss();
                popMenuBrands = null;
            } else {
                popMenuBrands = new RecommendGoodsPopupWindow(mContext, handler, RecommendGoodsPopupWindow.TYPE_BRAND, mCategoryId, allJson, menuBrandsName.getText().toString(), sequence);
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                popMenuBrands.showAsDropDown(v, 5, 5);
            }
        }

        private void showCategoriesList(View v) {
            if (popMenuCategories != null && popMenuCategories.isShowing()) {
                popMenuCategories.dismiss();
                popMenuCategories = null;
            } else {
                popMenuCategories = new RecommendGoodsPopupWindow(mContext, handler, RecommendGoodsPopupWindow.TYPE_CATEGORIES, mCategoryId, allJson, menuCategoriesName.getText().toString(), sequence);
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                popMenuCategories.showAsDropDown(v, 5, 5);
            }
        }
    };
    
    /**
     * Index 1 highlights categories and 2 highlights brands; any other value highlights sort.
     */
    private void setColor(int index) {
        switch (index) {
        case 1:
            menuCategoriesName.setTextColor(getResources().getColor(R.color.red));
            menuBrandsName.setTextColor(getResources().getColor(R.color.black));
            menuSortName.setTextColor(getResources().getColor(R.color.black));
            break;
        case 2:
            menuCategoriesName.setTextColor(getResources().getColor(R.color.black));
            menuBrandsName.setTextColor(getResources().getColor(R.color.red));
            menuSortName.setTextColor(getResources().getColor(R.color.black));
            break;

        default:
            menuCategoriesName.setTextColor(getResources().getColor(R.color.black));
            menuBrandsName.setTextColor(getResources().getColor(R.color.black));
            menuSortName.setTextColor(getResources().getColor(R.color.red));
            break;
        }
    }

}
