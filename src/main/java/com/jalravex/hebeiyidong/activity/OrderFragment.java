/*
 * Shows one list of orders, loads its pages from the server, and lets the user share, pay for or
 * delete an unpaid order. List, delete and pay-info requests run as async tasks that post their
 * JSON replies to the shared handler, which changes the list or starts a payment depending on the
 * message code. jsonArray is the single row store, read by the inner adapter and replaced or
 * extended by the handler. A pay flow needs ORDER_INFO set by the row's pay button and then
 * ORDER_PAY set by the pay-info reply before runPay and any of the three pay callbacks can post
 * the result and show the outcome dialog.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.demo.ShareContentCustomizeDemo;
import com.jalravex.hebeiyidong.onekeyshare.MySharePlatformView;
import com.jalravex.hebeiyidong.onekeyshare.OnekeyShare;
import com.jalravex.hebeiyidong.pay.PayOrder;
import com.jalravex.hebeiyidong.pay.PayType;
import com.jalravex.hebeiyidong.pay.ZTEPayFactory;
import com.jalravex.hebeiyidong.task.DeleteOrderTask;
import com.jalravex.hebeiyidong.task.GainPayInfoTask;
import com.jalravex.hebeiyidong.task.GetOrderListAsyncTask;
import com.jalravex.hebeiyidong.task.PayCallBackTask;
import com.jalravex.hebeiyidong.util.CommonTipDialog;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.PayDialog;
import com.jalravex.hebeiyidong.util.PayTypeDialog;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.WeiApplication;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：OrderFragment<br>
 * 描述：订单信息
 */
public class OrderFragment extends Fragment implements OnClickListener {

    /**
     * Every loaded order row, in page order. The adapter reads this field live, so code that
     * replaces it must call notifyDataSetChanged afterwards.
     */
    private JSONArray jsonArray = new JSONArray();
    /**
     * One-based page number sent with the next list request; reset to 1 for a fresh load and
     * derived from the row count on load-more.
     */
    private int page = 1;
    private int mSort = 1;
    /**
     * Rows per page. Used both to compute the next page and to decide how many existing rows to
     * keep when a page comes back.
     */
    private int pageAmount = 20;
    private Context mContext;
    private PullToRefreshListView ll_pullview;
    private MyListAdapter adapter = null;
    /**
     * Order list type taken from the "sort" argument or from resumeView; the value 1 is the only
     * one that shows the share, pay and delete buttons on each row.
     */
    private int mOrderType = 1;
    private LinearLayout ll_null;
    private EditText inputServer;
    private AlertDialog.Builder builder;
    private ClipboardManager clip;
    private final String ARG_KEY_SORT = "sort";
    /**
     * The list request in flight. The handler clears it on every message, so a non-null value only
     * blocks duplicate loads while a request is still running.
     */
    private GetOrderListAsyncTask task = null;
    private DeleteOrderTask deleteOrderTask = null;
    private GainPayInfoTask gainPayInfoTask = null;
    private PayCallBackTask payCallBackTask = null;
    /**
     * List request started after a delete succeeds. It is kept apart from task so the reload does
     * not go through the task null-check.
     */
    private GetOrderListAsyncTask orderListTask=null;
    /**
     * JSON row of the order whose pay button was pressed; showPayDialog and the result dialog read
     * its orderNo, consignee, phoneNumber and deliveryAddress.
     */
    private JSONObject ORDER_INFO = null;
    /**
     * Whole reply from the pay-info request. Its "Data" object feeds runPay and all three payment
     * callbacks.
     */
    private JSONObject ORDER_PAY = null;
    /**
     * True while a progress dialog opened by a list load or delete is showing, so the timeout case
     * knows to dismiss it.
     */
    protected boolean waitProgress = false;

