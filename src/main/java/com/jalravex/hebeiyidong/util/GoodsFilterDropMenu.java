/*
 * Popup of sort options for a goods list. It is about a quarter of the screen wide and anchored by
 * the caller. Construction inflates the layout, highlights the option whose label equals curshow,
 * and shows an up or down arrow for the direction given by sequence. Each option click only posts
 * an empty message with a fixed code to the handler. The popup does not dismiss itself or change
 * its own highlight here, so the caller decides what happens next.
 */
package com.jalravex.hebeiyidong.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalravex.hebeiyidong.R;

public class GoodsFilterDropMenu extends PopupWindow implements View.OnClickListener{

	private Context mContext;
	private LinearLayout mlinearLayout;
	private TextView tv_myshop_def;
	private TextView tv_myshop_sales;
	private TextView tv_myshop_rebates;
	private TextView tv_myshop_addtime;
	private TextView tv_myshop_price;
	private TextView tv_myshop_type;
	private Handler mhandler;
	private String mcurshow;
	private int text_blue;
	private int text_gray;
	private int mSequence;
	private TextView mtv_myshop_all;

	public GoodsFilterDropMenu(Context context,Handler handler,String curshow,TextView tv_myshop_all,int sequence) {
		super(context);
		mContext=context;
		mcurshow=curshow;
		mhandler=handler;
		mSequence=sequence;
		mtv_myshop_all=tv_myshop_all;
		// The layout must be inflated before initView looks up its child views.
		createLayout(context);
		Log.i("lihe", "createLayout~~");
		initView();
		Log.i("lihe", "haozhene~~");
	}

