/*
 * Builds a scrolling recommendation page with a header row (first hot-activity banner plus an
 * advertisement carousel), rows of paired product categories, the recommended goods, and one
 * trailing row. Four background tasks fetch ads, hot activities, goods and categories, and they
 * report back as messages to the shared handler. Each success handler stores its JSON array in a
 * field, caches it in shared preferences with a common timestamp, and calls addListview so
 * MyListAdapter rebuilds rows from those fields. Startup first paints cached arrays, then
 * refetches only when the cache is older than three hours or a refresh is forced. Taps on rows go
 * through one listener that reads JSON indexes from view tags, sets pop_index, and opens detail,
 * share or add-product flows.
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
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.demo.ShareContentCustomizeDemo;
import com.jalravex.hebeiyidong.onekeyshare.MySharePlatformView;
import com.jalravex.hebeiyidong.onekeyshare.OnekeyShare;
import com.jalravex.hebeiyidong.task.AddProductsTask;
import com.jalravex.hebeiyidong.task.GainActivitiesWithBaoKuanOrTeHuiTask;
import com.jalravex.hebeiyidong.task.GainAdvertisementListTask;
import com.jalravex.hebeiyidong.task.GetTodayRecommedCategoryTask;
import com.jalravex.hebeiyidong.task.GetTodayRecommedTask;
import com.jalravex.hebeiyidong.task.UILApplication;
import com.jalravex.hebeiyidong.task.getGetIntegralListAsyncTask;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.HotDialog;
import com.jalravex.hebeiyidong.util.MyViewPager;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.WeiApplication;
import com.jalravex.hebeiyidong.util.ZteUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:推荐Fragment
 */
@SuppressLint("SimpleDateFormat")
public class RecommendFragment extends Fragment {

    /**
     * Assigned from getActivity in onCreateView. It is used for inflating views, starting tasks
     * and showing toasts, and it is cast to Activity to run the slide transitions.
     */
    private Context mContext = null;
    private TextView tvTopTitle = null;
    /**
     * Set back to 1 by each successful fetch handler.
     */
    private int page = 1;
    /**
     * Full goods list. refreshGoodsList and handleRefreshStoreProdListRet rebuild or extend it,
     * then point visibleJsonArray at it.
     */
    private JSONArray allJsonArray = new JSONArray();
    /**
     * Goods that back the adapter's goods rows. Each row's tag is an index into this array, and
     * pop_index reads from it when previewing, sharing or adding.
     */
    private JSONArray visibleJsonArray = new JSONArray();
    /**
     * Raw category objects. getItemType folds them into lstType two at a time.
     */
    private JSONArray categoryJsonArray = new JSONArray();
    /**
     * One entry per category row, holding a left and a right category.
     */
    private List<RecommendInfo> lstType = new ArrayList<RecommendInfo>();
    /**
     * Hot activities. Element 0 feeds the header banner and the promotion dialog, and the hot grid
     * reads groups of five.
     */
    private JSONArray hotJsonArray = new JSONArray();
    /**
     * Index into visibleJsonArray of the goods row tapped last. The click listener sets it before
     * calling onPreview, onShare or onAddGoods.
     */
    private int pop_index = 0;
    private String keyword = null;

    private PullToRefreshListView ll_pullview = null;
    private ListView actualListView = null;
    private MyListAdapter adapter = null;
    /**
     * Each task field is non-null while its task runs. Success handlers and stopAllTask set it
     * back to null, and that is what lets runHttpTask and reflashValue start a new task of the
     * same kind.
     */
    private getGetIntegralListAsyncTask integraltask = null;
    private AddProductsTask addProductsTask = null;
    private GetTodayRecommedCategoryTask getTodayRecommedCategoryTask = null;
    private GainActivitiesWithBaoKuanOrTeHuiTask gainActivitiesWithBaoKuanOrTeHuiTask = null;
    private GainAdvertisementListTask gainAdvertisementListTask = null;
    private GetTodayRecommedTask getTodayRecommedTask = null;
    /**
     * Request code that onActivityResult matches to pick up the id of a product added elsewhere.
     */
    private static final int RESULT_ADD_GOODS = 1;
    /**
     * Advertisement entries, one carousel page each.
     */
    private JSONArray actJsonArray = new JSONArray();
    /**
     * Number of real carousel pages. It also equals the index of the extra wrap-around page that
     * GuidePageAdapter adds.
     */
    private int mpage = 0;
    /**
     * Page the carousel selects when it is first built.
     */
    private int defpagenum = 0;
    /**
     * Carousel page currently shown. The ANIMATION tick advances it and GuidePageChangeListener
     * resyncs it when the user swipes.
     */
    private int curPageIndex = 0;
    /**
     * Indicator dots, one per carousel page, built in initViewPage.
     */
    private ImageView[] imageViews;
    private ImageView imageView;
    private ArrayList<View> pageViews;
    /**
     * Id of the product being added, kept as a string so handler case 124 can parse it once
     * AddProductsTask finishes.
     */
    private String addProID = null;
    /**
     * Gate for the carousel auto-advance loop. When it is false, an ANIMATION message does nothing
     * and schedules nothing further.
     */
    private boolean startAnimation = false;
    ImageView imageViewWishes;
    ImageView imageViewMyStore;
    ImageView imageViewMessage;
    /**
     * Value of a goods item's "flage" field meaning the product is already in the store. Such rows
     * show the share action instead of add, and onPreview passes addgoods=false.
     */
    private String TAG_RECOMMEND_EXIST = "1";
    private static final String TAG = "RecommendFragment";
    ImageView img_top;
    private RecommendView recommendView = null;

    private LinearLayout Top = null;
    private LinearLayout Bottom = null;
    private LinearLayout viewTop = null;
    private LinearLayout viewBottom = null;
    private LinearLayout llEnterStore = null;
    private LinearLayout llMySales = null;
    private LinearLayout llMessage = null;
    private LinearLayout typeView = null;
    /**
     * 86400 * 1000 = 86,400,000 ms, which is one day.
     */
    private long ListValidInterval = 86400 * 1000;
    /**
     * 3 * 3600 * 1000 = 10,800,000 ms, which is three hours. runHttpTask refetches when the shared
     * cache timestamp is older than this.
     */
    private long RecommendValidInterval = 3 * 3600 * 1000;
    /**
     * Static so another screen can call setRefreshRecommendGoods without an instance. reflashValue
     * consumes the flag and clears it.
     */
    private static boolean isRefreshForRecommand = false;
    /**
     * Static flag set by setClearTag. reflashValue then forces all four fetches, and runHttpTask
     * clears the flag.
     */
    private static boolean isClearCache = false;
    /**
     * Guards category tile clicks in addOneTypeItem. The first tap clears it, so later taps on
     * those tiles do nothing until it is set true again.
     */
    Boolean clickTag = true;

    private SharedPreferencesHelper sharedPreferencesHelper = null;
    /**
     * Message code for a carousel tick, and the 4000 ms delay between ticks.
     */
    private static final int ANIMATION = 1000;
    private static final int ANIMATION_MAGIN_TIME = 4000;
    private GuidePageChangeListener guidePageChangeListener;
    private MyFloatView rightbtn;

    /**
     * Last scroll state reported by scrollListener.
     */
    int viewStatus = 0;

