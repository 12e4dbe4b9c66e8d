/*
 * Applies a font from assets to text views, caching each Typeface by asset path. changeFonts walks
 * a view tree depth first and passes each leaf to setFont, which loads the typeface through the
 * cache on first use.
 */
package com.jalravex.hebeiyidong.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 自定义字体：assets 下的字体文件只加载一次
 */
public class FontManager {
    /**
     * Static cache that lives for the whole process, so each asset path is loaded at most once.
     */
    private static HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    private static Typeface getTypeface(Context context, String path) {
        Typeface typeface = typefaces.get(path);
        if (typeface == null) {
            // createFromAsset throws if the asset path does not exist, and nothing is cached in
            // that case.
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            typefaces.put(path, typeface);
        }
        return typeface;
    }

    public static void setFont(View view, Context context, String path) {
        // Views that are not TextView subclasses are skipped; Button and EditText extend TextView,
        // so they are included.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(getTypeface(context, path));
        }
    }

    /** 给整个界面的文字换字体 */
    public static void changeFonts(ViewGroup root, Activity act, String path) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // Recurses into nested groups, so only leaf views reach setFont.
            if (v instanceof ViewGroup) {
                changeFonts((ViewGroup) v, act, path);
            } else {
                setFont(v, act, path);
            }
        }
    }
}
