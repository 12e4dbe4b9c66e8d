/*
 * Shows a category list in a focusable popup a quarter of the screen wide. Tapping a row posts
 * message 108 to the caller's Handler, with arg1 set to mType and obj set to the tapped Category.
 * The constructor must run createLayout, then initValue, then initView, because the adapter needs
 * the inflated list view and both text colors. The adapter reads the shared category list each
 * time a row is bound, and it draws the row whose name matches the preselected category in the
 * main color.
 */
package com.jalravex.hebeiyidong.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalravex.hebeiyidong.R;

import java.util.ArrayList;

public class GoodsTypeFilterDropMenu extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private Handler mhandler;
    private LinearLayout mlinearLayout;
    private int text_blue, text_gray;
    private ListView listview;
    /**
     * This is the preselected category. It stays null when none is passed, and then every row is
     * gray.
     */
    private Category last = null;
    /**
     * It never changes from 1 and is only forwarded as arg1 of each tap message.
     */
    private int mType = 1;
    private ArrayList<Category> category = null;

    public GoodsTypeFilterDropMenu(Context context, Handler handler,
                                   Category category1, ArrayList<Category> categories) {
        super(context);
        mContext = context;
        mhandler = handler;
        if (category1 != null) {
            last = category1;
        }
        // The list is kept by reference, so later changes by the caller show up at the next bind.
        // A null list makes getCount() throw.
        category = categories;
        createLayout(context);
        initValue();
        initView();
    }

    @Override
    public void onClick(View v) {

    }

    private void createLayout(Context context) {// load the menu layout
        mlinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.menu_goods_type, null);
        // setup menu properties(with width and height)
        setFocusable(true);
        setOutsideTouchable(true);// touch outside can dismiss window
        setContentView(mlinearLayout);
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The width is two eighths of the display width, for example 270 px on a 1080 px screen.
        setWidth(width * 2 / 8);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable is set here. PopupWindow needs one before touches outside the
        // window can dismiss it on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
    }

    private void initValue() {

        text_blue = mContext.getResources().getColor(
                R.color.default_color_main);
        text_gray = mContext.getResources().getColor(
                R.color.default_text_content);
    }

    private void initView() {

        listview = (ListView) mlinearLayout.findViewById(R.id.listview);

        listview.setAdapter(new MyListAdapter());

    }

    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return category.size();
        }

        @Override
        public Object getItem(int position) {
            return category.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TypeItemView view = null;

            // A new row inflates the layout, sets the font once and stores its holder as the tag.
            // A recycled row reuses that holder and skips the inflate and font work.
            if (convertView == null) {
                view = new TypeItemView();

                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_type_menu, null);

                view.tv_type = (TextView) convertView
                        .findViewById(R.id.tv_type);
                FontManager.setFont(view.tv_type, mContext, "fonts/xiyuan.ttf");

                convertView.setTag(view);
            } else {
                view = (TypeItemView) convertView.getTag();
            }
            try {
                Category category = GoodsTypeFilterDropMenu.this.category
                        .get(position);

                view.tv_type.setText(category.categoryName);
                // The listener is rebound on every bind, so a recycled row reports its current
                // position and not the one it was built for.
                view.tv_type.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.tv_type:
                                Message message = new Message();
                                message.what = 108;
                                message.arg1 = mType;
                                // The category is looked up again from the shared list at tap
                                // time, using the captured position.
                                message.obj = GoodsTypeFilterDropMenu.this.category.get(position);
                                mhandler.sendMessage(message);
                                break;

                            default:
                                break;
                        }

                    }
                });
                // The match is by name, so any Category with an equal name is highlighted. The
                // else branch resets recycled rows to gray.
                if (last != null
                        && last.categoryName.equals(category.categoryName)) {
                    view.tv_type.setTextColor(text_blue);
                } else {
                    view.tv_type.setTextColor(text_gray);
                }
            } catch (Exception e) {

            }

            return convertView;
        }


    }

    private class TypeItemView {
        TextView tv_type;
    }
}
