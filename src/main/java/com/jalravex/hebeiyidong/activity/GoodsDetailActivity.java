/*
 * Shows one product's detail page. onCreate reads launch flags from the intent, binds views, loads
 * the store id and phone from preferences, then starts GetProductByIdTask with the product id.
 * Every background task reports to the shared handler, which unwraps the "Data" payload and
 * dispatches on msg.what to fill the page, update the praise count or mark the product as added.
 * handleGetProductInfo keeps the product JSON in mJsonObject, which the buy, cart, share and
 * detail-link clicks read later, so those clicks fail quietly before the load ends. Album images
 * feed a FragmentStatePagerAdapter whose dot indicators GuidePageChangeListener keeps in step, and
 * back navigation returns a result saying whether the product was added.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.demo.ShareContentCustomizeDemo;
import com.jalravex.hebeiyidong.dialog.ChooseInfoDialog2;
import com.jalravex.hebeiyidong.dialog.VerifyDialog;
import com.jalravex.hebeiyidong.onekeyshare.MySharePlatformView.ShareDialogOnClickListener;
import com.jalravex.hebeiyidong.onekeyshare.OnekeyShare;
import com.jalravex.hebeiyidong.task.AddPraiseTask;
import com.jalravex.hebeiyidong.task.AddProductsTask;
import com.jalravex.hebeiyidong.task.GetProductByIdTask;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.MyViewPager;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.WeiApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the single onClick below serves every view that initview
 * registers.
 */
public class GoodsDetailActivity extends FragmentActivity implements View.OnClickListener {

    private Context mContext;

    private LinearLayout ll_back;

    private TextView tv_top_title, tv_getmore, tv_header_praisnum, tv_header_price, tv_header_rebate, tv_header_sold, tv_gift, tv_header_title, tv_header_stock, tv_header_oldprice;

    private Button btn_buy, btn_cart;

    private ImageView iv_praise, iv_share, iv_add;

    private TextView tv_seven_deal;

    /**
     * Read from preferences key "storeid" and handed to both purchase dialogs and to product
     * shares.
     */
    private String storeId;

    private ImageView img_seven_deal;
    private LinearLayout ll_goodpraise;

    private String id;
    /**
     * Null until the first product load reaches handleGetProductInfo; buy, cart, share and
     * detail-link clicks all read it.
     */
    private JSONObject mJsonObject;

    /**
     * Falls back to 0 when the intent has no "activityId"; it reaches the dialog only for hot-sale
     * products.
     */
    private int activityId;
    private String mobile;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private ImageView iv_tocart;

    // ----------------------广告条使用的变量----------------------
    private MyViewPager viewPager;// 页卡内容
    private ImageView imageView;// 滑动的图片
    private ImageView[] imageViews;// 用于显示的红点数组
    private LinearLayout viewGroup;
    private GuidePageChangeListener guidePageChangeListener;
    /**
     * Created lazily in handleGetProductInfo; the pager adapter's getCount dereferences it, so the
     * adapter must not be attached before then.
     */
    private List<String> imglist;

    /**
     * Non-null while a fetch is in flight; the handler or stopAllTask sets it back to null.
     */
    GetProductByIdTask mGetProductByIdTask;
    private AddPraiseTask addPraiseTask;
    /** 添加进货任务 */
    private AddProductsTask addProductsTask = null;
    /**
     * Set when a praise succeeds and consumed by back navigation to flag the my-shop list for
     * refresh.
     */
    private boolean addPraiseSuc = false;
    private Boolean isHotSale = false;
    private Boolean isVirtual = false;
    /**
     * True when the loaded product reported IsAdded 0; it enables the add click and shapes the
     * result returned on back.
     */
    private Boolean addGood = false;
    /**
     * Becomes true once the add task reports success through message 124 or 217.
     */
    private Boolean addGoodRet = false;
    /**
     * String form of the product's virtual_type, compared against "1", "3" and "9" after the load.
     */
    private String VIRTUAL_TYPE = "";
    /**
     * Cleared for virtual_type 3 and 9.
     */
    private boolean TAG_PRODUCT = true;
    private boolean TAG_AVLIABLE = true;
    /**
     * Read from the "isStartBuy" extra; when true the cart controls are hidden after loading.
     */
    private Boolean isStartBuy = false;
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        mContext = this;
        Bundle extras = getIntent().getExtras();
        // Each extras lookup supplies false when the key is missing, so a plain launch is treated
        // as an ordinary product.
        isHotSale = extras.getBoolean("isHotSale", false);
        Log.e("isVirtual", "======isHotSale===：  " + isHotSale);
        Bundle extras2 = getIntent().getExtras();
        isVirtual = extras2.getBoolean("isVirtual", false);
        Log.e("isVirtual", "======isVirtual===：  " + isVirtual);
        activityId = getIntent().getIntExtra("activityId", 0);
        //是否可以预定
		Bundle extras3 = getIntent().getExtras();
		isStartBuy = extras3.getBoolean("isStartBuy", false);
        // The flags must be read first, because initview hides controls based on isHotSale and
        // isVirtual.
        initview();
        // Also creates sharedPreferencesHelper, which onShareHot uses later.
        getStoreID();