    public OrderFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is taken from the hosting activity here, so every later method that uses it
        // expects the view to have been created first.
        View v = inflater.inflate(R.layout.fragment_order_info, container, false);
        mContext = getActivity();
        clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ll_pullview = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
        ll_null = (LinearLayout) v.findViewById(R.id.ll_null);
        // getArguments() must hold the "sort" int. Without arguments this line fails, and a
        // missing key reads as 0.
        int sort = this.getArguments().getInt(ARG_KEY_SORT);
        mOrderType = sort;
        // Only type 1 loads at creation. Other types stay empty until resumeView is called.
        if (sort == 1) {
            // 待付款
            page = 1;
            ProgressDialogOperate.showProgressDialog(mContext, handler);
            waitProgress = true;
            task = new GetOrderListAsyncTask(mContext, handler, page, mOrderType,0);
            task.execute();
        }
        inputServer = new EditText(mContext);
        builder = new AlertDialog.Builder(mContext);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every pending request so no reply reaches a handler whose views are gone.
        stopAllTask();
    }

    /**
     * Reloads page 1 for the given type. If a list request is still pending, the type changes but
     * no new request starts, and the pending reply fills the list.
     */
    public void resumeView(int type) {
        mOrderType = type;
        page = 1;
        if (task == null) {
            ProgressDialogOperate.showProgressDialog(mContext, handler);
            waitProgress = true;
            task = new GetOrderListAsyncTask(mContext, handler, page, mOrderType,0);
            task.execute();
        }
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * 请求结果处理
     */
    Handler handler = new Handler() {
        // Replies carry JSON text in msg.obj. A ResultCode other than 1000 shows the server
        // Message, stops all tasks and skips the switch; for a load-more reply it also ends the
        // pull animation so the list does not stay in refresh state.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Cleared before anything else so any reply, good or bad, lets resumeView or a pull
            // start the next list request.
            task = null;
            try {
                JSONObject json = null;
                if (msg.obj != null) {
                    json = new JSONObject(msg.obj.toString());
                    if (json.getInt("ResultCode") != 1000) {
                        if (msg.what == 66) {
                            ll_pullview.onRefreshComplete();
                        }
                        Toast.makeText(mContext, json.getString("Message"), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        return;
                    }
                }
                switch (msg.what) {
                    case 12:// 待付款
                        ProgressDialogOperate.dismissProgressDialog();
                        waitProgress = false;
                        // A first-page reply replaces the whole row store instead of appending to
                        // it.
                        jsonArray = json.getJSONArray("Data");
                        addOrderList(jsonArray);
                        break;
                    case 66://加载更多
                        // A load-more reply is merged at the slot computed from page; see
                        // ReFlashOrderList.
                        JSONArray ja = json.getJSONArray("Data");
                        ReFlashOrderList(ja);
                        break;
                    case 67:
                        // Code 67 is handled as a timeout on the list. The current rows are
                        // redrawn and the pull animation ends.
                        adapter.notifyDataSetChanged();
                        ll_pullview.onRefreshComplete();
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                    case 39:
                        try {
                            JSONObject mjson = new JSONObject(msg.obj.toString());
                            if (mjson.getBoolean("result")) {
                            }
                            Toast.makeText(mContext, mjson.getString("Message"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                            stopAllTask();
                        }
                        break;
                    case 208://支付信息获取
                        ProgressDialogOperate.dismissProgressDialog();
                        stopAllTask();
                        // Stored before runPay because runPay and the later pay callbacks read the
                        // "Data" object from this field.
                        ORDER_PAY = json;
                        runPay();
                        break;
                    case 209://支付信息获取失败
                        ProgressDialogOperate.dismissProgressDialog();
                        Toast.makeText(mContext, json.getString("Message"), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                    case 155://重新登陆
                        stopAllTask();
                        break;
                    case 44://删除订单成功 重新刷新列表
                        // After a delete the list restarts from page 1, because row positions have
                        // shifted and the next-page math no longer matches.
                        page = 1;
                        orderListTask = new GetOrderListAsyncTask(mContext, handler, page, mOrderType,0);
                        orderListTask.execute();
                        Toast.makeText(mContext, json.getString("Message"), Toast.LENGTH_SHORT).show();
                        deleteOrderTask = null;
                        break;
                    case 0://请求超时
                        // Only dismisses the dialog if a list load or delete opened it; the
                        // finally block below dismisses it in every case anyway.
                        if (waitProgress) {
                            ProgressDialogOperate.dismissProgressDialog();
                            waitProgress = false;
                        }
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                }
            } catch (Exception e) {
                // Any parse or lookup failure in a reply ends here: tasks are stopped and the
                // timeout toast is shown. The inner catch drops errors from the toast itself, for
                // example when the fragment is detached and getString fails.
                e.printStackTrace();
                try {
                    stopAllTask();
                    Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                } catch (Exception e2) {
                }
            } finally {
                // Runs after every message, so a progress dialog never outlives a reply.
                ProgressDialogOperate.dismissProgressDialog();

            }
        }

        ;
    };
    /**
     * Toggles the empty-state view against the list from the row count. The refresh listener,
     * adapter and divider are set up only when there are rows. A first page with no rows leaves
     * adapter null.
     */
    private void addOrderList(JSONArray ja) throws Exception {
        if (jsonArray.length() == 0) {
            ll_null.setVisibility(View.VISIBLE);
            ll_pullview.setVisibility(View.GONE);
        } else {
            ll_null.setVisibility(View.GONE);
            ll_pullview.setVisibility(View.VISIBLE);
            ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Next page from how many rows are loaded. 40 rows with 20 per page gives page
                    // 3; 45 rows also gives 3, because integer division drops the partial page.
                    page = (jsonArray.length() / pageAmount) + 1;
                    // A pull while a request is pending does nothing, and the pull animation keeps
                    // running until that reply arrives.
                    if (task == null) {
                        task = new GetOrderListAsyncTask(mContext, handler, page, mOrderType,1);
                        task.execute();
                    }
                }
            });
            adapter = new MyListAdapter(mContext);
            // Pull only from the bottom, so the pull gesture is used only to load more, never to
            // refresh from the top.
            ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            ListView actualListView = ll_pullview.getRefreshableView();
            actualListView.setDivider(getResources().getDrawable(R.color.default_color_line));
            // The list is registered for a context menu; onCreateContextMenu is not overridden
            // here, so this registration alone adds no menu items.
            registerForContextMenu(actualListView);
            actualListView.setAdapter(adapter);
        }

    }

    /**
     * Keeps the first (page-1)*pageAmount rows and writes the new page after them. With page 3 and
     * 45 rows loaded, index is 40: rows 0 to 39 are copied and the partial page 40 to 44 is
     * replaced by the new rows, so a refetched page never duplicates.
     */
    private void ReFlashOrderList(JSONArray ja) throws Exception {
        int index = (page - 1) * pageAmount;
        // A new array is built rather than trimming in place, because JSONArray has no truncate.
        // The adapter picks it up through the field on the next notify.
        JSONArray temp = jsonArray;
        jsonArray = new JSONArray();
        for (int i = 0; i < index; i++) {
            jsonArray.put(i, temp.get(i));
        }
        for (int i = 0; i < ja.length(); i++, index++) {
            jsonArray.put(index, ja.get(i));
        }
        adapter.notifyDataSetChanged();
        ll_pullview.onRefreshComplete();
    }



    /**
     * Builds the share sheet for one order with all four frame buttons visible. Item 5 copies the
     * pay link to the clipboard and item 6 opens it in WebActivity with the image and text. Other
     * item values are left to OnekeyShare.
     */
    private void shareOrder(final String info,final String img,final String url,final String phone,int id){
        MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
            @Override
            public void onClick(int itembtn) {
                switch (itembtn){
                    case 5:
                        clip.setText(url);
                        Toast.makeText(mContext, getString(R.string.Order_copy_link_success), Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        Intent intent = new Intent(mContext,WebActivity.class);
                        intent.putExtra("url",url);
                        intent.putExtra("img",img);
                        intent.putExtra("info",info);
                        startActivity(intent);
                        break;
                }
            }
        };
        OnekeyShare oks = setshareParam(info,img,url,phone,shareDialogOnClickListener);
        oks.setQzoneHidden(false);
        oks.setWechatMovmentHidden(false);
        // Marks this share as coming from an order, and the title asks the user to choose a share
        // type.
        oks.setShareOrder(true);
        oks.setTvShareTitle(getString(R.string.Order_choose_type));
        setShareFrameBtnVisibility(oks, false, false, false, false);
    }

    /**
     * 功能:设置分享内容参数
     *
     * @return 返回OnekeyShare
     */
    public OnekeyShare setshareParam(String info, String img, String url, String phone, MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener) {
        // Fills a new OnekeyShare with the order text, image and link and returns it without
        // showing it; the caller must still call show, here done through
        // setShareFrameBtnVisibility.
        OnekeyShare oks = new OnekeyShare();
        // 对分享弹出的Dialog的监听
        oks.setShareDialogOnClickListener(shareDialogOnClickListener);
        // The share view needs the fragment's context; calling this before onCreateView would pass
        // null.
        oks.setMyShopActvity(mContext);
        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
        // 标题
        oks.setTitle(info);
        // 标题链接
        oks.setTitleUrl(url);
        // 分享文本
        oks.setText(info + url);
        // 分享图片，为空或gif时使用默认图标
        if (img != null && !TextUtils.isEmpty(img) && !img.endsWith(".gif")) {
            oks.setImageUrl(img);
        } else {
            oks.setImageUrl("http://share.example/images/ic_launcher.png");
        }
        // 链接
        oks.setUrl(url);
        // The phone number is passed through to OnekeyShare along with the link and site.
        oks.setPhone(phone);
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(url);
        //分享描述
        oks.setComment(getString(R.string.MyShopActivity_share_des));
        oks.setSilent(false);
        // Per-platform content tweaks are delegated to ShareContentCustomizeDemo.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        return oks;
    }

    /**
     * 功能:设置ShareFrame上按钮的可见隐藏
     *
     * @param oks
     * @param isBtnCopyInfoHidden 共享到剪切板
     * @param isBtnPreHidden      预览
     * @param isBtnEditHidden     编辑
     * @param isBtnDelHidden      删除
     */
    public void setShareFrameBtnVisibility(OnekeyShare oks,
                                           boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
                                           boolean isBtnEditHidden, boolean isBtnDelHidden) {
        // The four flags are applied before show, because show builds the frame from them. Calling
        // this method opens the share sheet as a side effect.
        oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
        oks.setBtnPreHidden(isBtnPreHidden);
        oks.setBtnEditHidden(isBtnEditHidden);
        oks.setBtnDelHidden(isBtnDelHidden);
        // 显示分享版面
        oks.show(mContext);
    }

    /**
     * Opens the payment-type chooser for ORDER_INFO, which the row's pay button sets just before
     * calling this. Confirming with a chosen type requests pay info for the order number and
     * payment value; the reply comes back as code 208 or 209.
     */
    public void showPayDialog() {

        try {

            final PayTypeDialog mDialog = new PayTypeDialog(mContext);
            // Read once when the dialog opens, so a later change to ORDER_INFO does not change
            // which order this dialog pays for.
            final String Order_No = ORDER_INFO.getString("orderNo");
            mDialog.setPositiveBtnListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Payment 16 is the path served by sendPayReq. If that app is missing, the
                    // dialog closes here and no request is made.
                    if (mDialog.payment == 16) {
                        //如果没安装
                        if (!isWeixinInstall()) {
                            Toast.makeText(mContext, R.string.ConfirmOrderActivity_no_weixin, Toast.LENGTH_SHORT).show();
                            mDialog.cancel();
                            return;
                        }
                    }
                    // A payment of 0 starts nothing. The gainPayInfoTask check stops a second
                    // request while one is pending; stopAllTask clears it when the 208 or 209
                    // reply arrives.
                    if (mDialog.payment != 0 && gainPayInfoTask == null) {
                        if (mDialog.payment == 16) {
                            if (!isWeixinInstall()) {
                                Toast.makeText(mContext, R.string.ConfirmOrderActivity_no_weixin, Toast.LENGTH_SHORT).show();
                            } else {
                                ProgressDialogOperate.showProgressDialog(mContext, handler);
                                gainPayInfoTask = new GainPayInfoTask(mContext, handler);
                                String[] par = {Order_No, String.valueOf(mDialog.payment)};
                                gainPayInfoTask.execute(par);
                            }
                        } else {
                            ProgressDialogOperate.showProgressDialog(mContext, handler);
                            gainPayInfoTask = new GainPayInfoTask(mContext, handler);
                            String[] par = {Order_No, String.valueOf(mDialog.payment)};
                            gainPayInfoTask.execute(par);
                        }
                    }
                    // The chooser closes whether or not a request was started.
                    mDialog.cancel();
                }
            });
            mDialog.setNegativeBtnListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.cancel();
                }
            });
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs as soon as the chooser is shown, not when it is confirmed, so it only closes a
            // progress dialog already open at that moment.
            ProgressDialogOperate.dismissProgressDialog();
        }
    }

    private Boolean isWeixinInstall() {
        // Creates and registers the SDK handle on each check and reports whether the app is
        // installed on the device.
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "WECHAT_APP_ID");
        api.registerApp("WECHAT_APP_ID");
        return api.isWXAppInstalled();
    }

    /**
     * Starts payment from the "Data" of ORDER_PAY. The "payment" value picks the route: 14 uses
     * PayType.ALIPAY with pay_handler for the result, 97 uses PayType.UNIONPAY, 16 goes through
     * sendPayReq, and any other value or missing field shows the Pay_None toast.
     */
    private void runPay() {
        try {
            // payAmount is in hundredths, so 1999 becomes 19.99 in the PayOrder; the same division
            // is used in the result dialog.
            final JSONObject value = ORDER_PAY.getJSONObject("Data");
            //支付
            PayOrder orderInfo = new PayOrder(
                    value.getString("payOrdeNo"),//订单号
                    value.getString("payTitle"),//标题
                    value.getDouble("payAmount") / 100,//价格
                    value.getString("payReamrk"),//备注
                    "",
                    PayType.ALIPAY,//支付宝支付
                    value.getString("tn"),//银联流水号
                    value.getString("frontUrl"),//前台通知地址
                    value.getString("backUrl")//后台通知地址
            );

            int type = value.getInt("payment");
            if (type == 14) {
                // Only a weak reference to pay_handler is passed, so the pay call does not keep
                // this fragment alive; its result arrives as message 100.
                orderInfo.setPayType(PayType.ALIPAY);
                //支付宝支付
                ZTEPayFactory.getPay(PayType.ALIPAY).pay(getActivity(), new WeakReference<>(pay_handler), orderInfo, false);
            } else if (type == 97) {
                // Route 97 needs a non-empty "tn"; when it is empty the server's payReamrk text is
                // shown instead of paying.
                if (value.getString("tn") != null && value.getString("tn").length() > 0) {
                    orderInfo.setPayType(PayType.UNIONPAY);
                    String tn = value.getString("tn");
                    // Keeps what follows the first "tn=", e.g. "x&tn=12345" becomes "12345". No
                    // handler is passed here, so the result comes back through
                    // runUnionPayCallBack.
                    orderInfo.setTn(tn.substring(tn.indexOf("tn=") + 3));
                    //银联支付
                    ZTEPayFactory.getPay(PayType.UNIONPAY).pay(getActivity(), null, orderInfo, false);
                } else {
                    Toast.makeText(mContext, value.getString("payReamrk"), Toast.LENGTH_SHORT).show();
                }
            } else if (type == 16) {
                sendPayReq(value);
            }else {
                Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the app payment request from the "ExtendData" object inside the given pay data and
     * hands it to the SDK. The result is not returned here; checkNeedWeixnPayCallBack in onResume
     * picks it up from the stored "weixinErrCode".
     */
    private void sendPayReq(JSONObject json) {
        try {
            //微信付款
            JSONObject jsonParams = json.getJSONObject("ExtendData");
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID");
            api.registerApp("WECHAT_APP_ID");
            PayReq req = new PayReq();
            req.appId = jsonParams.getString("appid");
            req.partnerId = jsonParams.getString("partnerid");
            req.prepayId = jsonParams.getString("prepayid");
            req.nonceStr = jsonParams.getString("noncestr");
            req.timeStamp = jsonParams.getString("timestamp");
            req.packageValue = jsonParams.getString("package");
            req.sign = jsonParams.getString("sign");
            api.sendReq(req);
        } catch (JSONException e) {
            // A missing ExtendData field stops the request before it is sent, with only a stack
            // trace and no toast.
            e.printStackTrace();
        }
    }

    /**
     * Receives results from the PayType.ALIPAY route. Only message 100 is handled, and callback
     * errors are printed, not shown.
     */
    @SuppressLint("NewApi")
    Handler pay_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    //支付宝支付
                    case 100:
                        runAliPayCallBack(msg);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume because the external pay app returns the user to this screen and
        // leaves its result in shared preferences.
        checkNeedWeixnPayCallBack();
    }

    private void checkNeedWeixnPayCallBack() {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
        Log.i("weixin","weixinErrCode = " + helper.getIntegerValue("weixinErrCode"));
        // A stored value of 1 means nothing is pending. Any other value is posted once and then
        // reset to 1, so the next resume does not post it again.
        if (helper.getIntegerValue("weixinErrCode") != 1) {
            runWeixinPayCallBack(helper.getIntegerValue("weixinErrCode"));
            helper.putIntegerValue("weixinErrCode",1);
        }
    }

    //微信支付回调
    private void runWeixinPayCallBack(int errorCode) {
        // Maps the SDK error code to a message and status, posts the result to the server and
        // shows the outcome dialog. 0 gives status "1"; -1 and -2 give status "2" with their own
        // text; any other code gives status "2" with an empty message.
        try {
            Log.i("weixin","runWeixinPayCallBack weixinErrCode = " + errorCode);
            String msg = "";
            String status = "2";//1：支付成功，2：支付失败
            if (errorCode == 0) {
                msg = "支付成功";
                status = "1";
            } else if (errorCode == -1) {
                msg = "支付失败";
            } else if (errorCode == -2) {
                msg = "支付取消";
            }
            // Needs ORDER_PAY from the pay-info reply; if it is null the exception is caught, and
            // nothing is posted or shown.
            final JSONObject value = ORDER_PAY.getJSONObject("Data");
            payCallBackTask = new PayCallBackTask();
            // Nine fields in the order PayCallBackTask expects. This route has no trade number, so
            // that slot is empty, while the other callbacks pass "tn".
            String[] par = {
                    value.getString("payOrdeNo"),//String order_no, 订单号
                    "",//String trade_no, 为空
                    value.getString("payOrdeNo"),//String outtade_no, 商户订单号
                    status,//String trade_statu, 订单状态：1：支付成功，2：支付失败
                    value.getString("payAmount"),//String total_fee, 支付金额
                    value.getString("payment"),//String payment, 支付方式
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(),//String paydate,  交易时间
                    "",//String sump, 签名信息
                    msg//String Message, 消息
            };
            payCallBackTask.execute(par);
            // The outcome dialog opens right after the post starts and does not wait for the
            // server's answer.
            showPayDialog(status,msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //支付宝支付回调
    private void runAliPayCallBack(Message msg) {
        try {
            String status = "2";//1：支付成功，2：支付失败
            // arg2 of the pay message carries the result status; only 9000 counts as success, and
            // every other value is posted as status "2".
            if (msg.arg2 == 9000) {
                status = "1";
            }
            final JSONObject value = ORDER_PAY.getJSONObject("Data");
            payCallBackTask = new PayCallBackTask();
            String[] par = {
                    value.getString("payOrdeNo"),//String order_no, 订单号
                    value.getString("tn"),//String trade_no
                    value.getString("payOrdeNo"),//String outtade_no, 商户订单号
                    status,//String trade_statu, 订单状态：1：支付成功，2：支付失败
                    value.getString("payAmount"),//String total_fee, 支付金额
                    value.getString("payment"),//String payment, 支付方式
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(),//String paydate,  交易时间
                    "",//String sump, 签名信息
                    msg.obj.toString()//String Message, 消息
            };
            payCallBackTask.execute(par);
            showPayDialog(status,msg.obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //银联支付回调
    public void runUnionPayCallBack(String data) {
        // Maps the UNIONPAY result text, case-insensitive, to a message and status: "success"
        // gives "1"; null, "fail" and "cancel" give "2" with matching text; any other text gives
        // "2" with an empty message.
        try {
            String msg = "";
            String status = "2";//1：支付成功，2：支付失败
            if (data == null) {
                msg = mContext.getString(R.string.Pay_Fail);
            } else if (data.equalsIgnoreCase("success")) {
                msg = getString(R.string.Pay_Success);
                status="1";
            } else if (data.equalsIgnoreCase("fail")) {
                msg = getString(R.string.Pay_Fail);
            } else if (data.equalsIgnoreCase("cancel")) {
                msg = getString(R.string.Pay_Cancel);
            }
            // Same nine-field post as the other callbacks, with "tn" as the trade number.
            final JSONObject value = ORDER_PAY.getJSONObject("Data");
            payCallBackTask = new PayCallBackTask();
            String[] par = {
                    value.getString("payOrdeNo"),//String order_no, 订单号
                    value.getString("tn"),//String trade_no, 银联流水号
                    value.getString("payOrdeNo"),//String outtade_no, 商户订单号
                    status,//String trade_statu, 订单状态：1：支付成功，2：支付失败
                    value.getString("payAmount"),//String total_fee, 支付金额
                    value.getString("payment"),//String payment, 支付方式
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(),//String paydate,  交易时间
                    "",//String sump, 签名信息
                    msg//String Message, 消息
            };
            payCallBackTask.execute(par);
            showPayDialog(status,msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the payment outcome using the delivery details from ORDER_INFO and the amount and pay
     * number from ORDER_PAY, so both must be set. It throws if either is missing, which each
     * caller catches.
     */
    private void showPayDialog(String status,String info) throws Exception {
        final JSONObject value = ORDER_PAY.getJSONObject("Data");
        final String payId=value.getString("payOrdeNo");
        final PayDialog mDialog=new PayDialog(mContext);
        // Not cancelable, so the user must close it with a button.
        mDialog.setCancelable(false);
        mDialog.setTvNameContent(ORDER_INFO.getString("consignee"));
        mDialog.setTvTelContent(ORDER_INFO.getString("phoneNumber"));
        mDialog.setTvAddressContent(ORDER_INFO.getString("deliveryAddress"));
        // The amount uses the same divide-by-100 as runPay, e.g. 500 shows as the money unit
        // followed by 5.0.
        mDialog.setTvMoneyContent(mContext.getString(R.string.common_money_unit)+String.valueOf(value.getDouble("payAmount") / 100));
        mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));
        mDialog.setPositiveBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        // Success gets two buttons, the second opening OrderInfoActivity by pay number with
        // orderid 0 and order_type 2. Failure keeps one button and shows the callback's message on
        // the second line.
        if (status.equals("1")) {
            mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
            mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
            mDialog.setButtonNum(2);
            mDialog.setNegativeBtnListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, com.jalravex.hebeiyidong.activity.OrderInfoActivity.class);
                    intent.putExtra("orderid", 0);
                    intent.putExtra("order_type", 2);
                    intent.putExtra("orderNo", payId);
                    startActivity(intent);
                    mDialog.cancel();
                }
            });
        } else {
            mDialog.setImageBackground(R.drawable.pay_fail);
            mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Fail));
            mDialog.setSecondLineContent(info);
            mDialog.setButtonNum(1);
        }
        mDialog.show();
    }

    /**
     * Cancels each pending request with interruption and clears its field, so the null guards
     * elsewhere allow new requests; calling it again with nothing pending does nothing.
     */
    private void stopAllTask() {
        if (deleteOrderTask != null) {
            deleteOrderTask.cancel(true);
            deleteOrderTask = null;
        }
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if(orderListTask!=null){
            orderListTask.cancel(true);
            orderListTask=null;
        }
        if (gainPayInfoTask != null) {
            gainPayInfoTask.cancel(true);
            gainPayInfoTask = null;
        }
        if (payCallBackTask != null) {
            payCallBackTask.cancel(true);
            payCallBackTask = null;
        }
    }


    /**
     * Binds rows of the outer jsonArray to the item_order layout. Every row's clicks act through
     * the outer fragment's fields and methods.
     */
    public class MyListAdapter extends BaseAdapter {

        LayoutInflater layoutInflater;

        public MyListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the outer field on each call, so a replaced jsonArray is seen after
            // notifyDataSetChanged without rebuilding the adapter.
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null rather than throwing for a position outside the array.
            JSONObject jsonObject;
            try {
                jsonObject = jsonArray.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = null;
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {

            // Row position serves as the id, so ids shift when rows are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ItemView itemView;
            // Views and fonts are looked up only when a row is first inflated; recycled rows reuse
            // the holder stored in the tag.
            if (convertView == null) {
                itemView = new ItemView();
                convertView = layoutInflater.inflate(R.layout.item_order, null);

                itemView.iv_pruduct_image = (ImageView) convertView.findViewById(R.id.iv_pruduct_image);
                itemView.tv_consignee = (TextView) convertView.findViewById(R.id.tv_consignee);
                FontManager.setFont(itemView.tv_consignee, getActivity(), "fonts/zhunyuan.ttf");
                itemView.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
                FontManager.setFont(itemView.tv_order_time, getActivity(), "fonts/xiyuan.ttf");
                itemView.tv_phone_number = (TextView) convertView.findViewById(R.id.tv_phone_number);
                FontManager.setFont(itemView.tv_phone_number, getActivity(), "fonts/xiyuan.ttf");
                itemView.tv_delivery_address = (TextView) convertView.findViewById(R.id.tv_delivery_address);
                FontManager.setFont(itemView.tv_delivery_address, getActivity(), "fonts/xiyuan.ttf");
                itemView.btn_share = (Button) convertView.findViewById(R.id.btn_share);
                FontManager.setFont(itemView.btn_share, getActivity(), "fonts/zhunyuan.ttf");
                itemView.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);
                FontManager.setFont(itemView.btn_pay, getActivity(), "fonts/zhunyuan.ttf");
                itemView.btn_del = (Button) convertView.findViewById(R.id.btn_delete);
                FontManager.setFont(itemView.btn_del, getActivity(), "fonts/zhunyuan.ttf");
                itemView.ll_info = (LinearLayout) convertView.findViewById(R.id.ll_info);

                itemView.tv_add_time = (TextView) convertView.findViewById(R.id.tv_add_time);
                FontManager.setFont(itemView.tv_add_time, getActivity(), "fonts/xiyuan.ttf");
                itemView.ll_btn = (LinearLayout) convertView.findViewById(R.id.item_order_ll_btn);
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }

            // Listeners are rebound on every call because recycled views would otherwise keep the
            // previous row's data in their closures. A row with a missing field stops binding at
            // that point and keeps whatever the recycled view showed.
            try {
                final JSONObject json = jsonArray.getJSONObject(position);

                String strname = json.getString("consignee") + " ";
                final String order_No=json.getString("orderNo");
                final String date = json.getString("addtime");
                // consignee plus a space plus the add time; this combined text, not the bare name,
                // goes into the share message.
                final String strs = strname + date;
                final String consignee=strs;
                itemView.tv_consignee.setText(strname);
                itemView.tv_order_time.setText(date);
                final String phoneNumber = json.getString("phoneNumber");
                itemView.tv_phone_number.setText(phoneNumber);
                itemView.tv_delivery_address.setText(json.getString("deliveryAddress"));

                final int id=json.getInt("id");

                final String product = json.getString("product");
                final String productPrice = json.getString("productPrice");
                final String productQuantity = json.getString("quantity");
                final String productImage=json.getString("productImage");
                final String payurl=json.getString("payurl");
                WeiApplication.getInstance().showImagge(OrderFragment.this,
                        productImage,
                        itemView.iv_pruduct_image);
                // Only type 1 rows get share, pay and delete. For other types the button bar is
                // hidden and any old listeners are left on the hidden buttons.
                if (mOrderType == 1) {
                    itemView.ll_btn.setVisibility(View.VISIBLE);
                    itemView.btn_share.setOnClickListener(new OnClickListener() {  //分享
                        @Override
                        public void onClick(View v) {
                            shareOrder(getString(R.string.Order_honorific) + consignee + getString(R.string.Order_buy_info)
                                            + product
                                            + getString(R.string.Order_price) + productPrice
                                            + getString(R.string.Order_total_num) + productQuantity
                                            + getString(R.string.Order_click_pay), productImage,
                                    payurl, phoneNumber, id);
                        }
                    });
                    itemView.btn_pay.setOnClickListener(new OnClickListener() {  //支付
                        @Override
                        public void onClick(View v) {
                            // Sets the shared ORDER_INFO to this row before opening the chooser,
                            // so the pay flow and the result dialog use this order.
                            ORDER_INFO = json;
                            showPayDialog();
                        }
                    });
                    itemView.btn_del.setOnClickListener(new OnClickListener() {  //删除
                        @Override
                        public void onClick(View v) {
                            showDelDialog(id);
                        }
                    });
                } else {
                    itemView.ll_btn.setVisibility(View.GONE);
                }
                // Every row, of any type, opens OrderInfoActivity with its id, the list type and
                // the order number.
                itemView.ll_info.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, com.jalravex.hebeiyidong.activity.OrderInfoActivity.class);
                        intent.putExtra("orderid", id);
                        intent.putExtra("order_type", mOrderType);
                        intent.putExtra("orderNo",order_No);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Asks for confirmation and, on confirm, deletes the order by id. The reply comes to the
         * shared handler as code 44, which reloads page 1.
         */
        private void showDelDialog(final int id) {
            final CommonTipDialog mDialog = new CommonTipDialog(mContext);
            mDialog.setContainHeadVisi(View.GONE);
            mDialog.setOneContentViewVisi(View.VISIBLE);
            mDialog.setOneContentViewText(getString(R.string.Order_del_dialog_mes));
            mDialog.setNegativeBtnListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.setPositiveBtnListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        runDeleteOrderTask(id);
                    }
                }

                private void runDeleteOrderTask(int id) {
                    ProgressDialogOperate.showProgressDialog(mContext, handler);
                    waitProgress = true;
                    deleteOrderTask = new DeleteOrderTask(mContext, handler);
                    // The id is sent as its decimal string, e.g. 57 becomes "57".
                    String[] params = {
                            (id + "")
                    };
                    deleteOrderTask.execute(params);
                }
            });
            mDialog.show();
        }

        /**
         * Row view holder stored in each inflated view's tag, so getView avoids repeated
         * findViewById calls.
         */
        class ItemView {
            ImageView iv_pruduct_image;
            TextView tv_consignee;
            TextView tv_order_time;
            TextView tv_phone_number;
            TextView tv_delivery_address;
            Button btn_share;
            Button btn_pay;
            Button btn_del;
            LinearLayout ll_info;
            TextView tv_add_time;
            LinearLayout ll_btn;
        }
    }

}