    /**
     * Starts true. reflashValue refetches goods for a pending isRefreshForRecommand only while
     * this is true.
     */
    private boolean TAG_VISIBLE = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run here because initValue, called later from onActivityCreated, notifies
        // the adapter and ends the refresh on ll_pullview.
        View v = inflater.inflate(R.layout.fragment_recommend, container, false);
        mContext = getActivity();

        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the list, adapter and header views exist before cached data
        // is bound to them.
        initValue();
    }

    /**
     * Forces all four fetches whatever the cache age, by passing tag=true.
     */
    public void clearCache() {
        runHttpTask(true);
    }

    /**
     * Window in which the hot promotion dialog may appear, plus the time captured when the
     * fragment started. All three are set in initValue.
     */
    private Date start = null;
    private Date end = null;
    private Date now = null;

    /**
     * Finds the header and spacer containers, wires the back-to-top button, and attaches the
     * adapter to the list inside the pull-to-refresh wrapper.
     */
    private void initView(View v) {
        img_top = (ImageView) v.findViewById(R.id.img_top);
        // Hidden until scrollListener sees the list scrolled past the sixth row.
        img_top.setVisibility(View.GONE);
        ll_pullview = (PullToRefreshListView) v.findViewById(R.id.pull_ref_recommend_list);
        viewTop = (LinearLayout) v.findViewById(R.id.view_top);
        viewBottom = (LinearLayout) v.findViewById(R.id.view_bottom);
        img_top.setOnClickListener(clickListener);
        recommendView = new RecommendView();
        adapter = new MyListAdapter();
        // Only pull-down refresh is enabled. The refresh listener itself is installed by
        // addListview.
        ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        actualListView = ll_pullview.getRefreshableView();
        actualListView.setAdapter(adapter);
        actualListView.setOnScrollListener(scrollListener);
        addListview();
    }

    /**
     * Shows the promotion dialog for the first hot activity at most once per weekday value. It
     * runs only when now falls inside the inclusive [start, end] window and the stored
     * "hot_time_auto" stamp is missing or has a different day-of-week than now. Any exception,
     * such as an unparsable stored stamp or an unset window bound, is printed and the dialog is
     * skipped.
     */
    private void initHotActivity() {
        try {
            if (hotJsonArray != null && hotJsonArray.length() > 0) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                Boolean tag = false;
                // null means the dialog has never been auto-shown.
                String time = sharedPreferencesHelper.getStringValue("hot_time_auto");
                if (time == null) {
                    tag = true;
                } else {

                    date = f.parse(time);
                    // getDay returns the day of the week (0–6), not the date. For example, a stamp
                    // from a Monday and a current Tuesday differ, so the dialog shows.
                    if (date.getDay() != now.getDay()) {
                        tag = true;
                    } else {
                        tag = false;
                    }

                }
                if (now.compareTo(start) >= 0
                        && now.compareTo(end) <= 0
                        && tag) {
                    // The stamp is written before showing, so a second call on the same weekday is
                    // suppressed even if the dialog is dismissed.
                    sharedPreferencesHelper.putStringValue(
                            "hot_time_auto",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .format(new Date()));
                    // The first activity is passed as JSON text. Confirming the dialog hands it to
                    // onShareHot.
                    onShowHot(hotJsonArray.get(0).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Order matters. The preferences helper is needed by getStroeID and getRecommendCache, JPush
     * is registered with the store id, cached arrays are painted right away, and then the network
     * refresh runs only if the cache is stale.
     */
    private void initValue() {
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
        try {
            SimpleDateFormat t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Fixed promotion window parsed from literal strings. A parse failure is swallowed,
            // which leaves start, end or now null.
            start = t.parse("2014-11-6 08:00:00");
            end = t.parse("2014-11-10 23:59:59");
            now = new Date();
        } catch (Exception e) {

        }

        // getStroeID parses the "storeid" preference with Integer.parseInt, which throws
        // NumberFormatException when the value is absent or not a number.
        initJPush(getStroeID());
        getRecommendCache();
        runHttpTask(false);
    }

    /**
     * Resets the back-to-top button and restarts the carousel. It then either forces a full
     * refetch when isClearCache is set, or starts only the tasks whose arrays are still empty, so
     * data already on screen is kept.
     */
    private void reflashValue() {
        img_top.setBackgroundResource(R.drawable.ic_top);
        img_top.setVisibility(View.GONE);
        StartAnimation();

        if (isClearCache) {
            runHttpTask(true);
        } else {
            // Goods are also refetched when another screen flagged them through
            // setRefreshRecommendGoods while TAG_VISIBLE holds. The flag is cleared first so one
            // flag yields one request.
            if (visibleJsonArray == null || visibleJsonArray.length() == 0
                    || (isRefreshForRecommand && TAG_VISIBLE)) {
                isRefreshForRecommand = false;
                // The null check keeps a second task of the same kind from running concurrently.
                if (getTodayRecommedTask == null) {
                    getTodayRecommedTask = new GetTodayRecommedTask(
                            mContext, handler);
                    getTodayRecommedTask
                            .execute(new String[]{""});
                }
            }
            if (categoryJsonArray == null || categoryJsonArray.length() == 0) {
                if (getTodayRecommedCategoryTask == null) {
                    getTodayRecommedCategoryTask = new GetTodayRecommedCategoryTask(
                            mContext, handler);
                    getTodayRecommedCategoryTask
                            .execute(new String[]{""});
                }
            }
            if (hotJsonArray == null || hotJsonArray.length() == 0) {
                if (gainActivitiesWithBaoKuanOrTeHuiTask == null) {
                    gainActivitiesWithBaoKuanOrTeHuiTask = new GainActivitiesWithBaoKuanOrTeHuiTask(
                            mContext, handler);
                    gainActivitiesWithBaoKuanOrTeHuiTask
                            .execute(new String[]{""});

                }
            }
            if (actJsonArray == null || actJsonArray.length() == 0) {
                if (gainAdvertisementListTask == null) {
                    gainAdvertisementListTask = new GainAdvertisementListTask(
                            mContext, handler);
                    gainAdvertisementListTask
                            .execute(new String[]{""});

                }
            }
        }
        // Setting the adapter again makes the list discard its recycled rows and rebuild every
        // visible one.
        actualListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        ll_pullview.onRefreshComplete();
    }

    /**
     * Releases background drawables held by visible rows, the carousel pages and the indicator
     * dots, then clears the carousel containers. The row's ItemTag type picks which child ids to
     * clear. findViewById returns null for ids a layout lacks, and destroyView ignores null.
     */
    private void destroyValue() {
        try {
            // Tasks and the carousel tick stop first, so no callback repaints views that are being
            // released.
            stopAllTask();
            pauseAnimation();

            destroyView(img_top);

            for (int i = 0; i < actualListView.getChildCount(); i++) {
                View v = actualListView.getChildAt(i);
                if (v != null) {
                    ItemTag tag = (ItemTag) v.getTag();
                    if (tag != null && tag.type != ItemType.TYPE_ACTIVITIES) {
                        if (tag.type == ItemType.TYPE_RECOMMEND_HOT) {
                            destroyView(v.findViewById(R.id.img_left_hot));
                            destroyView(v.findViewById(R.id.img_right_hot_1));
                            destroyView(v.findViewById(R.id.img_right_hot_2));

                            destroyView(v.findViewById(R.id.img_left_hot_corner));
                            destroyView(v.findViewById(R.id.img_right_hot_1_corner));
                            destroyView(v.findViewById(R.id.img_right_hot_2_corner));
                            v.destroyDrawingCache();
                        } else if (tag.type == ItemType.TYPE_RECOMMEND_ITEM) {
                            destroyView(v.findViewById(R.id.ll_left));
                            destroyView(v.findViewById(R.id.img_left));
                            destroyView(v.findViewById(R.id.img_left_corner));
                            destroyView(v.findViewById(R.id.img_left_share));

                            destroyView(v.findViewById(R.id.ll_right));
                            destroyView(v.findViewById(R.id.img_right));
                            destroyView(v.findViewById(R.id.img_right_corner));
                            destroyView(v.findViewById(R.id.img_right_share));
                            v.destroyDrawingCache();
                        } else if (tag.type == ItemType.TYPE_RECOMMEND_TYPE) {

                        }
                    }
                }
            }

            // pageViews and imageViews exist only after initViewPage has run. Otherwise the null
            // access jumps to the catch below and the remaining steps are skipped.
            for (int i = 0; i < pageViews.size(); i++) {
                View v = pageViews.get(i);
                destroyView(v);
            }
            recommendView.guidePages.removeAllViews();
            recommendView.guidePages.removeAllViewsInLayout();
            for (int i = 0; i < imageViews.length; i++) {
                View v = imageViews[i];
                destroyView(v);
            }

            recommendView.viewGroup.removeAllViews();
            recommendView.viewGroup.removeAllViewsInLayout();
            getResources().flushLayoutCache();
            stopAllTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts whichever of the four fetch tasks is not already running when the cached data is
     * older than RecommendValidInterval, or whenever tag is true. For example, data saved two
     * hours ago gives 7,200,000 ms, which is less than 10,800,000, so nothing is fetched unless
     * tag is set.
     */
    private void runHttpTask(boolean tag) {
        long time = sharedPreferencesHelper.getLongValue("today_recomend_time");
        System.out.println("runHttpTask time=" + time);
        if ((System.currentTimeMillis() - time > RecommendValidInterval)
                || tag) {
            // A full fetch covers both pending refresh requests, so both flags are cleared.
            isRefreshForRecommand = false;
            isClearCache = false;

            // Each task is started only if its field is null, which means it is not already in
            // flight. Its result arrives on handler.
            if (gainAdvertisementListTask == null) {
                gainAdvertisementListTask = new GainAdvertisementListTask(
                        mContext, handler);
                gainAdvertisementListTask
                        .execute(new String[]{""});

            }

            if (gainActivitiesWithBaoKuanOrTeHuiTask == null) {
                gainActivitiesWithBaoKuanOrTeHuiTask = new GainActivitiesWithBaoKuanOrTeHuiTask(
                        mContext, handler);
                gainActivitiesWithBaoKuanOrTeHuiTask
                        .execute(new String[]{""});

            }

            if (getTodayRecommedTask == null) {
                getTodayRecommedTask = new GetTodayRecommedTask(
                        mContext, handler);
                getTodayRecommedTask
                        .execute(new String[]{""});
            }
            if (getTodayRecommedCategoryTask == null) {
                getTodayRecommedCategoryTask = new GetTodayRecommedCategoryTask(
                        mContext, handler);
                getTodayRecommedCategoryTask
                        .execute(new String[]{""});
            }
        }

    }

    /**
     * Replaces categoryJsonArray with the "category" array from a JSON string. On bad JSON, the
     * previous array stays.
     */
    private void addAllTypeItem(String list) {
        try {
            categoryJsonArray = new JSONObject(list).getJSONArray("category");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加左右显示的分类
     *
     * @param ids         分类 layout 的id
     * @param i           第几个分类
     * @param convertView 分类所在的view
     */
    private void addOneTypeItem(int[] ids, int i, final View convertView) {

        // Binds category i of categoryJsonArray into the child view ids[i] of convertView. ids
        // needs at least i+1 entries, and the category's "Id" must be a decimal integer string.
        // Missing keys throw JSONException, which is printed, and that tile stays unbound.
        if (categoryJsonArray.length() > 0) {
            try {
                final JSONObject jsonItem = categoryJsonArray.getJSONObject(i);
                final View itemView = convertView.findViewById(ids[i]);
                ImageView ivType = (ImageView) itemView.findViewById(R.id.iv_type);
                String categoryImgUrl = jsonItem.getString("ImgUrl");
                DisplayImageOptions options = UILApplication.setOptions();
                ImageLoader imageLoader = ImageLoader.getInstance();

                imageLoader.displayImage(categoryImgUrl, ivType, options);

                TextView tvTypeText = (TextView) itemView.findViewById(R.id.tv_type_text);
                final String name = jsonItem.getString("Name");
                tvTypeText.setText(name);
                FontManager.setFont(tvTypeText, mContext, "fonts/zhunyuan.ttf");

                TextView tvContentText = (TextView) itemView.findViewById(R.id.tv_type_des);
                tvContentText.setText(jsonItem.getString("Desc"));
                FontManager.setFont(tvContentText, mContext, "fonts/xiyuan.ttf");

                final int id = Integer.parseInt(jsonItem.getString("Id"));


                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only the first tap navigates, because clickTag is cleared here and not
                        // restored in this method.
                        if (clickTag) {
                            clickTag = false;
                            Intent intent = new Intent(mContext, SortSaleActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("title", name);
                            startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,
                                    R.anim.slide_left_out);
                        }

                    }
                });

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * JPUSH别名设置
     */

    public void initJPush(int storeId) {
        // JPush初始化
        JPushInterface.setDebugMode(true);
        tagSet.add(String.valueOf(storeId));
        JPushInterface.setAliasAndTags(getActivity(), String.valueOf(storeId), tagSet, mAliasCallback);
    }

    private Set<String> tagSet = new LinkedHashSet<String>();

    /**
     * Logs the JPush alias/tag result. Code 0 is success, and 6002 is the timeout its log text
     * names. On timeout, it retries once with a null alias and the same tags if the device is
     * connected, and that retry passes no callback.
     */
    public final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (ZteUtil.isConnected(mContext.getApplicationContext())) {
                        JPushInterface.setAliasAndTags(mContext.getApplicationContext(), null, tags);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.i(TAG, logs);
            }

        }

    };

    /**
     * Also assigns sharedPreferencesHelper. It throws NumberFormatException when "storeid" is
     * missing or not numeric.
     */
    private int getStroeID() {
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
        String id = sharedPreferencesHelper.getStringValue("storeid");
        return Integer.parseInt(id);
    }


    /**
     * Entry point used by the goods row's share action after pop_index is set.
     */
    public void onShare() {
        shareAppGoods();
    }

    /**
     * Opens the share dialog for the product at pop_index. It uses its "previewUrl" as the link
     * and takes the store id from preferences rather than from the item. A missing key throws
     * JSONException, which is printed, and no dialog appears.
     */
    private void shareAppGoods() {
        try {
            JSONObject json = this.visibleJsonArray.getJSONObject(pop_index);
            String rebates = json.getString("rebates");
            String id = json.getString("id");
            String productName = json.getString("productName");
            String productImage = json.getString("productImage");
            String url = json.getString("previewUrl");
            String productPrice = json.getString("productPrice");
            String storeId = SharedPreferencesHelper.getInstance(mContext)
                    .getStringValue("storeid");
            String summary = json.getString("productDescription");
            // The share dialog's button callback adds no behaviour here.
            MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

                @Override
                public void onClick(int itembtn) {

                }
            };
            // The title reads "<name> <price label><price>". flag=true selects product mode in
            // setshareParam, so the text becomes the description followed by the URL. integ is
            // null because there is no ranking data.
            OnekeyShare oks = setshareParam(productName + " "
                            + getString(R.string.MyShopActivity_price) + productPrice,
                    summary, productImage, url,
                    shareDialogOnClickListener, true,
                    String.valueOf(storeId), id, rebates, null);
            oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
            // All four dialog buttons stay visible (false means not hidden). This call also shows
            // the dialog.
            setShareFrameBtnVisibility(oks, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 分享商品
    private void shareAppGoods(String integ) {

        try {
            JSONObject json = visibleJsonArray.getJSONObject(pop_index);
            String rebates = json.getString("rebates");
            String id = json.getString("id");
            String productName = json.getString("productName");
            String productImage = json.getString("productImage");
            String url = json.getString("url");
            String productPrice = json.getString("productPrice");
            String storeId = json.getString("storeid");
            String summary = json.getString("productDescription");
            MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

                @Override
                public void onClick(int itembtn) {
                }
            };
            OnekeyShare oks = setshareParam(productName + " "
                            + getString(R.string.MyShopActivity_price) + productPrice,
                    summary, productImage, url,
                    shareDialogOnClickListener, true,
                    String.valueOf(storeId), id, rebates, integ);
            oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
            setShareFrameBtnVisibility(oks, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds share parameters for the hot promotion. Unlike setshareParam, it always uses title
     * and info as given, sets no share type, and has no fallback image.
     */
    public OnekeyShare setHotShareParam(String title, String info,
                                        String img, String url,
                                        MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener,
                                        boolean flag, String sid, String pid, String rebates,
                                        String integ) {
        OnekeyShare oks = new OnekeyShare();
        oks.setMyShopActvity(mContext);
        oks.setShareDialogOnClickListener(shareDialogOnClickListener);

        // 通知栏标题
        oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
        // 标题的内容，商品名／分类名
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本,商品／分类描述
        oks.setText(info);
        // 分享的图片,商品图片／网上的图片
        oks.setImageUrl(img);
        oks.setFlag(flag);
        oks.setUrl(url);
        // site是分享此内容的网站名称
        oks.setSite(getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);
        oks.setComment(getString(R.string.MyShopActivity_share_des));
        // 商品id
        oks.setProductId(pid);
        // 店铺id
        oks.setStoreId(sid);

        oks.setSilent(false);

        // A caller tag is set only for product shares. onShareHot passes an empty pid, so it gets
        // none.
        if (pid != null && !pid.equals("")) {
            oks.setCaller("shareAppGoods");
        }

        /** 返利金额 */
        oks.setRebate(rebates);
        // 积分排行
        oks.setIntegral(integ);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        return oks;
    }

    /**
     * Builds share parameters for a product (flag true) or a store (flag false). Product mode
     * gives title=name and text=info+url. Store mode gives title=info and text=url alone. Either
     * way the link, site URL and target URL are all url, and pid, sid, rebates and integ are
     * passed through.
     */
    public OnekeyShare setshareParam(String name, String info, String img, String url,
                                     MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener,
                                     boolean flag, String sid, String pid, String rebates,
                                     String integ) {
        OnekeyShare oks = new OnekeyShare();
        oks.setMyShopActvity(mContext);
        oks.setShareDialogOnClickListener(shareDialogOnClickListener);

        // 通知栏标题
        oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // 商品分享与店铺分享的标题和文本不同
        if (flag) {
            oks.setTitle(name);
            oks.setText(info + url);
            oks.setShareType("product");
        } else {
            oks.setTitle(info);
            oks.setText(url);
            oks.setShareType("store");
        }

        oks.setFlag(flag);
        // 分享的图片,商品图片／网上的图片
        if (img != null && !TextUtils.isEmpty(img) && !img.endsWith(".gif")) {
            oks.setImageUrl(img);
        } else {
            oks.setImageUrl("http://shop.example/images/ic_launcher.png");
        }

        oks.setUrl(url);

        // site是分享此内容的网站名称
        oks.setSite(getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);
        oks.setComment(getString(R.string.MyShopActivity_share_des));
        // 商品id
        oks.setProductId(pid);
        // 店铺id
        oks.setStoreId(sid);

        oks.setSilent(false);

        if (pid != null && !pid.equals("")) {
            oks.setCaller("shareAppGoods");
        }

        /** 返利金额 */
        oks.setRebate(rebates);
        // 积分排行
        oks.setIntegral(integ);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        return oks;
    }

    /**
     * 设置分享界面按钮是否可见（true隐藏、false显示）
     *
     * @param oks               OnekeyShare
     * @param isBtnCopyInfoHide 复制按钮
     * @param isBtnPreHide      预览按钮
     * @param isBtnEditHide     编辑按钮
     * @param isBtnDelHide      删除按钮
     *                          <p/>
     *                          （true隐藏、false显示）
     */
    public void setShareFrameBtnVisibility(OnekeyShare oks,
                                           boolean isBtnCopyInfoHide,
                                           boolean isBtnPreHide,
                                           boolean isBtnEditHide,
                                           boolean isBtnDelHide) {
        oks.setBtnCopyInfoHidden(isBtnCopyInfoHide);
        oks.setBtnPreHidden(isBtnPreHide);
        oks.setBtnEditHidden(isBtnEditHide);
        oks.setBtnDelHidden(isBtnDelHide);
        oks.show(mContext);
    }

    /**
     * Opens the goods detail for the item at pop_index. addgoods is false when "flage" equals
     * TAG_RECOMMEND_EXIST and true otherwise, and isVirtual is true only when "VirtualType" equals
     * 11. A missing key aborts with a printed stack trace and no navigation.
     */
    public void onPreview() {
        try {
            Log.i(TAG, "pop_index=" + pop_index);
            Intent intent = new Intent(mContext, GoodsDetailActivity.class);
            JSONObject json = visibleJsonArray.getJSONObject(pop_index);
            Log.i("zzzz", "json:" + json);
            if (TAG_RECOMMEND_EXIST.equals(json.getString("flage"))) {
                intent.putExtra("addgoods", false);
            } else {
                intent.putExtra("addgoods", true);
            }
            int virtualType = json.getInt("VirtualType");
            if (11 == virtualType) {
                intent.putExtra("isVirtual", true);
            } else {
                intent.putExtra("isVirtual", false);
            }
            intent.putExtra("id", json.getString("id"));
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared click handler for the back-to-top button, hot tiles and goods row actions. Every
     * tile's tag holds an integer index set by the adapter, read back through toString and
     * parseInt. Any exception, such as a bad index, is printed and the tap is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.i(TAG, "v.getId()=" + v.getId());

            try {
                switch (v.getId()) {
                    case R.id.img_top:
                        // Both the wrapper and the inner list are reset, so the list shows row 0
                        // at the top.
                        ll_pullview.scrollTo(0, 0);
                        actualListView.setSelection(0);
                        break;
                    //activity onclick
                    case R.id.ll_left_hot:
                        // Inside the promotion window and before any hot share has been recorded
                        // ("hot_time_share" unset), the left hot tile opens the promotion dialog.
                        // Otherwise it opens that activity's listing with its id and type.
                        if (now.compareTo(start) >= 0
                                && now.compareTo(end) <= 0
                                && sharedPreferencesHelper.getStringValue("hot_time_share") == null) {
                            onShowHot(hotJsonArray.get(Integer.parseInt(v.getTag().toString()))
                                    .toString());
                        } else {

                            Intent intent = new Intent(mContext, SalesBestActivity.class);
                            intent.putExtra("hot_view", hotJsonArray
                                    .getJSONObject(Integer.parseInt(v.getTag().toString()))
                                    .getString("id"));
                            intent.putExtra("isHotSale", hotJsonArray
                                    .getJSONObject(Integer.parseInt(v.getTag().toString()))
                                    .getString("type"));
                            startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,
                                    R.anim.slide_left_out);
                        }
                        break;
                    // The right hot tiles always open the activity listing, with no promotion
                    // check.
                    case R.id.ll_right_hot_1:
                    case R.id.ll_right_hot_2:
                    case R.id.ll_right_hot_3:
                    case R.id.ll_right_hot_4:

                        Intent intent = new Intent(mContext, SalesBestActivity.class);
                        intent.putExtra("hot_view",
                                hotJsonArray
                                        .getJSONObject(Integer.parseInt(v.getTag().toString()))
                                        .getString("id"));
                        intent.putExtra("isHotSale",
                                hotJsonArray
                                        .getJSONObject(Integer.parseInt(v.getTag().toString()))
                                        .getString("type"));
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,
                                R.anim.slide_left_out);
                        break;
                    // 商品详情
                    case R.id.ll_goods_main_sale:
                        pop_index = Integer.parseInt(v.getTag().toString());
                        onPreview();
                        break;
                    // 分享商品
                    case R.id.ll_shop_good_share:
                        pop_index = Integer.parseInt(v.getTag().toString());
                        onShare();
                        break;
                    // 添加商品
                    case R.id.ll_recommend_good_add:
                        pop_index = Integer.parseInt(v.getTag().toString());
                        onAddGoods();
                        break;
                    default:
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 商品 首次推荐的商品 位置信息
     */
    private class GoodItemView {
        LinearLayout ll_left, ll_right;
        LinearLayout img_left_recommend_share, img_right_recommend_share;
        LinearLayout img_left_recommend_add, img_right_recommend_add;
        TextView tv_title;
        ImageView img_left;
        FrameLayout frame_left;
        TextView tv_left_goods_name, tv_left_price, tv_left_rebates;
        ImageView img_right;
        FrameLayout frame_right;
        TextView tv_right_goods_name, tv_right_price, tv_right_rebates;
    }

    /**
     * Holder for one goods row built by addGoodView and stored in ItemTag.item for reuse.
     */
    private static class GOODSItemView {
        LinearLayout ll_goods_main_sale, ll_sort_good_share, ll_goods_add;
        ImageView iv_image;
        TextView tv_title;
        TextView tv_goods_name;
        TextView tv_price, tv_rebates;
    }

    /**
     * Single holder for the header row. initViewPage, the ANIMATION tick and destroyValue reach
     * the carousel through it, and addActivitiesView overwrites its fields whenever the header is
     * inflated again.
     */
    private class RecommendView {
        MyViewPager guidePages;
        LinearLayout viewGroup;
        ImageView img_sales;
    }

    /**
     * 热销销货 位置信息
     */
    private class HotItemView {
        TextView tv_title;
        ImageView img_left_hot;
        ImageView img_right_hot_1;
        ImageView img_right_hot_2;
        ImageView img_right_hot_3;
        ImageView img_right_hot_4;
        FrameLayout frame_left_hot;
        FrameLayout frame_right_hot_1;
        FrameLayout frame_right_hot_2;
        FrameLayout frame_right_hot_3;
        FrameLayout frame_right_hot_4;
        LinearLayout linear_right_hot_234;

    }

    /**
     * Holder for a category row showing a left and a right category.
     */
    private class ItemRecommendView {
        TextView tv_title;
        LinearLayout ll_left;
        ImageView iv_left_type;
        TextView tv_left_type_text;
        TextView tv_left_type_des;
        LinearLayout ll_right;
        ImageView iv_right_type;
        TextView tv_right_type_text;
        TextView tv_right_type_des;
    }

    /**
     * Row kinds stored in ItemTag.type. isTypeCorrect compares them before a recycled convertView
     * is reused, so a row of another layout is inflated fresh instead.
     */
    private class ItemType {
        public static final int TYPE_BLANK = 0;
        public static final int TYPE_ACTIVITIES = 1;
        public static final int TYPE_RECOMMEND_TYPE = 2;
        public static final int TYPE_RECOMMEND_ITEM = 3;
        public static final int TYPE_RECOMMEND_HOT = 4;
        public static final int TYPE_RECOMMEND_TYPE_NEW = 5;
    }

    /**
     * Lays rows out as follows: position 0 is the header, the next lstType.size() rows are
     * category pairs, then one row per entry of visibleJsonArray, then one extra row at the end.
     */
    private class MyListAdapter extends BaseAdapter {

        private int mCount = 0;
        private int hCount = 0;
        private int gCount = 0;
        private int styleCount = 0;

        /**
         * Recomputes the counts that getView relies on, which works because the list asks for the
         * count before requesting rows. For example, 3 category rows and 10 goods give 3 + 10 + 1
         * = 14. Position 0 is the header, 1–3 are categories (lstType 0–2), 4–13 are goods (index
         * position − 1 − 3 = 0–9), and the extra count matches no branch in getView.
         */
        @Override
        public int getCount() {
            mCount = 0;
            styleCount = lstType.size();
            mCount += styleCount;

            gCount = visibleJsonArray.length();
            mCount += gCount;

            mCount++;

            return mCount;
        }

        /**
         * Returns the visibleJsonArray entry at the raw list position, or null when the index is
         * out of range.
         */
        @Override
        public Object getItem(int arg0) {

            JSONObject jsonObject = null;
            try {
                jsonObject = visibleJsonArray.getJSONObject(arg0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

		/**
		 * Chooses the builder by position range using styleCount and mCount, which getCount set.
		 */
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	if (position == 0) {
                convertView = addActivitiesView(position, convertView);
                try {
                    // The carousel is built only when ads exist. initViewPage also returns early
                    // once its indicator row already has dots.
                    if (actJsonArray.length() > 0) {
                        initViewPage();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else if (position < (styleCount + 1)) {
                convertView = addTypeItemView(position - 1, convertView);
            } 
            else if (position < mCount) {
                convertView = addGoodView((position - 1 - styleCount), convertView);
            }

            return convertView;
        }

        /**
         * position is an index into lstType. A recycled row of the same kind keeps its holder, and
         * a new one gets its children looked up once and tagged.
         */
        private View addTypeItemView(int position, View convertView) {

            ItemRecommendView itemView = null;

            if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_TYPE_NEW)) {
                ItemTag tag = (ItemTag) convertView.getTag();
                itemView = tag.itemType;
            } else {
                itemView = new ItemRecommendView();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_recommend_type_new, null);
                itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                itemView.ll_left = (LinearLayout) convertView
                        .findViewById(R.id.ll_left);
                itemView.iv_left_type = (ImageView) convertView.findViewById(R.id.iv_left_type);
                itemView.tv_left_type_text = (TextView) convertView.findViewById(R.id.tv_left_type_text);
                itemView.tv_left_type_des = (TextView) convertView.findViewById(R.id.tv_left_type_des);
                itemView.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
                itemView.iv_right_type = (ImageView) convertView.findViewById(R.id.iv_right_type);
                itemView.tv_right_type_text = (TextView) convertView.findViewById(R.id.tv_right_type_text);
                itemView.tv_right_type_des = (TextView) convertView.findViewById(R.id.tv_right_type_des);


                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_RECOMMEND_TYPE_NEW;
                tag.itemType = itemView;
                convertView.setTag(tag);
            }

            // The section title shows only on the first category row.
            if (position == 0) {
                itemView.tv_title.setVisibility(View.VISIBLE);
            } else {
                itemView.tv_title.setVisibility(View.GONE);
            }

            FontManager.setFont(itemView.tv_title, mContext, "fonts/zhunyuan.ttf");
            FontManager.setFont(itemView.tv_left_type_text, mContext, "fonts/xiyuan.ttf");
            FontManager.setFont(itemView.tv_left_type_des, mContext, "fonts/xiyuan.ttf");
            FontManager.setFont(itemView.tv_right_type_text, mContext, "fonts/xiyuan.ttf");
            FontManager.setFont(itemView.tv_right_type_des, mContext, "fonts/xiyuan.ttf");
            // Ids and texts are copied into finals so each click listener carries this row's
            // values even after the row is recycled.
            RecommendInfo recInfo = lstType.get(position);
            final int leftId = recInfo.leftId;
            final String leftTypeText = recInfo.leftTypeText;
            final int rightId = recInfo.rightId;
            final String rightTypeText = recInfo.rightTypeText;
            DisplayImageOptions options = UILApplication.setOptions();
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(recInfo.imgLeft, itemView.iv_left_type, options);
            itemView.tv_left_type_text.setText(recInfo.leftTypeText);
            itemView.tv_left_type_des.setText(recInfo.leftTypeDes);
            itemView.ll_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, SortSaleActivity.class);
                    intent.putExtra("id", leftId);
                    intent.putExtra("title", leftTypeText);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                }
            });

            // rightId -1 marks the last row of an odd-sized category list, as set by getItemType,
            // so the right cell is hidden.
            if (recInfo.rightId == -1) {
                itemView.ll_right.setVisibility(View.GONE);
            } else {
                itemView.ll_right.setVisibility(View.VISIBLE);
                imageLoader.displayImage(recInfo.imgRight, itemView.iv_right_type, options);
                itemView.tv_right_type_text.setText(recInfo.rightTypeText);
                itemView.tv_right_type_des.setText(recInfo.rightTypeDes);
                itemView.ll_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, SortSaleActivity.class);
                        intent.putExtra("id", rightId);
                        intent.putExtra("title", rightTypeText);
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,
                                R.anim.slide_left_out);
                    }
                });
            }

            return convertView;

        }

        /**
         * Spacer row sized to viewBottom's measured height. That height is 0 if viewBottom has not
         * been laid out yet.
         */
        private View addBottomBlankItem(View convertView) {
            if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_BLANK)) {
                View view = new View(mContext);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (viewBottom.getMeasuredHeight()));
                view.setLayoutParams(params);
                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_BLANK;
                view.setTag(tag);

                convertView = view;
            }
            return convertView;
        }

        /**
         * Spacer row sized to 60 % of viewTop's measured height, truncated to an int. For example,
         * a 205 px viewTop gives (int) 123.0 = 123 px.
         */
        private View addTopBlankItem(View convertView) {
            if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_BLANK)) {
                View view = new View(mContext);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int) (viewTop.getMeasuredHeight() * 0.6));
                view.setLayoutParams(params);
                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_BLANK;
                view.setTag(tag);

                convertView = view;
            }
            return convertView;
        }

        /**
         * Builds the header row. Inflating it again rebinds recommendView's fields, so later
         * carousel work targets the new views. The banner shows hotJsonArray[position], always
         * entry 0 here. When that entry is missing, getJSONObject throws and the banner is hidden.
         */
        private View addActivitiesView(int position, View convertView) {
            if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_ACTIVITIES)) {

                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.view_recommend, null);
                recommendView.guidePages = (MyViewPager) convertView
                        .findViewById(R.id.guidePages);
                recommendView.viewGroup = (LinearLayout) convertView
                        .findViewById(R.id.viewGroup);
                recommendView.img_sales = (ImageView) convertView.findViewById(R.id.img_sales);
                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_ACTIVITIES;
                convertView.setTag(tag);
            }


            try {

                final JSONObject json = hotJsonArray.getJSONObject(position);
                if (json != null) {
                    recommendView.img_sales.setVisibility(View.VISIBLE);
                    String productImage = json.getString("activityImage");

                    DisplayImageOptions options = UILApplication.setOptions();
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(productImage,
                            recommendView.img_sales, options);

                    // optString yields "" for absent keys, so the listing opens even when an
                    // activity lacks cover image, name or type.
                    recommendView.img_sales.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, SaleFlashActivity.class);
                            intent.putExtra("hot_view", json.optString("id"));
                            intent.putExtra("CoverImage", json.optString("coverImage"));
                            intent.putExtra("ActivityName", json.optString("activityName"));
                            intent.putExtra("type", json.optString("type"));
                            startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,
                                    R.anim.slide_left_out);
                        }
                    });
                } else {
                    recommendView.img_sales.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                recommendView.img_sales.setVisibility(View.GONE);
                e.printStackTrace();
            }


            return convertView;
        }

        /**
         * position is an index into visibleJsonArray. The favourite label and icon of this shared
         * layout are hidden once, when the row is first inflated.
         */
        private View addGoodView(int position, View convertView) {

            GOODSItemView itemView = null;
            if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_ITEM)) {
                ItemTag tag = (ItemTag) convertView.getTag();
                itemView = tag.item;
            } else {
                itemView = new GOODSItemView();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_recommend_goods, null);

                TextView title_favour = (TextView) convertView.findViewById(R.id.tv_favour);
                title_favour.setVisibility(View.GONE);
                (convertView.findViewById(R.id.img_shop_good_favour)).setVisibility(View.GONE);
                itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                itemView.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_sort_good);
                FontManager.setFont(itemView.tv_goods_name, mContext, "fonts/xiyuan.ttf");
                itemView.iv_image = (ImageView) convertView.findViewById(R.id.iv_sort_good);
                itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                FontManager.setFont(itemView.tv_price, mContext, "fonts/xiyuan.ttf");
                TextView title_goods_share = (TextView) convertView.findViewById(R.id.tv_share_goods);
                FontManager.setFont(title_goods_share, mContext, "fonts/xiyuan.ttf");
                TextView title_add_goods = (TextView) convertView.findViewById(R.id.tv_add_goods);
                FontManager.setFont(title_add_goods, mContext, "fonts/xiyuan.ttf");
                itemView.tv_rebates = (TextView) convertView.findViewById(R.id.tv_rebates);// 返利金额
                FontManager.setFont(itemView.tv_rebates, mContext, "fonts/xiyuan.ttf");


                itemView.ll_goods_main_sale = (LinearLayout) convertView.findViewById(R.id.ll_goods_main_sale);
                itemView.ll_sort_good_share = (LinearLayout) convertView.findViewById(R.id.ll_shop_good_share);
                itemView.ll_goods_add = (LinearLayout) convertView.findViewById(R.id.ll_recommend_good_add);

                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_RECOMMEND_ITEM;
                tag.item = itemView;
                convertView.setTag(tag);
            }

            // Only the first goods row shows the section title.
            if (position == 0) {
                itemView.tv_title.setVisibility(View.VISIBLE);
            } else {
                itemView.tv_title.setVisibility(View.GONE);
            }

            // Every key read here must exist. A missing one throws JSONException before the views
            // are updated, so a recycled row keeps its previous product's content.
            try {
                JSONObject json = visibleJsonArray.getJSONObject(position);
                String productName = json.getString("productName");
                String stock = json.getString("stock");
                String rebates = json.getString("rebates");
                String url = json.getString("url");
                String productImage = json.getString("productImage_720_470");
                String summary = json.getString("productDescription");
                String id = json.getString("id");
                String productPrice = json.getString("productPrice");

                // flage equal to "1" means the product is already in the store, so share is
                // offered. Any other value offers add.
                if (TAG_RECOMMEND_EXIST.equals(json.getString("flage"))) {
                    // 分享 商品
                    itemView.ll_sort_good_share.setVisibility(View.VISIBLE);
                    itemView.ll_goods_add.setVisibility(View.GONE);
                } else {
                    // 添加商品
                    itemView.ll_sort_good_share.setVisibility(View.GONE);
                    itemView.ll_goods_add.setVisibility(View.VISIBLE);
                }

                DisplayImageOptions options = UILApplication.setOptions();
                ImageLoader imageLoader = ImageLoader.getInstance();

                imageLoader.displayImage(productImage, itemView.iv_image, options);
                itemView.tv_goods_name.setText(productName);
                itemView.tv_price.setText(getString(R.string.menu_sliding_unit) + productPrice);
                // 是否显示返利金额
                if (Contents.hideRebate) {
                    itemView.tv_rebates.setVisibility(View.GONE);
                } else {
                    itemView.tv_rebates.setVisibility(View.VISIBLE);
                }
                // 返利金额
                itemView.tv_rebates.setText(getString(R.string.FragmentRecommend_rebate) + rebates);

                // Each action view carries the row's index, so the shared clickListener can set
                // pop_index.
                itemView.ll_goods_main_sale.setTag(position);
                itemView.ll_sort_good_share.setTag(position);
                itemView.ll_goods_add.setTag(position);
                itemView.ll_goods_main_sale.setOnClickListener(clickListener);
                itemView.ll_sort_good_share.setOnClickListener(clickListener);
                itemView.ll_goods_add.setOnClickListener(clickListener);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Binds hot row `position` to the five entries starting at position*5. The left tile
         * always shows entry position*5, and right tiles k=1..4 show entry position*5+k when that
         * index exists. For example, with 8 entries, row 1 shows entries 5, 6 and 7 and hides
         * tiles 3 and 4. When entry +2 is missing, the whole right container for tiles 2–4 is
         * hidden instead of tile 2 alone.
         */
        private View addHotView(int position, View convertView) {

            HotItemView itemView = null;

            if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_HOT)) {
                ItemTag tag = (ItemTag) convertView.getTag();
                itemView = tag.itemHot;
            } else {
                itemView = new HotItemView();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_hot_view, null);

                itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

                itemView.img_left_hot = (ImageView) convertView
                        .findViewById(R.id.img_left_hot);
                itemView.img_right_hot_1 = (ImageView) convertView
                        .findViewById(R.id.img_right_hot_1);
                itemView.img_right_hot_2 = (ImageView) convertView
                        .findViewById(R.id.img_right_hot_2);
                itemView.img_right_hot_3 = (ImageView) convertView
                        .findViewById(R.id.img_right_hot_3);
                itemView.img_right_hot_4 = (ImageView) convertView
                        .findViewById(R.id.img_right_hot_4);
                itemView.frame_left_hot = (FrameLayout) convertView.findViewById(R.id.ll_left_hot);
                itemView.frame_right_hot_1 = (FrameLayout) convertView.findViewById(R.id.ll_right_hot_1);
                itemView.frame_right_hot_2 = (FrameLayout) convertView.findViewById(R.id.ll_right_hot_2);
                itemView.frame_right_hot_3 = (FrameLayout) convertView.findViewById(R.id.ll_right_hot_3);
                itemView.frame_right_hot_4 = (FrameLayout) convertView.findViewById(R.id.ll_right_hot_4);
                itemView.linear_right_hot_234 = (LinearLayout) convertView
                        .findViewById(R.id.ll_right_hot234);

                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_RECOMMEND_HOT;
                tag.itemHot = itemView;
                convertView.setTag(tag);
            }

            if (position == 0) {
                itemView.tv_title.setVisibility(View.VISIBLE);
            } else {
                itemView.tv_title.setVisibility(View.GONE);
            }
            try {
                FontManager.setFont(itemView.tv_title, mContext, "fonts/zhunyuan.ttf");
                JSONObject json = hotJsonArray.getJSONObject(position * 5);

                itemView.frame_left_hot.setTag(position * 5);
                itemView.frame_left_hot.setOnClickListener(clickListener);

                String productImage = json.getString("activityImage");
                DisplayImageOptions options = UILApplication.setOptions();
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(productImage, itemView.img_left_hot, options);

                if ((position * 5) + 1 < hotJsonArray.length()) {
                    itemView.img_right_hot_1.setVisibility(View.VISIBLE);
                    json = hotJsonArray.getJSONObject(position * 5 + 1);

                    itemView.frame_right_hot_1.setTag(position * 5 + 1);
                    itemView.frame_right_hot_1.setOnClickListener(clickListener);

                    productImage = json.getString("activityImage");
                    imageLoader.displayImage(productImage, itemView.img_right_hot_1,
                            options);
                } else {
                    itemView.img_right_hot_1.setVisibility(View.GONE);
                }

                if ((position * 5) + 2 < hotJsonArray.length()) {
                    itemView.img_right_hot_2.setVisibility(View.VISIBLE);
                    json = hotJsonArray.getJSONObject(position * 5 + 2);

                    itemView.frame_right_hot_2.setTag(position * 5 + 2);
                    itemView.frame_right_hot_2.setOnClickListener(clickListener);

                    productImage = json.getString("activityImage");
                    imageLoader.displayImage(productImage, itemView.img_right_hot_2,
                            options);
                } else {
                    itemView.linear_right_hot_234.setVisibility(View.GONE);
                }


                if ((position * 5) + 3 < hotJsonArray.length()) {
                    itemView.img_right_hot_3.setVisibility(View.VISIBLE);
                    json = hotJsonArray.getJSONObject(position * 5 + 3);

                    itemView.frame_right_hot_3.setTag(position * 5 + 3);
                    itemView.frame_right_hot_3.setOnClickListener(clickListener);

                    productImage = json.getString("activityImage");
                    imageLoader.displayImage(productImage, itemView.img_right_hot_3,
                            options);
                } else {
                    itemView.img_right_hot_3.setVisibility(View.GONE);
                }


                if ((position * 5) + 4 < hotJsonArray.length()) {
                    itemView.img_right_hot_4.setVisibility(View.VISIBLE);
                    json = hotJsonArray.getJSONObject(position * 5 + 4);

                    itemView.frame_right_hot_4.setTag(position * 5 + 4);
                    itemView.frame_right_hot_4.setOnClickListener(clickListener);

                    productImage = json.getString("activityImage");
                    imageLoader.displayImage(productImage, itemView.img_right_hot_4,
                            options);
                } else {
                    itemView.img_right_hot_4.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Returns false for a view without a tag, so it gets inflated fresh.
         */
        private boolean isTypeCorrect(View convertView, int type) {
            if (convertView != null && convertView.getTag() != null) {
                ItemTag tag = (ItemTag) convertView.getTag();
                if (tag.type == type) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Per-row tag: the row kind plus the holder for that kind. Holder fields of the other kinds
     * stay null.
     */
    private class ItemTag {
        int type;
        ItemRecommendView itemType;
        GOODSItemView item;
        HotItemView itemHot;
    }

    /**
     * Adapter that reports no rows.
     */
    private class EmptyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            JSONObject jsonObject = null;
            try {
                jsonObject = visibleJsonArray.getJSONObject(arg0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup parent) {
            return null;
        }
    }

    /**
     * Receives every task result and the carousel ticks. A non-null msg.obj is parsed as a JSON
     * object first. Any exception, including that parse, dismisses the progress dialog, shows the
     * timeout toast and cancels the four fetch tasks.
     */
    Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            JSONObject jsonObject = null;
            try {
                if (msg.obj != null)
                    jsonObject = new JSONObject(msg.obj.toString());

                Log.i(TAG, "msg.what=" + msg.what);

                switch (msg.what) {
                    // addProID was stored by onAddGoods, and the product with that id is marked as
                    // already in the store.
                    case 124: // 添加商品
                        ProgressDialogOperate.dismissProgressDialog();
                        addProductsTask = null;
                        Toast.makeText(mContext, jsonObject.getString("Message"),
                                Toast.LENGTH_SHORT).show();
                        refreshGoodsList(Integer.parseInt(addProID));
                        break;
                    case 125: // 添加商品 失败
                        ProgressDialogOperate.dismissProgressDialog();
                        addProductsTask = null;
                        Toast.makeText(mContext, jsonObject.getString("Message"),
                                Toast.LENGTH_SHORT).show();
                        break;

                    case 103: // 今日推荐商品
                        ProgressDialogOperate.dismissProgressDialog();
                        getTodayRecommedSuccess(jsonObject);
                        break;
                    case 169: // 热销活动
                        ProgressDialogOperate.dismissProgressDialog();
                        getActivitiesSuccess(jsonObject);
                        break;
                    case 137: // 推荐分类
                        ProgressDialogOperate.dismissProgressDialog();
                        getTodayRecommendListSuccess(jsonObject);
                        break;
                    case 168: // 广告列表
                        ProgressDialogOperate.dismissProgressDialog();
                        getAdvertisementSuccess(jsonObject);
                        break;
                    // Generic failure: cancels every fetch task and ends the pull-to-refresh
                    // spinner so the user can retry.
                    case 0: // 请求失败

                        ProgressDialogOperate.dismissProgressDialog();
                        Toast.makeText(mContext, getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();

                        stopAllTask();
                        ll_pullview.onRefreshComplete();
                        break;
                    // msg.obj has already been parsed as JSON above, so the ranking text passed on
                    // as integ is known to be a valid JSON object.
                    case 60: // 积分排行
                        ProgressDialogOperate.dismissProgressDialog();
                        integraltask = null;
                        shareAppGoods(msg.obj.toString());
                        break;
                    case 61: // 积分排行 失败
                        ProgressDialogOperate.dismissProgressDialog();
                        integraltask = null;
                        Toast.makeText(mContext, getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();

                        stopAllTask();
                        break;
                    case 155:
                        ProgressDialogOperate.dismissProgressDialog();
                        stopAllTask();
                        break;
                    // Advances one page and schedules the next tick before moving, so the loop
                    // continues every 4000 ms while startAnimation is true. For example, with
                    // mpage 3 the index goes 0→1→2→0. Exceptions, such as the carousel not being
                    // built yet, are swallowed.
                    case ANIMATION:
                        try {
                            if (startAnimation) {
                                if (curPageIndex + 1 < mpage) {
                                    curPageIndex = curPageIndex + 1;
                                } else {
                                    curPageIndex = 0;
                                }
                                handler.sendEmptyMessageDelayed(
                                        ANIMATION, ANIMATION_MAGIN_TIME);
                                recommendView.guidePages
                                        .setCurrentItem(curPageIndex);
                            }
                        } catch (Exception e) {

                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ProgressDialogOperate.dismissProgressDialog();
                Toast.makeText(mContext, getString(R.string.common_network_timeout),
                        Toast.LENGTH_SHORT).show();

                stopAllTask();
            }
        }

    };

    /**
     * Runs only while the indicator row is empty, so later calls are no-ops until
     * getAdvertisementSuccess clears it. It builds one 12×12 px dot with 5 px side margins and one
     * page view per ad, then attaches an adapter that adds a wrap-around page.
     */
    private void initViewPage() throws JSONException {
        if (recommendView.viewGroup.getChildCount() <= 0 && actJsonArray != null && actJsonArray.length() > 0) {

            mpage = actJsonArray.length();
            imageViews = new ImageView[mpage];
            int i;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    12, 12);
            layoutParams.setMargins(5, 0, 5, 0);
            for (i = 0; i < mpage; i++) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(layoutParams);
                imageViews[i] = imageView;
                // The first dot gets its selected background from the onPageSelected call below
                // instead of the default one.
                if (i != 0) {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.page_indicator);
                }
                recommendView.viewGroup.addView(imageViews[i]);
            }


            pageViews = new ArrayList<View>();
            for (i = 0; i < mpage; i++) {
                final JSONObject json = actJsonArray.getJSONObject(i);
                String productImage = json.getString("activityImage");
                ImageView view = (ImageView) LayoutInflater
                        .from(mContext).inflate(
                                R.layout.view_page_recomend, null);
                // Loads the ad image into the page view through the application helper.
                WeiApplication.getInstance().showImagge(this,
                        productImage, view);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        v.getId();
                        Log.i(TAG, " imgpage-onClick");
                        try {
                            // secondType routes the tap. "0" opens the ad URL in the web view with
                            // preview and share enabled, "1" opens the activity listing with
                            // isHotSale "2", "2" does nothing, and "3" opens the product detail.
                            String type = json.getString("secondType");
                            if (type.equals("0")) // 公告
                            {
                                Intent intent = new Intent(mContext, WebActivity.class);
                                intent.putExtra("url",
                                        json.getString("activityUrl"));
                                intent.putExtra("preview_url",
                                        json.getString("activityUrl"));
                                intent.putExtra("preview", true);
                                intent.putExtra("sharenews", true);
                                startActivity(intent);
                            } else if (type.equals("1")) // 活动
                            {
                                Intent intent = new Intent(mContext, SalesBestActivity.class);
                                intent.putExtra("hot_view", json.getString("productID"));
                                intent.putExtra("isHotSale", "2");
                                startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,
                                        R.anim.slide_left_out);
                            } else if (type.equals("2")) // 商家
                            {

                            } else if (type.equals("3")) // 商品
                            {
                                Intent intent = new Intent(mContext,
                                        GoodsDetailActivity.class);
                                intent.putExtra("id",
                                        json.getString("productID"));
                                startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,
                                        R.anim.slide_left_out);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                pageViews.add(view);
            }

            recommendView.guidePages.setAdapter(new GuidePageAdapter(pageViews));
            guidePageChangeListener = new GuidePageChangeListener(imageViews);
            recommendView.guidePages
                    .setOnPageChangeListener(guidePageChangeListener);
            // Called directly so curPageIndex and the dots reflect the starting page before any
            // swipe.
            guidePageChangeListener.onPageSelected(defpagenum);
            recommendView.guidePages.setCurrentItem(defpagenum);
            Log.i(TAG, " mpage=" + mpage);
        }
    }

    /**
     * Keeps curPageIndex in step with swipes and repaints the dots. Selecting the extra page
     * (index mpage) jumps back to page 0, so the loop looks continuous.
     */
    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        private ImageView[] mImageViews;

        public GuidePageChangeListener(ImageView[] imageViews) {
            mImageViews = imageViews;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Log.i(TAG, "recomendfragment-onPageSelected-arg0=" + arg0);
            if (arg0 != mpage) {
                curPageIndex = arg0;
            } else {
                curPageIndex = 0;
                arg0 = 0;
                recommendView.guidePages.setCurrentItem(arg0);
            }

            // The selected dot is set on every pass and all others are reset. For example, with
            // mpage 3 and arg0 3, the index is treated as 0, so dot 0 is selected and dots 1 and 2
            // are normal.
            for (int i = 0; i < mImageViews.length; i++) {
                mImageViews[arg0]
                        .setBackgroundResource(R.drawable.page_indicator_sel);

                if (arg0 != i) {
                    mImageViews[i]
                            .setBackgroundResource(R.drawable.page_indicator);
                }
            }

        }

    }

    /**
     * Serves the ad views plus one extra last page that shows the first page's view, which lets
     * the carousel wrap.
     */
    private class GuidePageAdapter extends PagerAdapter {
        ArrayList<View> mlistview;

        public GuidePageAdapter(ArrayList<View> pageViews) {
            mlistview = pageViews;
        }

        @Override
        public int getCount() {
            return mlistview.size() + 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            Log.i(TAG, "destroyItem-arg1=" + arg1);
            // Only real indexes are removed. The extra page at index size shares page 0's view, so
            // removing it would strip page 0.
            if (arg1 < mlistview.size()) {
                ((ViewPager) arg0).removeView(mlistview.get(arg1));
            }
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            Log.i(TAG, "instantiateItem-arg1=" + arg1);

            // 多出的最后一页显示第一页的内容
            if (arg1 >= mlistview.size()) {
                // For example, with 3 views, index 3 maps to 3 % 3 = 0. Adding a view that already
                // has a parent throws, and that exception is ignored here, so the page returns the
                // existing view.
                int newPosition = arg1 % mlistview.size();
                arg1 = newPosition;
                Log.i(TAG, "instantiateItem-newPosition=" + newPosition);
            }

            try {
                ((ViewPager) arg0).addView(mlistview.get(arg1));
            } catch (Exception e) {

            }

            return mlistview.get(arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }

    }

    /**
     * Pairs categories into rows: even indexes start a row as its left cell, and the following odd
     * index fills the right cell and adds the row. For example, 5 categories give rows (0,1),
     * (2,3) and (4, empty with rightId -1). Each category's "Id" must be a decimal integer string.
     */
    private void getItemType() {
        RecommendInfo itemRec = null;
        int i;
        try {
            if (lstType.size() != 0) {
                // Cleared first so repeated responses replace the rows instead of appending.
                lstType.clear();
            }
            Log.e("actJsonArray", "" + categoryJsonArray);
            for (i = 0; i < categoryJsonArray.length(); i++) {
                JSONObject jsonItem = categoryJsonArray.getJSONObject(i);
                String img = jsonItem.getString("ImgUrl");
                String name = jsonItem.getString("Name");
                String content = jsonItem.getString("Desc");
                int id = Integer.parseInt(jsonItem.getString("Id"));
                // 左侧
                if (i % 2 == 0) {
                    itemRec = new RecommendInfo();
                    itemRec.leftId = id;
                    itemRec.imgLeft = img;
                    itemRec.leftTypeText = name;
                    itemRec.leftTypeDes = content;
                    // 最后一个分类，右侧为空
                    if ((i + 1) == categoryJsonArray.length()) {
                        itemRec.rightId = -1;
                        itemRec.imgRight = "";
                        itemRec.rightTypeText = "";
                        itemRec.rightTypeDes = "";
                        lstType.add(itemRec);
                    }
                } else // 右侧
                {
                    itemRec.rightId = id;
                    itemRec.imgRight = img;
                    itemRec.rightTypeText = name;
                    itemRec.rightTypeDes = content;
                    lstType.add(itemRec);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class RecommendInfo {
        public String imgLeft;
        public String leftTypeText;
        public String leftTypeDes;
        public int leftId;
        // 右侧
        public String imgRight;
        public String rightTypeText;
        public String rightTypeDes;
        public int rightId;
    }

    /**
     * Accepts a response only when ResultCode is "1000" and Data is non-empty and not the text
     * "null". It then caches the raw response and the array, rebuilds lstType and refreshes the
     * list. today_recomend_time is shared by all four handlers, so any success resets the cache
     * age for everything.
     */
    private void getTodayRecommendListSuccess(JSONObject value)
            throws Exception {
        getTodayRecommedCategoryTask = null;
        if (value.getString("ResultCode").equals("1000")
                && (!value.getString("Data").equalsIgnoreCase("null"))
                && value.getString("Data").length() > 0) {

            sharedPreferencesHelper.putStringValue("today_recomend_list", value.toString());
            categoryJsonArray = value.getJSONArray("Data");
            getItemType();
            sharedPreferencesHelper.putStringValue("today_recomend_type", categoryJsonArray.toString());
            sharedPreferencesHelper.putLongValue("today_recomend_time",
                    System.currentTimeMillis());
            System.out.println("categoryJsonArray="
                    + categoryJsonArray.length());
            addListview();
        } else {
            Toast.makeText(mContext, value.getString("Message"),
                    Toast.LENGTH_SHORT).show();
            ll_pullview.onRefreshComplete();
        }

    }

    /**
     * Cancels the four fetch tasks and clears their fields so the next fetch can start new ones.
     * It does not touch addProductsTask or integraltask.
     */
    private void stopAllTask() {
        ProgressDialogOperate.dismissProgressDialog();

        if (gainActivitiesWithBaoKuanOrTeHuiTask != null) {
            gainActivitiesWithBaoKuanOrTeHuiTask.cancel(true);
            gainActivitiesWithBaoKuanOrTeHuiTask = null;
        }

        if (getTodayRecommedTask != null) {
            getTodayRecommedTask.cancel(true);
            getTodayRecommedTask = null;
        }
        if (getTodayRecommedCategoryTask != null) {
            getTodayRecommedCategoryTask.cancel(true);
            getTodayRecommedCategoryTask = null;
        }

        if (gainAdvertisementListTask != null) {
            gainAdvertisementListTask.cancel(true);
            gainAdvertisementListTask = null;
        }
    }

    /**
     * Stores and caches the ads, then empties the dot row so initViewPage's guard lets it rebuild
     * the carousel. The auto-advance loop is started only when no tick is already queued, which
     * keeps the pace at one page per interval.
     */
    private void getAdvertisementSuccess(JSONObject value) throws JSONException {
        gainAdvertisementListTask = null;
        if (value.getString("ResultCode").equals("1000")
                && (!value.getString("Data").equalsIgnoreCase("null"))
                && value.getString("Data").length() > 0) {

            actJsonArray = value.getJSONArray("Data");
            sharedPreferencesHelper.putStringValue("today_recomend_advertisement",
                    actJsonArray.toString());
            sharedPreferencesHelper.putLongValue("today_recomend_time",
                    System.currentTimeMillis());
            page = 1;
            Log.i(TAG, " actJsonArray.length()=" + actJsonArray.length());
            if (recommendView.viewGroup != null) {
                recommendView.viewGroup.removeAllViews();
            }
            initViewPage();
            addListview();
            if (actJsonArray.length() > 0) {
                startAnimation = true;
                curPageIndex = 0;
                if (!handler.hasMessages(ANIMATION)) {
                    handler.sendEmptyMessageDelayed(ANIMATION,
                            ANIMATION_MAGIN_TIME);
                }
            }
        } else {
            Toast.makeText(mContext, value.getString("Message"),
                    Toast.LENGTH_SHORT).show();
            ll_pullview.onRefreshComplete();
        }
    }

    /**
     * Stores and caches the hot activities, checks whether the promotion dialog is due, and
     * refreshes the list. A rejected response only ends the refresh spinner and shows no toast.
     */
    private void getActivitiesSuccess(JSONObject value) throws JSONException {
        Log.e("hotJsonArray", "======：   " + value);
        gainActivitiesWithBaoKuanOrTeHuiTask = null;
        if (value.getString("ResultCode").equals("1000")
                && (!value.getString("Data").equalsIgnoreCase("null"))
                && value.getString("Data").length() > 0) {

            hotJsonArray = value.getJSONArray("Data");
            sharedPreferencesHelper.putStringValue("today_recomend_hot", hotJsonArray.toString());
            sharedPreferencesHelper.putLongValue("today_recomend_time",
                    System.currentTimeMillis());
            page = 1;
            Log.i(TAG, " hotJsonArray.length()=" + hotJsonArray.length());
            initHotActivity();
            addListview();
        } else {
            ll_pullview.onRefreshComplete();
        }
    }

    /**
     * Replaces both goods arrays with the response Data, caches it with the shared timestamp and
     * refreshes the list. A rejected response shows its Message and ends the spinner.
     */
    private void getTodayRecommedSuccess(JSONObject value) throws JSONException {
        getTodayRecommedTask = null;
        if (value.getString("ResultCode").equals("1000")
                && (!value.getString("Data").equalsIgnoreCase("null"))
                && value.getString("Data").length() > 0) {

            allJsonArray = new JSONArray();
            allJsonArray = value.getJSONArray("Data");
            visibleJsonArray = value.getJSONArray("Data");
            sharedPreferencesHelper.putStringValue("today_recomend_good",
                    visibleJsonArray.toString());
            sharedPreferencesHelper.putLongValue("today_recomend_time",
                    System.currentTimeMillis());
            Log.i(TAG, " visibleJsonArray.length()=" + visibleJsonArray.length());
            page = 1;
            addListview();

        } else {
            Toast.makeText(mContext, value.getString("Message"),
                    Toast.LENGTH_SHORT).show();
            ll_pullview.onRefreshComplete();
        }
    }

    /**
     * 滚动时显示或隐藏回到顶部按钮
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            viewStatus = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem <= 5) {
                img_top.setVisibility(View.GONE);
            } else {
                img_top.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Appends items of j whose JSON text does not already appear anywhere in allJsonArray's
     * serialized text, then shows the merged list. An empty j changes nothing and leaves the
     * spinner as it is.
     */
    private void handleRefreshStoreProdListRet(JSONArray j) throws JSONException {
        if (j.length() > 0) {
            int index = allJsonArray.length();
            for (int i = 0; i < j.length(); i++) {
                if (!allJsonArray.toString().contains(j.get(i).toString())) {
                    allJsonArray.put(index, j.get(i));
                    index++;
                }
            }

            visibleJsonArray = allJsonArray;
            adapter.notifyDataSetChanged();
            ll_pullview.onRefreshComplete();
        }
    }

    /**
     * Restores ads, hot activities and goods from preferences so the page paints before any
     * network reply. Categories are not restored here. The category task field is reset first, so
     * a new category fetch always starts. The finally block refreshes the list even if cached JSON
     * fails to parse.
     */
    private void getRecommendCache() {
        String temp = null;

        try {
            temp = sharedPreferencesHelper.getStringValue("today_recomend_advertisement");
            if (temp != null) {
                actJsonArray = new JSONArray(temp);
            }

            temp = sharedPreferencesHelper.getStringValue("today_recomend_hot");
            if (temp != null) {
                hotJsonArray = new JSONArray(temp);
            }

            temp = sharedPreferencesHelper.getStringValue("today_recomend_good");
            if (temp != null) {
                visibleJsonArray = new JSONArray(temp);
                allJsonArray = new JSONArray(temp);
            }

            getTodayRecommedCategoryTask = null;
            if (getTodayRecommedCategoryTask == null) {
                getTodayRecommedCategoryTask = new GetTodayRecommedCategoryTask(
                        mContext, handler);
                getTodayRecommedCategoryTask
                        .execute(new String[]{""});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            System.out.println("getRecommendCache actJsonArray="
                    + actJsonArray.length());
            System.out.println("getRecommendCache hotJsonArray="
                    + hotJsonArray.length());
            System.out.println("getRecommendCache visibleJsonArray="
                    + visibleJsonArray.length());
            System.out.println("getRecommendCache categoryJsonArray="
                    + categoryJsonArray.length());
            adapter.notifyDataSetChanged();
            ll_pullview.onRefreshComplete();
        }
    }

    /**
     * 添加listview
     */
    public void addListview() {
        // Each call replaces the listener. A pull always forces all four fetches.
        ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                runHttpTask(true);
            }
        });
        adapter.notifyDataSetChanged();
        ll_pullview.onRefreshComplete();
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Static so other screens can request a goods refetch without holding this fragment.
     */
    public static void setRefreshRecommendGoods() {
        isRefreshForRecommand = true;

    }

    public static void setClearTag() {
        isClearCache = true;
    }

    /**
     * Handles RESULT_ADD_GOODS only. The "add_goods_id" extra is parsed as an int, and when it is
     * absent the id stays 0, which refreshGoodsList ignores.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, " requestCode=" + requestCode + ",resultCode=" + resultCode
                + ",data=" + data);

        switch (requestCode) {
            case RESULT_ADD_GOODS:

                if (resultCode == Activity.RESULT_OK) {
                    int addproductid = 0;
                    if (data != null) {
                        String addid = data.getStringExtra("add_goods_id");
                        if (addid != null)
                            addproductid = Integer.parseInt(addid);
                    }
                    refreshGoodsList(addproductid);
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Ids of 0 or less are ignored. Otherwise it copies allJsonArray into a new array, setting
     * "flage" to "1" on the item whose "id" matches. It then shows the new array, flags
     * MyShopFragment for refresh and re-caches the goods. For example, id 42 makes that row offer
     * share instead of add.
     */
    private void refreshGoodsList(int addproductid) {
        JSONArray freshJsonArray = new JSONArray();
        if (addproductid > 0) {
            try {
                for (int i = 0; i < allJsonArray.length(); i++) {
                    JSONObject json = allJsonArray.getJSONObject(i);

                    int id = json.getInt("id");
                    if (id == addproductid) {

                        // 删除并添加新的内容
                        json.remove("flage");
                        json.put("flage", TAG_RECOMMEND_EXIST);
                    }

                    freshJsonArray.put(json);
                }

                allJsonArray = freshJsonArray;
                visibleJsonArray = freshJsonArray;
                adapter.notifyDataSetChanged();

                MyShopFragment.setRefreshGoods();

                sharedPreferencesHelper.putStringValue("today_recomend_good",
                        visibleJsonArray.toString());
                sharedPreferencesHelper.putLongValue("today_recomend_time",
                        System.currentTimeMillis());

            } catch (Exception e) {
                e.printStackTrace();
                stopAllTask();
            }
        }
    }

    /**
     * Enables the auto-advance loop and queues a tick only if none is pending, so repeated calls
     * don't speed it up.
     */
    public void StartAnimation() {
        Log.i(TAG, "StartAnimation");
        startAnimation = true;
        if (!handler.hasMessages(ANIMATION)) {
            handler.sendEmptyMessageDelayed(ANIMATION, ANIMATION_MAGIN_TIME);
        }
    }

    /**
     * Disables the loop and removes the queued tick, so no further page change happens.
     */
    public void pauseAnimation() {
        Log.i(TAG, "pauseAnimation");
        startAnimation = false;
        if (handler.hasMessages(ANIMATION)) {
            Log.i(TAG, "andler.hasMessages(ANIMATION)");
            handler.removeMessages(ANIMATION);
        }
    }

    /**
     * 添加商品
     */
    private void onAddGoods() {
        try {
            if (!ProgressDialogOperate.isShowing()) {
                ProgressDialogOperate.showProgressDialog(mContext, handler);
            }
            addProID = visibleJsonArray.getJSONObject(pop_index).getString("id");
            Log.i(TAG, "onAddGoods-addProID=" + addProID);
            runAddProductsTask();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, getString(R.string.common_network_timeout),
                    Toast.LENGTH_SHORT).show();

            stopAllTask();
        }
    }

    /**
     * Runs one add at a time. The handler clears the field when the result arrives.
     */
    private void runAddProductsTask() {
        if (addProductsTask == null) {
            addProductsTask = new AddProductsTask(mContext, handler);
            String[] params = new String[]{addProID};
            addProductsTask.execute(params);
        }
    }

    /**
     * Stops the carousel loop and cancels the fetch tasks, so no results or ticks arrive while the
     * fragment is stopped.
     */
    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        pauseAnimation();
        stopAllTask();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Acts only when the view has a background. Detaching the drawable's callback, then clearing
     * the background, releases the drawable's reference to the view.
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
     * v is the activity's JSON text. The dialog's positive button closes it and shares the
     * promotion, and the negative button only closes it.
     */
    public void onShowHot(String v) {
        final String value = v;
        try {
            final HotDialog mDialog = new HotDialog(mContext);
            mDialog.setPositiveBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mDialog.cancel();
                    onShareHot(value);
                }
            });
            mDialog.setNegativeBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mDialog.cancel();
                }
            });
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records "hot_time_share" first. Once it is set, the left hot tile opens the listing instead
     * of the dialog. The share uses a fixed image, link and text in store mode (flag false) with
     * empty ids.
     */
    public void onShareHot(String v) {
        sharedPreferencesHelper.putStringValue(
                "hot_time_share",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        try {
            JSONObject json = new JSONObject(v);
            String productName = "";
            String productImage = "http://shop.example/upload/activeIcon.jpg";
            String url = "http://shop.example/activities_download_app.html";
            String summary = "";
            MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

                @Override
                public void onClick(int itembtn) {

                }
            };
            summary = "6只大闸蟹只要9?,云品汇\"微爆节\"就是这样? " + url;
            productName = "云品汇\"微爆节\"!";
            OnekeyShare oks = setHotShareParam(productName,
                    summary, productImage, url,
                    shareDialogOnClickListener, false, "", "", "", "");
            oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
            setShareFrameBtnVisibility(oks, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Window manager and layout parameters for the floating back-to-top button.
     */
    private WindowManager wm = null;
    private WindowManager.LayoutParams wmParams = null;

    /**
     * Prepares window parameters for a 120×120 px button anchored top-left. FLAG_NOT_TOUCH_MODAL
     * with FLAG_NOT_FOCUSABLE lets touches outside the button reach the windows below. It then
     * creates the button.
     */
    @SuppressLint("NewApi")
    private void initFloatView() {

        wm = (WindowManager) mContext.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();

        wmParams.type = 2002;
        wmParams.format = 1;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.width = 120;
        wmParams.height = 120;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        createRightFloatView();

    }

    /**
     * Removes any earlier button before adding a new one, so only one is attached. The button is
     * placed 40 px left of the right screen edge and then moved to half the screen height.
     */
    private void createRightFloatView() {
        if (rightbtn != null) {
            wm.removeView(rightbtn);
        }
        rightbtn = new MyFloatView(mContext, wmParams);
        rightbtn.setImageResource(R.drawable.ic_top);
        rightbtn.setTag(1);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        wmParams.x = dm.widthPixels - 40;
        wm.addView(rightbtn, wmParams);
        rightbtn.updatePosition();
    }

    /**
     * Floating image button that the user can drag vertically and tap to scroll the list back to
     * the top.
     */
    public class MyFloatView extends ImageView {

        private float mTouchStartX;
        private float mTouchStartY;
        private float mStartX;
        private float mStartY;
        private float x;
        private float y;
        private WindowManager wm = (WindowManager) getContext()
                .getApplicationContext().getSystemService(
                        Context.WINDOW_SERVICE);
        private WindowManager.LayoutParams wmParams;

        public MyFloatView(Context context, WindowManager.LayoutParams wmOParams) {
            super(context);
            wmParams = wmOParams;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Log.i("FloatTouch", "touch触发");
            // Raw coordinates are screen-based, and they are what the window's y position is
            // computed from.
            x = event.getRawX();
            y = event.getRawY();
            Log.i("FloatView", "currX" + x + "====currY" + y);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Offset of the finger inside the button. It is subtracted later so the button
                    // doesn't jump under the finger.
                    mTouchStartX = event.getX();
                    mTouchStartY = event.getY();

                    mStartX = x;
                    mStartY = y;
                    Log.i("FloatView", "startX" + mTouchStartX + "====startY"
                            + mTouchStartY);
                    break;

                case MotionEvent.ACTION_MOVE:
                    updateViewPosition();
                    break;

                case MotionEvent.ACTION_UP:
                    updateViewPosition();
                    mTouchStartX = mTouchStartY = 0;

                    // Counts as a tap when the raw x and y each grew by less than 5 px since the
                    // press.
                    if ((x - mStartX) < 5 && (y - mStartY) < 5) {
                        if (mClickListener != null) {
                            mClickListener.onClick(this);
                        }
                    }

                    break;
            }
            // Returning true consumes every touch, so the view's own click handling never runs and
            // taps go through mClickListener instead.
            return true;
        }

        /**
         * Default tap action, which scrolls the list to its first row. setOnClickListener below
         * replaces it.
         */
        private OnClickListener mClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_pullview.scrollTo(0, 0);
                actualListView.setSelection(0);
            }
        };

        @Override
        public void setOnClickListener(OnClickListener l) {
            mClickListener = l;
        }

        /**
         * Clamps the new window y between half and three quarters of the screen height. For
         * example, with a 1280 px screen the range is 640–960, and a finger at raw y 1000 with a
         * 20 px touch offset gives 980, which is clamped to 960. x is never changed.
         */
        private void updateViewPosition() {
            // 更新浮动窗口位置参数，纵向限制在屏幕的 1/2 到 3/4 之间
            int tempY = (int) (y - mTouchStartY);
            if (tempY >= getScreenHeight() / 2
                    && tempY <= (getScreenHeight() * 3) / 4) {
                wmParams.y = tempY;
            } else if (tempY < getScreenHeight() / 2) {
                wmParams.y = (getScreenHeight() / 2);
            } else {
                wmParams.y = ((getScreenHeight() * 3) / 4);
            }
            Log.i("FloatView", "currtX" + x + "====startX" + this.mTouchStartX
                    + "====wmParamsX" + wmParams.x);
            Log.i("FloatView", "currtY" + y + "====startY" + this.mTouchStartY
                    + "====wmParamsY" + wmParams.y);
            // 刷新
            wm.updateViewLayout(this, wmParams);
        }

        /**
         * Places the button at half the screen height, the top of its allowed drag range.
         */
        private void updatePosition() {
            wmParams.y = getScreenHeight() / 2;
            wm.updateViewLayout(this, wmParams);
        }

        /**
         * Height of the default display in pixels, read from the window manager.
         */
        public int getScreenHeight() {
            Display mDisplay = wm.getDefaultDisplay();
            return mDisplay.getHeight();
        }
    }

}