        Bundle bundle = getIntent().getExtras();
        // Defaults to "" when absent; this id is what the product, praise and add tasks send.
        id = bundle.getString("id", "");
        runGetProductByIdTask();
    }

    private void runGetProductByIdTask() {
        // The handler treats what 122 as product data and 123 as a timeout for this task.
        mGetProductByIdTask = new GetProductByIdTask(mContext, handler);
        String[] params = {id};
        mGetProductByIdTask.execute(params);

    }

    protected void stopAllTask() {
        // Each task is cancelled with interruption and its field cleared, so the null guards in
        // onClick allow a new task afterwards.
        if (mGetProductByIdTask != null) {
            mGetProductByIdTask.cancel(true);
            mGetProductByIdTask = null;
        }

        if (addPraiseTask != null) {
            addPraiseTask.cancel(true);
            addPraiseTask = null;
        }
        if (addProductsTask != null) {
            addProductsTask.cancel(true);
            addProductsTask = null;
        }
    }

    /**
     * Constructed in a field initializer, so it binds to the Looper of the thread creating the
     * activity and handleMessage can update views directly.
     */
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
		@Override
        public void handleMessage(Message msg) {
            // Any message dismisses the progress dialog first, whichever task sent it.
            ProgressDialogOperate.dismissProgressDialog();
            JSONObject jsonObject = null;

            try {
                // Unwraps the reply: given {"Data":{"curCount":5},"Message":"ok"}, jsonObject
                // becomes {"curCount":5}; when Data is the text "null" or empty it stays the whole
                // wrapper. A reply without a Data key throws, and the catch below stops every
                // task.
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                    if (!jsonObject.getString("Data").equals("null") && jsonObject.getString("Data").length() > 0) {
                        jsonObject = new JSONObject(jsonObject.getString("Data"));
                    }
                }
                switch (msg.what) {
                    // Cancels every running task without any message to the user.
                    case 155:
                        stopAllTask();
                        break;


                    // Shows the timeout toast and cancels every task.
                    case 0:
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;

                    // The field is cleared before filling the page so a later fetch is not
                    // blocked.
                    case 122:
                        mGetProductByIdTask = null;
                        handleGetProductInfo(jsonObject);
                        break;

                    // Only the fetch field is cleared; praise or add tasks keep running.
                    case 123:
                        mGetProductByIdTask = null;

                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;

                    // The toast text is read from the re-parsed outer wrapper because jsonObject
                    // may now be the inner Data, while curCount comes from that inner object.
                    case 213:
                        addPraiseSuc = true;
                        addPraiseTask = null;
                        Toast.makeText(mContext, new JSONObject(msg.obj.toString()).getString("Message"), Toast.LENGTH_SHORT).show();
                        tv_header_praisnum.setText(jsonObject.getString("curCount"));
                        iv_praise.setBackgroundResource(R.drawable.img_praise);
                        break;

                    // Praise failed: clears the task so the user can try again and shows the
                    // server's message.
                    case 214:
                        addPraiseTask = null;
                        Toast.makeText(mContext, new JSONObject(msg.obj.toString()).getString("Message"), Toast.LENGTH_SHORT).show();
                        break;

                    // Add failed: clears the task and toasts the message, leaving the add icon in
                    // place.
                    case 125:
                        addProductsTask = null;
                        Toast.makeText(GoodsDetailActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        break;
                    // Add succeeded: marks it for back navigation, sets the two fragments' static
                    // refresh flags and swaps the add icon for the share icon.
                    case 124:
                        addProductsTask = null;
                        addGoodRet = true;
                        RecommendFragment.setRefreshRecommendGoods();
                        MyShopFragment.setRefreshGoods();
                        iv_share.setVisibility(View.VISIBLE);
                        iv_add.setVisibility(View.GONE);
                        Toast.makeText(GoodsDetailActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        break;
                    // Same success handling as 124 but without a toast.
                    case 217:
                        addProductsTask = null;
                        addGoodRet = true;
                        RecommendFragment.setRefreshRecommendGoods();
                        MyShopFragment.setRefreshGoods();
                        iv_share.setVisibility(View.VISIBLE);
                        iv_add.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

            } catch (JSONException e) {
                // A JSON error in any case cancels every task; views already updated before the
                // throw keep their new state.
                stopAllTask();
                e.printStackTrace();
            }

        }
    };

    /**
     * Fills the header, chooses which cart, share and add controls show, then builds the album
     * pager; a missing or mistyped field aborts the rest at that point.
     */
    private void handleGetProductInfo(JSONObject jsonObject) {
        JSONArray path;
        try {
            // Stored before anything else so clicks have data even if a later field throws.
            mJsonObject = jsonObject;
            tv_header_title.setText(jsonObject.getString("ProductName"));
            SpannableString ss = new SpannableString(getString(R.string.GoodsDetailActivity_oldprice) + jsonObject.getString("MarketPrice"));
            // Characters from index 4 to the end are struck, so a four-character label followed by
            // "99.00" gets exactly the price struck.
            ss.setSpan(new StrikethroughSpan(), 4, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_header_oldprice.setText(ss);

            String praisnum = jsonObject.getString("Superb");
            // The string "0" picks the empty praise icon; any other value, even "00", picks the
            // filled one.
            if (praisnum.equals("0")) {
                iv_praise.setBackgroundResource(R.drawable.ic_wish_praise);
            } else {
                iv_praise.setBackgroundResource(R.drawable.img_praise);
            }
            tv_header_praisnum.setText(jsonObject.getString("Superb"));
            tv_header_price.setText(getString(R.string.common_money_unit) + jsonObject.getString("SellPrice"));

            // A global flag controls visibility only; the rebate text is set either way.
            if (Contents.hideRebate) {
                tv_header_rebate.setVisibility(View.GONE);
            } else {
                tv_header_rebate.setVisibility(View.VISIBLE);
            }
            tv_header_rebate.setText(getString(R.string.GoodsDetailActivity_rebate) + jsonObject.getString("Rebates"));

            tv_header_stock.setText(getString(R.string.GoodsDetailActivity_stock) + jsonObject.getString("Stock"));
            tv_header_sold.setText(getString(R.string.GoodsDetailActivity_sales) + jsonObject.getString("Sales"));
            // Stock is compared as the string "0"; onClick checks the same value again before
            // opening a dialog.
            if (jsonObject.getString("Stock").equals("0")) {
                btn_buy.setEnabled(false);
                btn_cart.setEnabled(false);
            } else {
                btn_buy.setEnabled(true);
                btn_cart.setEnabled(true);
            }
            boolean isAggrement;
            // virtual_type 1 is kept as isAggrement, which hides the cart controls further down.
            if (jsonObject.getInt("virtual_type") == 1) {
                isAggrement = true;
            } else {
                isAggrement = false;
            }
            // 赠品
            JSONArray giftJsonArray = jsonObject.getJSONArray("Gifts");
            // 判断是否是七天退货
            int returnMoney7day = jsonObject.getInt("ReturnMoney7day");
            // Value 0 hides both seven-day return views; any other number shows them.
            if (returnMoney7day == 0) {
                img_seven_deal.setVisibility(View.GONE);
                tv_seven_deal.setVisibility(View.GONE);
            } else {
                img_seven_deal.setVisibility(View.VISIBLE);
                tv_seven_deal.setVisibility(View.VISIBLE);
            }

            // Gift names follow the label, joined by a newline and five tabs with nothing after
            // the last; gifts A and B give label + "A\n\t\t\t\t\tB".
            if (giftJsonArray.length() > 0) {
                tv_gift.setVisibility(View.VISIBLE);
                StringBuilder giftString = new StringBuilder();
                giftString.append(getString(R.string.GoodsDetailActivity_gift));
                for (int i = 0; i < giftJsonArray.length(); i++) {
                    JSONObject giftJsonObject = giftJsonArray.getJSONObject(i);
                    giftString.append(giftJsonObject.get("ProductName"));
                    if (i != giftJsonArray.length() - 1) {
                        giftString.append("\n\t\t\t\t\t");
                    }
                }
                tv_gift.setText(giftString.toString());
            } else {
                tv_gift.setVisibility(View.GONE);
            }

            path = jsonObject.getJSONArray("Albums");
            // IsAdded 0 shows the add icon and sets addGood; any other value shows share instead.
            int IsAdded = jsonObject.getInt("IsAdded");
            // Skipped only when both isHotSale and isStartBuy are true; with isHotSale true and
            // isStartBuy false it still runs and overrides the share-only state set in initview.
            if (!isHotSale || !isStartBuy) {
                if (IsAdded == 0) {
                    iv_share.setVisibility(View.GONE);
                    iv_add.setVisibility(View.VISIBLE);
                    addGood = true;
                    iv_tocart.setVisibility(View.VISIBLE);
                    btn_cart.setVisibility(View.VISIBLE);
                } else {
                    iv_share.setVisibility(View.VISIBLE);
                    iv_add.setVisibility(View.GONE);
                    addGood = false;
                    iv_tocart.setVisibility(View.VISIBLE);
                    btn_cart.setVisibility(View.VISIBLE);
                }
            }
            // Runs after the block above, so it wins: agreement, virtual or start-buy products
            // never keep the cart controls.
            if (isAggrement || isVirtual || isStartBuy) {
                iv_tocart.setVisibility(View.GONE);
                btn_cart.setVisibility(View.GONE);
            } else {
                iv_tocart.setVisibility(View.VISIBLE);
                btn_cart.setVisibility(View.VISIBLE);
            }
            // Repeats initview's virtual hiding because the earlier blocks may have shown these
            // views again.
            if (isVirtual) {
                iv_tocart.setVisibility(View.GONE);
                btn_cart.setVisibility(View.GONE);
                iv_share.setVisibility(View.GONE);
            }
            // 广告图
            if (imglist == null) {
                imglist = new ArrayList<String>();
            }
            for (int i = 0; i < path.length(); i++) {
                String filepath = path.getJSONObject(i).getString("original_path");
                imglist.add(filepath);
            }
            // Attached only now that imglist exists, since getCount reads it.
            viewPager.setAdapter(fragmentPagerAdp);
            int pageCount = path.length();// 广告数量
            imageViews = new ImageView[pageCount];
            // Dots are 12×12 pixels with 5-pixel side margins; dot 0 gets no background here
            // because onPageSelected(0) below paints it as selected.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(12, 12);
            layoutParams.setMargins(5, 0, 5, 0);
            for (int i = 0; i < pageCount; i++) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(layoutParams);
                imageViews[i] = imageView;

                if (i != 0) {
                    imageViews[i].setBackgroundResource(R.drawable.page_indicator);
                }
                viewGroup.addView(imageViews[i]);// 设置小点
            }
            // The listener gets the same array, and calling onPageSelected(0) directly paints the
            // starting state; with no albums the array is empty and nothing is indexed.
            guidePageChangeListener = new GuidePageChangeListener(imageViews);
            viewPager.setOnPageChangeListener(guidePageChangeListener);
            guidePageChangeListener.onPageSelected(0);

            // Types 3 and 9 hide the cart, relabel buy and clear TAG_PRODUCT; type 1 only hides
            // the cart, which the isAggrement step already did.
            VIRTUAL_TYPE = mJsonObject.getString("virtual_type");
            if (VIRTUAL_TYPE.equals(String.valueOf(3))) {
                btn_cart.setVisibility(View.GONE);
                btn_buy.setText("\u7acb\u5373\u9886\u53d6");

                TAG_PRODUCT = false;
            } else if (VIRTUAL_TYPE.equals("1")) {

                btn_cart.setVisibility(View.GONE);
            } else if (VIRTUAL_TYPE.equals(String.valueOf(9))) {
                btn_cart.setVisibility(View.GONE);
                btn_buy.setText("\u7acb\u5373\u9886\u53d6");

                TAG_PRODUCT = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initview() {// 初始化view

        // Binds every view and registers this activity as the click listener; the launch flags
        // must already be set.
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(this);

        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText(getString(R.string.myshop_product_info));

        ll_goodpraise = (LinearLayout) findViewById(R.id.ll_goodpraise);
        ll_goodpraise.setOnClickListener(this);

        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(this);
        btn_cart = (Button) findViewById(R.id.btn_cart);
        btn_cart.setOnClickListener(this);

        tv_getmore = (TextView) findViewById(R.id.tv_getmore);
        tv_getmore.setOnClickListener(this);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);

        img_seven_deal = (ImageView) findViewById(R.id.img_seven_deal);// 七天退货
        tv_seven_deal = (TextView) findViewById(R.id.tv_seven_deal);// 七天退货
        tv_header_praisnum = (TextView) findViewById(R.id.tv_header_praisnum);// 点赞数
        tv_header_price = (TextView) findViewById(R.id.tv_header_price);// 商品价格
        tv_header_oldprice = (TextView) findViewById(R.id.tv_header_oldprice);// 商品原价
        tv_header_rebate = (TextView) findViewById(R.id.tv_header_rebate);// 利润返点
        tv_header_stock = (TextView) findViewById(R.id.tv_header_stock);// 库存
        tv_header_sold = (TextView) findViewById(R.id.tv_header_sold);// 已售出
        tv_gift = (TextView) findViewById(R.id.tv_gift);// 赠品
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);// 名称

        FontManager.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
        FontManager.setFont(tv_getmore, mContext, "fonts/zhunyuan.ttf");
        FontManager.setFont(tv_header_praisnum, mContext, "fonts/zhunyuan.ttf");
        FontManager.setFont(tv_header_price, mContext, "fonts/zhunyuan.ttf");
        FontManager.setFont(tv_header_oldprice, mContext, "fonts/zhunyuan.ttf");
        FontManager.setFont(tv_header_rebate, mContext, "fonts/zhunyuan.ttf");
        FontManager.setFont(tv_header_stock, mContext, "fonts/zhunyuan.ttf");
        FontManager.setFont(tv_header_sold, mContext, "fonts/zhunyuan.ttf");
        FontManager.setFont(tv_gift, mContext, "fonts/xiyuan.ttf");
        FontManager.setFont(tv_header_title, mContext, "fonts/zhunyuan.ttf");
        // These three views are looked up only to set their fonts and are not kept in fields.
        FontManager.setFont((TextView) findViewById(R.id.tv_freeshipping), mContext, "fonts/xiyuan.ttf");
        FontManager.setFont((TextView) findViewById(R.id.tv_seven_deal), mContext, "fonts/xiyuan.ttf");
        FontManager.setFont((TextView) findViewById(R.id.tv_trade), mContext, "fonts/xiyuan.ttf");

        // 广告相关

        viewPager = (MyViewPager) findViewById(R.id.vp_gooddetail);
        viewGroup = (LinearLayout) findViewById(R.id.viewGroup);

        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);

        iv_tocart = (ImageView) findViewById(R.id.iv_tocart);
        iv_tocart.setOnClickListener(this);

        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);
        // Hot-sale starts with share shown and cart and add hidden; handleGetProductInfo may show
        // the cart controls again.
        if (isHotSale) {
            iv_tocart.setVisibility(View.GONE);
            btn_cart.setVisibility(View.GONE);
            iv_share.setVisibility(View.VISIBLE);
            iv_add.setVisibility(View.GONE);
        }
        // Virtual products lose the cart controls and share from the start.
        if (isVirtual) {
            iv_tocart.setVisibility(View.GONE);
            btn_cart.setVisibility(View.GONE);
            iv_share.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Opened from my shop after a successful praise, only the refresh flag is set and no
        // result is given, so the caller gets the default cancelled result.
        if (getIntent().getBooleanExtra("isFromMyShop", false) && addPraiseSuc) {
            MyShopFragment.setRefreshGoods();
            addPraiseSuc = false;
        } else {
            // If the product was not in the store at load, RESULT_OK with "add_goods_id" is
            // returned only after an add succeeded; otherwise nothing is set.
            if (addGood) {
                if (addGoodRet) {
                    Intent intent = new Intent();
                    intent.putExtra("add_goods_id", id);
                    setResult(RESULT_OK, intent);
                }
            } else {
                // A product already in the store returns RESULT_OK with no extras.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // Same result rules as onBackPressed, followed by finish().
                if (getIntent().getBooleanExtra("isFromMyShop", false) && addPraiseSuc) {
                    MyShopFragment.setRefreshGoods();
                    addPraiseSuc = false;
                } else {
                    if (addGood) {
                        if (addGoodRet) {
                            Intent intent = new Intent();
                            intent.putExtra("add_goods_id", id);
                            setResult(RESULT_OK, intent);
                        }
                    } else {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    }
                }
                finish();
                break;
            case R.id.iv_tocart:
                // Opens the cart screen with "isToCart" set.
                Intent buyIntent = new Intent();
                buyIntent.setClass(mContext, ShoppingCart.class);
                buyIntent.putExtra("isToCart", true);
                startActivity(buyIntent);
                break;

            case R.id.iv_share:
                onShareGoods();
                break;
            case R.id.iv_add:
                // Adds only when the product was not in the store, and the null check stops a
                // second tap from starting another task.
                if (addGood) {
                    // 加入进货
                    if (addProductsTask == null) {
                        ProgressDialogOperate.showProgressDialog(GoodsDetailActivity.this, handler);
                        addProductsTask = new AddProductsTask(GoodsDetailActivity.this, handler);
                        String[] params = new String[1];
                        params[0] = id;
                        addProductsTask.execute(params);
                    }
                }
                break;
            case R.id.btn_cart:
            case R.id.btn_buy:
                try {
                    // Before the load finishes nothing happens and no toast shows; a loaded
                    // product with Stock "0" shows the sold-out toast.
                    if (mJsonObject == null || mJsonObject.getString("Stock").equals("0")) {
                        if (mJsonObject != null) {
                            Toast.makeText(mContext, getString(R.string.GoodsDetailActivity_saled_all), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Virtual products go to VerifyDialog with the raw JSON, its virtual_type
                        // and the store id instead of the attribute dialog.
                        if (isVirtual) {// 虚拟商品
                            VerifyDialog verifyDialog = new VerifyDialog(
                                    mContext,
                                    R.style.WeidianAlertDialogTheme,
                                    mJsonObject,
                                    mJsonObject.getString("virtual_type"),
                                    storeId
                            );
                            Window window = verifyDialog.getWindow();
                            window.setGravity(Gravity.BOTTOM);
                            window.setWindowAnimations(R.style.ChooseInfoDialog);
                            verifyDialog.show();
                            //这两句代码主要实现Dialog宽度填充
                            WindowManager m = getWindowManager();
                            Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
                            WindowManager.LayoutParams p = verifyDialog.getWindow().getAttributes(); //获取对话框当前的参数值

                            p.width = d.getWidth(); //宽度设置为屏幕

                            verifyDialog.getWindow().setAttributes(p); //设置生效

                            System.out.println("buyContractGood end ");
                        } else {

                            // The rebate handed to the dialog is fixed at "0.0" whatever the
                            // product's Rebates field says.
                            String rebate = "0.0";
                            // Dialog 选择属性
                            ChooseInfoDialog2 mDialog =
                                    new ChooseInfoDialog2(mContext, handler, (String) ((TextView) v).getText(), storeId,
                                            mJsonObject.toString(), rebate, isHotSale, addGood && (!addGoodRet));

                            // Hot-sale purchases also get the activity id and the stored phone
                            // number.
                            if (isHotSale) {
                                mDialog.setActivityParam(activityId, mobile);
                            }

                            Window window = mDialog.getWindow();
                            window.setGravity(Gravity.BOTTOM);
                            window.setWindowAnimations(R.style.ChooseInfoDialog);
                            mDialog.show();
                            //这两句代码主要实现Dialog宽度填充
                            WindowManager m = getWindowManager();
                            Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
                            WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); //获取对话框当前的参数值

                            p.width = d.getWidth(); //宽度设置为屏幕

                            mDialog.getWindow().setAttributes(p); //设置生效

                        }
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.ll_goodpraise:
                // One praise request at a time; an already visible progress dialog is reused.
                if (addPraiseTask == null) {
                    if (!ProgressDialogOperate.isShowing()) {
                        ProgressDialogOperate.showProgressDialog(mContext, handler);
                    }
                    addPraiseTask = new AddPraiseTask(mContext, handler);
                    String[] params = new String[1];
                    params[0] = id;
                    addPraiseTask.execute(params);
                }

                break;
            case R.id.tv_getmore:
                // Before the load, mJsonObject is null and the exception is swallowed, so the tap
                // is ignored.
                try {
                    Intent webIntent = new Intent();
                    webIntent.setClass(mContext, WebActivity.class);
                    webIntent.putExtra("url", mJsonObject.getString("Url"));
                    System.out.println("details url:" + mJsonObject.getString("Url"));
                    startActivity(webIntent);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * 热销分享
     */
    private void onShareHot() {
        // Stores the current time as yyyy-MM-dd HH:mm:ss under "hot_time_share"; it needs
        // sharedPreferencesHelper, which getStoreID sets.
        sharedPreferencesHelper.putStringValue("hot_time_share", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        try {
            // The shared image is the app icon under Contents.PIC_URL_HTTP, not a product picture.
            String productImage = Contents.PIC_URL_HTTP + "/images/ic_launcher.png";
            // The share dialog's button callback does nothing here.
            ShareDialogOnClickListener shareDialogOnClickListener = new ShareDialogOnClickListener() {

                @Override
                public void onClick(int itembtn) {
                }
            };

            String url = mJsonObject.getString("ActivityShareUrl");
            // 分享的内容
            String title = getStoreName() + getString(R.string.myshop_goods_share_title) + mJsonObject.getString("ProductName");
            // flag false and empty ids, so no caller is set and the menu stays hidden.
            OnekeyShare oks = setHotShareParam(title, "", productImage, url, shareDialogOnClickListener, false, "", "", "", "");

            oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
            // Passing false for all four leaves every frame button visible, then opens the share
            // UI.
            setShareFrameBtnVisibility(oks, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取店铺名称
     *
     * @return
     */
    private String getStoreName() {
        // Returns "" when nothing is saved under "myshop" or when its JSON lacks "storeName".
        String storeName = "";
        try {
            String storeinfo = SharedPreferencesHelper.getInstance(mContext).getStringValue("myshop");
            if (TextUtils.isEmpty(storeinfo)) {
                storeName = "";
            } else {
                storeName = new JSONObject(storeinfo).getString("storeName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return storeName;
    }

    /**
     * @param title                       标题
     * @param info                        内容
     * @param img                         图片
     * @param url                         商品URL
     * @param shareDialogOnClickListener  分享对话框按钮点击事件接口
     * @param flag                        是否是商品列表 菜单是否显示（true 显示 ，false 不显示）
     * @param rebates                     返点
     * @param integ                       优惠券
     */
    private OnekeyShare setHotShareParam(String title, String info, String img, String url, ShareDialogOnClickListener shareDialogOnClickListener, boolean flag, String sid,
                                         String pid, String rebates, String integ) {

        // Unlike setshareParam, title and text are set as given, no share type is set and the
        // image is used without any fallback.
        OnekeyShare oks = new OnekeyShare();
        oks.setMyShopActvity(mContext);
        oks.setShareDialogOnClickListener(shareDialogOnClickListener);
        oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(info);
        oks.setImageUrl(img);
        oks.setFlag(flag);

        oks.setUrl(url);
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.setComment(getString(R.string.MyShopActivity_share_des));
        oks.setProductId(pid);
        oks.setStoreId(sid);
        oks.setSilent(false);
        // The caller tag is set only for a non-empty product id.
        if (!TextUtils.isEmpty(pid)) {
            oks.setCaller("shareAppGoods");
        }
        oks.setRebate(rebates);
        oks.setIntegral(integ);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        return oks;
    }

    private void onShareGoods() {
        try {
            // The product id comes from the JSON "Id", which this local shadows over the intent's
            // id field.
            String rebates = mJsonObject.getString("Rebates");// 返点
            String id = mJsonObject.getString("Id");// 商品的id
            String productName = mJsonObject.getString("ProductName");// 商品名
            String productImage = mJsonObject.getString("Image_300_300");// 商品图片
            String url = mJsonObject.getString("PreviewUrl");// 商品URL
            String productPrice = mJsonObject.getString("SellPrice");// 商品的价格
            String summary = mJsonObject.getString("Summary");// summary
            // The title is productName, a space, the price label and SellPrice; flag true selects
            // product style, so the text becomes Summary followed by PreviewUrl.
            ShareDialogOnClickListener shareDialogOnClickListener = new ShareDialogOnClickListener() {

                @Override
                public void onClick(int itembtn) {
                }
            };
            // 分享的内容
            OnekeyShare oks = setshareParam(productName + " " + getString(R.string.MyShopActivity_price) + productPrice,
                    summary, productImage, url, shareDialogOnClickListener,
                    true, storeId, id, rebates, null);

            oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
            setShareFrameBtnVisibility(oks, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden, boolean isBtnPreHidden, boolean isBtnEditHidden, boolean isBtnDelHidden) {
        // Each argument true hides that button; the flags must be set before show, which ends this
        // method.
        oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
        oks.setBtnPreHidden(isBtnPreHidden);
        oks.setBtnEditHidden(isBtnEditHidden);
        oks.setBtnDelHidden(isBtnDelHidden);

        oks.show(mContext);
    }

    private void getStoreID() {
        // Loads the store id and stored phone; it also sets the helper field that onShareHot
        // needs.
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
        storeId = sharedPreferencesHelper.getStringValue("storeid");
        mobile = sharedPreferencesHelper.getStringValue(" username");

    }

    /**
     * @param name  标题
     * @param info  内容
     * @param img   图片
     * @param url   商品URL
     * @param flag  是否是商品列表 菜单是否显示（true 显示 ，false 不显示）
     * @param rebates 返点
     * @param integ 优惠券
     * @return
     */
    public OnekeyShare setshareParam(String name, String info, String img, String url, ShareDialogOnClickListener shareDialogOnClickListener, boolean flag,
                                     String sid, String pid, String rebates, String integ) {
        // Builds but does not show the share object; callers pass it to setShareFrameBtnVisibility
        // to display it.
        OnekeyShare oks = new OnekeyShare();
        oks.setMyShopActvity(mContext);
        oks.setShareDialogOnClickListener(shareDialogOnClickListener);
        oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
        // 点击分享内容跳转到你的页面 url 为你的商品详细连接
        oks.setTitleUrl(url);
        // Product style uses name as title and info plus url as text; store style uses info as
        // title and only the url as text.
        if (flag) { // 商品的分享样式
            oks.setTitle(name);
            oks.setText(info + url);
            oks.setShareType("product");
        } else {
            // 店铺的分享样式
            oks.setTitle(info);
            oks.setText(url);
            oks.setShareType("store");
        }

        oks.setFlag(flag);

        // A null, empty or ".gif" image switches to a fixed icon URL, so "banner.gif" is never
        // shared.
        if (img != null && !TextUtils.isEmpty(img) && !img.endsWith(".gif")) {
            // 使用网络图片
            oks.setImageUrl(img);
        } else {
            oks.setImageUrl("http://shop.example/images/ic_launcher.png");
        }

        oks.setUrl(url);

        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.setComment(getString(R.string.MyShopActivity_share_des));

        oks.setProductId(pid);
        oks.setStoreId(sid);
        oks.setSilent(false);
        // A null or empty product id leaves the caller unset.
        if (pid != null && !pid.equals("")) {
            oks.setCaller("shareAppGoods");
        }
        // 店员返点账号
        oks.setRebate(rebates);
        // 店员推广优惠券
        oks.setIntegral(integ);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        return oks;
    }

    /**
     * One album page that shows a single image loaded from a URL.
     */
    public static class EnlargeFragment extends Fragment {
        /**
         * The URL goes through the arguments bundle, which the framework restores when it
         * recreates the fragment.
         */
        public static EnlargeFragment newInstance(String imgUrl) {
            EnlargeFragment fragment = new EnlargeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", imgUrl);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // A bare ImageView is returned; WeiApplication loads the image into it, tied to this
            // fragment.
            ImageView img = new ImageView(getActivity());
            String imageUrl = getArguments().getString("url");
            WeiApplication.getInstance().showImagge(this, imageUrl, img);

            return img;
        }
    }

    // ----------------------这里把广告条所需要的左右滑和小白点都写在一起---------------------
    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * The same array handleGetProductInfo fills and adds to viewGroup.
         */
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
        public void onPageSelected(int position) {
            // Marks the selected dot on each pass and resets every other one; with three dots and
            // position 1, dot 1 is selected and dots 0 and 2 are plain.
            for (int i = 0; i < mImageViews.length; i++) {
                // 不管当前选中的是哪个，都需要更换图片
                mImageViews[position].setBackgroundResource(R.drawable.page_indicator_sel);
                if (position != i) {// 改成不是现在position的都是白色
                    mImageViews[i].setBackgroundResource(R.drawable.page_indicator);
                }
            }
        }
    }

    /**
     * Pages come from imglist by index, one EnlargeFragment per image URL.
     */
    private FragmentStatePagerAdapter fragmentPagerAdp = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

        @Override
        public int getCount() {
            // imglist is null until the first load, which is why the adapter is attached only
            // afterwards.
            return imglist.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            // Creates a new fragment for every requested position instead of caching one.
            return EnlargeFragment.newInstance(imglist.get(arg0));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever the data set
            // changes.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            container.removeView(viewPager);// 删除页卡
        }
    };
}
