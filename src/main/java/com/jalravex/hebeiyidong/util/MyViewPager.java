/*
 * ViewPager subclass that adds no behavior and is used by name in layouts.
 */
package com.jalravex.hebeiyidong.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 布局中使用的 ViewPager（广告栏、商品相册）
 */
public class MyViewPager extends ViewPager {

    /**
     * The (Context, AttributeSet) constructor is the one layout inflation calls; no other
     * constructor exists.
     */
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
