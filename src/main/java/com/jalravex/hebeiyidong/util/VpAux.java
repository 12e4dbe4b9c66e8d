/*
 * Releases image resources held by views. It detaches and clears a view's background and, for an
 * ImageView, its drawable, then requests garbage collection. The array and Activity overloads
 * apply the single-view version to each element, or to each View-typed field read from the
 * activity by reflection.
 */
package com.jalravex.hebeiyidong.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

/**
 * @memo 释放图片资源
 */
public class VpAux {
    public static void destroyView(View v) {
        if (v == null) {
            return;
        }
        Drawable d = v.getBackground();
        if (d != null) {
            // Clearing the callback first stops the drawable from keeping a reference back to the
            // view.
            d.setCallback(null);
            v.destroyDrawingCache();
            v.setBackgroundResource(0);

            // setBackground exists only from API 16 (JELLY_BEAN), so older versions use the
            // deprecated setter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackgroundDrawable(null);
            } else {
                v.setBackground(null);
            }

        }
        if (v instanceof ImageView) {
            Drawable dw = ((ImageView) v).getDrawable();
            if (dw != null) {
                dw.setCallback(null);
                ((ImageView) v).setImageResource(0);
                ((ImageView) v).setImageDrawable(null);
            }
        }
        System.gc();
    }

    public static void destroyView(View[] v) {
        if (v == null || v.length == 0) {
            return;
        }
        for (View temp : v) {
            destroyView(temp);
        }
        System.gc();
    }

    public static void destroyView(Activity activity) {
        // getDeclaredFields returns only fields declared in the activity's own class, not in its
        // superclasses; null fields fail the instanceof test and are skipped.
        Field[] fields = activity.getClass().getDeclaredFields();
        for (Field field : fields) {
            try {
                // Lets private fields be read; any reflection failure is printed and the loop goes
                // on to the next field.
                field.setAccessible(true);
                Object obj = field.get(activity);
                if (obj instanceof View) {
                    destroyView((View) obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.gc();
    }
}