	private void initView() {
		// The default option is the view with id tv_myshop_all, which onClick maps to message 88.
		tv_myshop_def = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_all);
		tv_myshop_sales = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_sales);
		tv_myshop_rebates = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_rebates);
		TextView tv_rebate_line = (TextView) mlinearLayout.findViewById(R.id.tv_rebate_line);
		// The rebate option and its divider line are hidden together when Contents.hideRebate is
		// set.
		if (Contents.hideRebate) {
			tv_myshop_rebates.setVisibility(View.GONE);
			tv_rebate_line.setVisibility(View.GONE);
		}else {
			tv_myshop_rebates.setVisibility(View.VISIBLE);
			tv_rebate_line.setVisibility(View.VISIBLE);
		}
		tv_myshop_addtime = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_addtime);
		tv_myshop_price = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_price);
		tv_myshop_type = (TextView) mlinearLayout.findViewById(R.id.tv_myshop_type);
		
		FontManager.setFont(tv_myshop_def, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_myshop_sales, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_myshop_rebates, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_myshop_addtime, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_myshop_price, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_myshop_type, mContext, "fonts/xiyuan.ttf");
		
		tv_myshop_def.setOnClickListener(this);
		tv_myshop_sales.setOnClickListener(this);
		tv_myshop_rebates.setOnClickListener(this);
		tv_myshop_price.setOnClickListener(this);
		tv_myshop_addtime.setOnClickListener(this);
		tv_myshop_type.setOnClickListener(this);
		
		text_blue = mContext.getResources().getColor(R.color.default_color_main);
		text_gray = mContext.getResources().getColor(R.color.default_text_content);
		
		// With a null curshow, every option keeps its layout color. Otherwise all are reset to
		// gray first, so exactly the matched one ends up blue. The match ignores case against the
		// localized option labels.
		if (mcurshow != null) {
			tv_myshop_def.setTextColor(text_gray);
			tv_myshop_sales.setTextColor(text_gray);
			tv_myshop_rebates.setTextColor(text_gray);
			tv_myshop_price.setTextColor(text_gray);
			tv_myshop_addtime.setTextColor(text_gray);
			tv_myshop_type.setTextColor(text_gray);
			if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_default))) {
				tv_myshop_def.setTextColor(text_blue);
			}else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_sales))) {
				tv_myshop_sales.setTextColor(text_blue);
				// Only sales, rebates, price and add time get a direction arrow; default and type
				// never do.
				setFilterTextViewState(R.id.tv_myshop_sales,mSequence);
			}else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_rebates))) {
				tv_myshop_rebates.setTextColor(text_blue);
				setFilterTextViewState(R.id.tv_myshop_rebates,mSequence);
			}else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_price))) {
				tv_myshop_price.setTextColor(text_blue);
				setFilterTextViewState(R.id.tv_myshop_price,mSequence);
			}else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_addtime))) {
				tv_myshop_addtime.setTextColor(text_blue);
				setFilterTextViewState(R.id.tv_myshop_addtime,mSequence);
			}else if (mcurshow.equalsIgnoreCase(mContext.getString(R.string.myshop_type))) {
				tv_myshop_type.setTextColor(text_blue);
			}
		}
		
	}

	private void createLayout(Context context) {
		mlinearLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.menu_goodctg_leftdropdownlist,null);
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(mlinearLayout);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Integer arithmetic gives a quarter of the display width. For example, 1080 px gives 270
		// px.
		setWidth(width*2/8);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside-touch dismissal relies on a background drawable being set on the popup.
		setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Message codes: 88 default, 89 sales, 90 rebates, 94 price, 93 add time, 111 type.
		case R.id.tv_myshop_all:
			mhandler.sendEmptyMessage(88);
			break;
		case R.id.tv_myshop_sales:
			mhandler.sendEmptyMessage(89);
			break;
		case R.id.tv_myshop_rebates:
			mhandler.sendEmptyMessage(90);
			break;
		case R.id.tv_myshop_price:
			mhandler.sendEmptyMessage(94);
			break;
		case R.id.tv_myshop_addtime:
			mhandler.sendEmptyMessage(93);
			break;
		case R.id.tv_myshop_type:
			mhandler.sendEmptyMessage(111);
			break;
		default:
			break;
		}
	}
	public void setFilterTextViewState(int id,int sequence) {
		Drawable img;
		// A sequence of 0 shows the down arrow; any other value shows the up arrow.
		if (sequence==0) {
			img = mContext.getResources().getDrawable(R.drawable.arrow_down);
		}else {
			img = mContext.getResources().getDrawable(R.drawable.arrow_up);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first or nothing would show.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		
	    switch (id) {
	    case R.id.tv_myshop_sales:
	    	// Each case clears the other three arrows, so at most one option carries an arrow. An
	    	// unknown id leaves all four unchanged.
	    	tv_myshop_sales.setCompoundDrawables(img, null, null, null);
	    	tv_myshop_rebates.setCompoundDrawables(null, null, null, null);
	    	tv_myshop_price.setCompoundDrawables(null, null, null, null);
	    	tv_myshop_addtime.setCompoundDrawables(null, null, null, null);
	    	break;
	    case R.id.tv_myshop_rebates:
	    	tv_myshop_sales.setCompoundDrawables(null, null, null, null);
	    	tv_myshop_rebates.setCompoundDrawables(img, null, null, null);
	    	tv_myshop_price.setCompoundDrawables(null, null, null, null);
	    	tv_myshop_addtime.setCompoundDrawables(null, null, null, null);
	    	break;
	    case R.id.tv_myshop_price:
	    	tv_myshop_sales.setCompoundDrawables(null, null, null, null);
	    	tv_myshop_rebates.setCompoundDrawables(null, null, null, null);
	    	tv_myshop_price.setCompoundDrawables(img, null, null, null);
	    	tv_myshop_addtime.setCompoundDrawables(null, null, null, null);
	    	break;
	    case R.id.tv_myshop_addtime:
	    	tv_myshop_sales.setCompoundDrawables(null, null, null, null);
	    	tv_myshop_rebates.setCompoundDrawables(null, null, null, null);
	    	tv_myshop_price.setCompoundDrawables(null, null, null, null);
	    	tv_myshop_addtime.setCompoundDrawables(img, null, null, null);
	    	break;
	    default:
	        break;
	    
	    }
	}
}
