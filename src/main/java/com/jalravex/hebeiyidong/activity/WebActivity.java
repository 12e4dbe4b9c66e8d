/*
 * Shows a web page in a WebView and can share it through an OnekeyShare panel. onCreate looks up
 * the title bar views first, then reads the intent extras, which need those views to set the
 * preview title and share button visibility, and then loads the page. Sharing builds one of two
 * payloads: a product payload from jsongoods and store data, or a link payload titled from info,
 * the page title or the app name. Back walks the WebView history before leaving.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.demo.ShareContentCustomizeDemo;
import com.jalravex.hebeiyidong.onekeyshare.MySharePlatformView;
import com.jalravex.hebeiyidong.onekeyshare.OnekeyShare;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.VpAux;

import org.json.JSONObject;

/**
 * 网页浏览（公告、活动、商品预览、协议、订单支付链接、推送）
 * extras: url, preview, preview_url, share_url, img, info, sharenews, sharesales, sharegood,
 * storeinfo, jsongoods, showShareCredit, id, load_info
 */
public class WebActivity extends FragmentActivity implements View.OnClickListener {
	private Context mContext = null;
	private WebView webview = null;
	private TextView tv_top_title = null;
	private LinearLayout ll_right_title = null;
	private TextView tv_right_title = null;

	private String url = null;
	private String shareUrl = null;
	private String img = null;
	private String info = null;
	/**
	 * When true the title stays the preview label instead of following page titles.
	 */
	private boolean preview = false;
	private boolean sharenews = false;
	private boolean sharesales = false;
	private boolean sharegood = false;
	/**
	 * Defaults to true when the extra is absent, and is passed to the panel only for product
	 * shares.
	 */
	private boolean showShareCredit = true;
	private String storeinfo = null;
	private String jsongoods = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		mContext = this;
		initTitleBar();
		// initValue must follow initTitleBar because it writes to tv_top_title and ll_right_title.
		initValue();
		initView();
	}

	private void initTitleBar() {
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		FontManager.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		ll_right_title = (LinearLayout) findViewById(R.id.ll_right_title);
		tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		tv_right_title.setText(R.string.common_share);
		tv_right_title.setOnClickListener(this);
	}

	private void initValue() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		preview = intent.getBooleanExtra("preview", false);
		// 活动列表（漫游）只传预览地址
		if (TextUtils.isEmpty(url)) {
			url = intent.getStringExtra("preview_url");
		}
		shareUrl = intent.getStringExtra("share_url");
		// With no share_url the shared link is the loaded page address, which may itself come from
		// preview_url.
		if (TextUtils.isEmpty(shareUrl)) {
			shareUrl = url;
		}
		img = intent.getStringExtra("img");
		info = intent.getStringExtra("info");
		sharenews = intent.getBooleanExtra("sharenews", false);
		sharesales = intent.getBooleanExtra("sharesales", false);
		sharegood = intent.getBooleanExtra("sharegood", false);
		storeinfo = intent.getStringExtra("storeinfo");
		jsongoods = intent.getStringExtra("jsongoods");
		showShareCredit = intent.getBooleanExtra("showShareCredit", true);

		if (preview) {
			tv_top_title.setText(R.string.Item_popup_list_preview);
		}
		// 公告、活动、商品可以分享；推送进入时为false
		if (sharenews || sharesales || sharegood) {
			ll_right_title.setVisibility(View.VISIBLE);
		} else {
			ll_right_title.setVisibility(View.GONE);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String u) {
				// Loading every link in the same view and returning true keeps navigation inside
				// this activity.
				view.loadUrl(u);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (!preview && title != null) {
					tv_top_title.setText(title);
				}
			}
		});
		// With neither url nor preview_url the view stays blank.
		if (!TextUtils.isEmpty(url)) {
			webview.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_right_title:
			onShare();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is one; only at the first page does it close
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview != null && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 分享当前页面：商品（sharegood）带商品、店铺信息，其余为公告/活动链接
	 */
	private void onShare() {
		try {
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
				@Override
				public void onClick(int itembtn) {
					// Button 5 is copy link; here it copies shareUrl, and other numbers need no
					// extra handling in this activity.
					switch (itembtn) {
					case 5:
						ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(shareUrl);
						Toast.makeText(mContext, getString(R.string.Web_copy_link_success), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			};
			OnekeyShare oks;
			if (sharegood) {
				// If jsongoods or storeinfo can't be parsed, the constructor throws and the catch
				// at the end skips the panel.
				JSONObject goods = new JSONObject(jsongoods);
				String storeId = null;
				// The store id comes from storeinfo's id when given, else from the storeid
				// preference.
				if (!TextUtils.isEmpty(storeinfo)) {
					storeId = new JSONObject(storeinfo).optString("id");
				} else {
					storeId = SharedPreferencesHelper.getInstance(mContext).getStringValue("storeid");
				}
				// A product named Tea priced 12 gives Tea, the price label and 12, and the share
				// text appends a space and shareUrl.
				String title = goods.optString("productName") + " "
						+ getString(R.string.MyShopActivity_price) + goods.optString("productPrice");
				oks = setshareParam(title, title + " " + shareUrl, goods.optString("productImage"),
						shareDialogOnClickListener, String.valueOf(storeId), goods.optString("id"),
						goods.optString("rebates"));
				oks.setShareType("product");
				oks.setShowShareCredit(showShareCredit);
			} else {
				// The title falls back from info to the loaded page title to the app name, taking
				// the first non-empty one.
				String title = info;
				if (TextUtils.isEmpty(title)) {
					title = webview.getTitle();
				}
				if (TextUtils.isEmpty(title)) {
					title = getString(R.string.app_name);
				}
				String storeId = SharedPreferencesHelper.getInstance(mContext).getStringValue("storeid");
				oks = setshareParam(title, title + " " + shareUrl, img, shareDialogOnClickListener,
						String.valueOf(storeId), null, null);
			}
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			// Of the function buttons only copy link stays visible; preview, edit and delete are
			// hidden.
			oks.setBtnCopyInfoHidden(false);
			oks.setBtnPreHidden(true);
			oks.setBtnEditHidden(true);
			oks.setBtnDelHidden(true);
			oks.show(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private OnekeyShare setshareParam(String title, String text, String image,
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, String sid,
			String pid, String rebates) {
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(mContext);
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		oks.setTitle(title);
		oks.setTitleUrl(shareUrl);
		oks.setText(text);
		// The flag is true only for product shares, since only that path passes a product id.
		oks.setFlag(pid != null);
		// 图片为空或gif时使用默认图标
		if (image == null || TextUtils.isEmpty(image) || image.endsWith(".gif")) {
			oks.setImageUrl(Contents.url_update + "images/ic_launcher.png");
		} else {
			oks.setImageUrl(image);
		}
		oks.setUrl(shareUrl);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		oks.setComment(getString(R.string.MyShopActivity_share_des));
		oks.setProductId(pid);
		oks.setStoreId(sid);
		oks.setSilent(false);
		// The caller is set only for a non-empty product id, so link shares leave it unset.
		if (!(pid == null || pid.equals(""))) {
			oks.setCaller("shareAppGoods");
		}
		oks.setRebate(rebates);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		return oks;
	}

	@Override
	protected void onDestroy() {
		if (webview != null) {
			webview.stopLoading();
			webview.destroy();
		}
		VpAux.destroyView(this);
		super.onDestroy();
	}
}
