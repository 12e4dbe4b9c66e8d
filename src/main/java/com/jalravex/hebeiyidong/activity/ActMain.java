/*
 * Hosts the main screen, which has a bottom tab bar, a shared title bar and a left slide-out menu
 * drawer. The set of tabs depends on an identity value read from preferences. onCreate starts
 * analytics, sharing and an update check, then builds the tabs, and then registers the drawer and
 * adds the menu fragment once. onTabChanged sets the title bar and the search scope that onClick
 * later passes to the search screen. The drawer is kept in a static field so that static methods
 * can open or close it.
 */
package com.jalravex.hebeiyidong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.nineoldandroids.view.ViewHelper;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.demo.Laiwang;
import com.jalravex.hebeiyidong.util.LoginLogoutAction;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.UpdateOperation;

public class ActMain extends FragmentActivity implements View.OnClickListener,
		TabHost.OnTabChangeListener, DrawerLayout.DrawerListener {

	/**
	 * This request code is checked in onActivityResult. A result code of 1 for it opens the login
	 * screen and finishes this activity.
	 */
	public static final int MODIFY_PHONE_REQUEST = 1;

	/**
	 * Static so that onDrawerLayout and onCloseDrawer can be called without an instance. It holds
	 * the drawer of the most recently created ActMain, and those methods throw
	 * NullPointerException if no ActMain has set it yet or that ActMain has been destroyed.
	 */
	private static DrawerLayout mDrawerLayout;

	private LinearLayout img_cart;
	private LinearLayout ll_menu;
	private RelativeLayout top_search_bar;
	private TextView tv_top_title;

	private FragmentTabHost mTabHost;
	// 底部栏对应的每个tab对应的Fragment
	private Class<?> mFragments1[] = { RecommendFragment.class,MyShopFragment.class, OperateFragment.class,MyInfoFragment.class };
	/**
	 * These are the tabs used for any identity other than 1. Index i across mFragments2,
	 * mDrawables2 and mTabTitles2 describes one tab, so the three arrays must keep the same length
	 * and order.
	 */
	private Class<?> mFragments2[] = { MyShopFragment.class, MySalesFragment.class,	MyInfoFragment.class };
	// 底部栏顶部的图片
	private int mDrawables1[] = { R.drawable.bottom_home_selector, R.drawable.bottom_shop_selector, R.drawable.bottom_profit_selector, R.drawable.bottom_my_selector};
	private int mDrawables2[] = { R.drawable.bottom_shop_selector, R.drawable.bottom_profit_selector, R.drawable.bottom_my_selector};
	/**
	 * Tab titles also serve as tab tags, and onTabChanged matches each tag against these strings
	 * to choose the title bar layout. A renamed or added title therefore also needs a matching
	 * branch there.
	 */
	private int mTabTitles1[] = { R.string.view_bottom_recommend, R.string.view_bottom_enter_store, R.string.view_bottom_my_sales2, R.string.view_bottom_myinfo };
	private int mTabTitles2[] = { R.string.view_bottom_enter_store, R.string.view_bottom_my_sales, R.string.view_bottom_myinfo };

	private TextView tv_search_text = null;

	/**
	 * This is true only while the recommend tab is shown. onClick passes it to SearchActivity as
	 * tag_search_all.
	 */
	boolean isSearchAll=false;

	/**
	 * An identity of 1 selects the four-tab set, and any other value selects the three-tab set.
	 */
	private int mEntityId;

	private SharedPreferencesHelper mHelper;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);

		// initApplication calls initTitleBar first, so the title bar fields are set before
		// onTabChanged uses them below.
		initApplication();

		mHelper = SharedPreferencesHelper.getInstance(this);
		mEntityId = mHelper.getIntegerValue("IdentityId");
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab call. Tab contents are placed in
		// android.R.id.tabcontent.
		mTabHost.setup(this, getSupportFragmentManager(),android.R.id.tabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		mTabHost.setOnTabChangedListener(this);

		// With mEntityId 1, the loop adds four tabs, starting with recommend. With any other
		// value, it adds three tabs, starting with the shop tab.
		if (1 == mEntityId) {
			int count = mFragments1.length;
			for (int i = 0; i < count; i++) {
				TabHost.TabSpec specs = mTabHost.newTabSpec(getString(mTabTitles1[i]));
				specs.setIndicator(getBottomView(mTabTitles1[i], mDrawables1[i]));
				mTabHost.addTab(specs, mFragments1[i], null);
			}
		} else {
			int count = mFragments2.length;
			for (int i = 0; i < count; i++) {
				TabHost.TabSpec specs = mTabHost.newTabSpec(getString(mTabTitles2[i]));
				specs.setIndicator(getBottomView(mTabTitles2[i], mDrawables2[i]));
				mTabHost.addTab(specs, mFragments2[i], null);
			}
		}
		// The current tab's title bar and search mode, in case adding the tabs did not report it.
		onTabChanged(mTabHost.getCurrentTabTag());

		// This must be set before onBackPressed, onDrawerLayout or onCloseDrawer runs, because all
		// three read it directly.
		mDrawerLayout =(DrawerLayout)findViewById(R.id.reside_layout);
		mDrawerLayout.setDrawerListener(this);

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.menu_container);
		// After the activity is recreated, findFragmentById returns the restored menu fragment, so
		// this check keeps a second copy from being added.
		if (fragment == null) {
			fragment = new MenuLeftFragment();
			fm.beginTransaction().add(R.id.menu_container, fragment)
					.commitAllowingStateLoss();
		}

	}

	private void initApplication() {
		initTitleBar();
		/**
		 *  百度统计的appKey，用于区分不同的应用
		 */
		StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
		StatService.setSessionTimeOut(30);
		StatService.setDebugOn(true);
		ShareSDK.initSDK(this);
		ShareSDK.registerPlatform(Laiwang.class);
		//检查升级
		UpdateOperation updateOperation = new UpdateOperation(this);
		// This is called on every onCreate, including when the activity is recreated.
		updateOperation.checkUpdateOnceADay();
	}

	private void initTitleBar() {
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		img_cart = (LinearLayout) findViewById(R.id.img_cart);
		top_search_bar = (RelativeLayout) findViewById(R.id.top_search_bar);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);

		ll_menu.setVisibility(View.VISIBLE);
		img_cart.setVisibility(View.VISIBLE);
		img_cart.setOnClickListener(this);
		
		top_search_bar.setVisibility(View.VISIBLE);
		tv_search_text = (TextView) findViewById(R.id.tv_search_text);
		tv_search_text.setVisibility(View.VISIBLE);

		ll_menu.setOnClickListener(this);
		top_search_bar.setOnClickListener(this);
	}

	/**
	 * title and resId are resource ids, for the label string and the icon drawable.
	 */
	private View getBottomView(int title, int resId) {
		View view = View.inflate(this, R.layout.layout_table_item, null);
		ImageView tabIcon =(ImageView) view.findViewById(R.id.table_icon);
		TextView tabTxt = (TextView) view.findViewById(R.id.table_txt);

		tabIcon.setImageResource(resId);
		tabTxt.setText(getResources().getString(title));
		tabTxt.setVisibility(View.VISIBLE);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.ll_menu:{
				onDrawerLayout();
				break;
			}
			case R.id.top_search_bar:{
				Intent intent = new Intent(this,SearchActivity.class);
				// The extra is true only when the search bar is tapped from the recommend tab, as
				// set in onTabChanged.
				if(isSearchAll) {
					intent.putExtra("tag_search_all", true);
				} else {
					intent.putExtra("tag_search_all", false);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			}	
			case R.id.img_cart:{
				Intent intentCart=new Intent(this,ShoppingCart.class);
				startActivity(intentCart);
				break;
			}
            default:break;
        }
	}

	@Override
	public void onTabChanged(String tabId) {
		
		if (tabId.equalsIgnoreCase(getString(R.string.view_bottom_recommend))) {// 推荐
			isSearchAll=true;
			
			ll_menu.setVisibility(View.VISIBLE);
			img_cart.setVisibility(View.VISIBLE);
			top_search_bar.setVisibility(View.VISIBLE);
			tv_top_title.setVisibility(View.GONE);
			tv_search_text.setText(getString(R.string.layout_activitysearch_key));
			
		} else if (tabId.equalsIgnoreCase(getString( R.string.view_bottom_enter_store))) {// 入驻
			
			isSearchAll=false;
			
			ll_menu.setVisibility(View.VISIBLE);
			img_cart.setVisibility(View.VISIBLE);
			top_search_bar.setVisibility(View.VISIBLE);
			tv_top_title.setVisibility(View.GONE);
			tv_search_text.setText(getString(R.string.layout_activitysearch_myshop));
			
		} else if (tabId.equalsIgnoreCase(getString(R.string.view_bottom_my_sales))||
				tabId.equalsIgnoreCase(getString(R.string.view_bottom_my_sales2))) {// 我的销售
			
			isSearchAll=false;
			
			ll_menu.setVisibility(View.VISIBLE);
			
			img_cart.setVisibility(View.GONE);
			top_search_bar.setVisibility(View.GONE);
			tv_top_title.setVisibility(View.VISIBLE);
			// The title is read from the array of the active tab set. The sales tab is index 2 in
			// the four-tab set and index 1 in the three-tab set.
			if (1 == mEntityId) {
				tv_top_title.setText(getString(mTabTitles1[2]));// 我的销售
			} else {
				tv_top_title.setText(getString(mTabTitles2[1]));// 我的销售
			}
		} else if (tabId.equalsIgnoreCase(getString(R.string.view_bottom_myinfo))) {// 我的信息
			
			isSearchAll=false;
			
			ll_menu.setVisibility(View.VISIBLE);
			img_cart.setVisibility(View.GONE);
			top_search_bar.setVisibility(View.GONE);
			tv_top_title.setVisibility(View.VISIBLE);
			
			tv_top_title.setText(getString(R.string.view_bottom_myinfo));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// The static drawer is cleared only when it still belongs to this activity, so destroying
		// an older ActMain does not drop a newer one's drawer.
		if (mDrawerLayout == findViewById(R.id.reside_layout)) {
			mDrawerLayout = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu drawer. The exit dialog is shown only when the drawer is
		// already closed.
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawers();
		}else
		{
			LoginLogoutAction.showExitDialog(this);
		}
	}

	/**
	 * Toggles the left drawer; ll_menu clicks call it. Because it is static, it acts on the drawer
	 * of the most recently created ActMain.
	 */
	public static void onDrawerLayout(){
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawers();
		} else {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}
	
	/**
	 * Closes the left drawer if it is open and does nothing otherwise.
	 */
	public static void onCloseDrawer() {
		if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawers();
		}
	}

	@Override
	public void onDrawerOpened(View drawerView) {
	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// 获得两个窗口
		final View mContent = mDrawerLayout.getChildAt(0);
		final View mMenu = drawerView;
		// slideOffset runs from 0 when closed to 1 when open, so scale runs from 1 to 0. At offset
		// 0.5 the content scales to 0.9, the menu scales to 0.85 with alpha 0.8, and the content
		// shifts right by half the menu's width.
		float scale = 1 - slideOffset;
		float rightScale = 0.8f + scale * 0.2f;

		// Only a drawer view whose tag is the string LEFT is animated.
		if (drawerView.getTag().equals("LEFT")) {
			float leftScale = 1 - 0.3f * scale;

			ViewHelper.setScaleX(mMenu, leftScale);
			ViewHelper.setScaleY(mMenu, leftScale);
			ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
			ViewHelper.setTranslationX(mContent, mMenu.getMeasuredWidth()* (1 - scale));
			// The pivot sits at the content's left edge and vertical center, so the content
			// shrinks toward its left side while it slides right.
			ViewHelper.setPivotX(mContent, 0);
			ViewHelper.setPivotY(mContent,mContent.getMeasuredHeight() / 2);
			mContent.invalidate();
			ViewHelper.setScaleX(mContent, rightScale);
			ViewHelper.setScaleY(mContent, rightScale);

		} 
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("", "onActivityResult requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case MODIFY_PHONE_REQUEST:{
				// On result code 1, this opens the login screen and finishes this activity, so
				// pressing back does not return here.
				if(resultCode==1) {
					Intent i1 = new Intent(this, LoginActivity.class);
					startActivity(i1);
					finish();
				}
				break;
			}
		default:
			break;
		}
	}
}
