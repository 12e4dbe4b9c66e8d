/*
 * Shows the QZone web share screen as an untitled dialog, then replaces the title bar text with a
 * string from the app's resources.
 */
package com.jalravex.hebeiyidong.demo;

import android.view.Window;

import cn.sharesdk.tencent.qzone.QZoneWebShareAdapter;

import com.jalravex.hebeiyidong.R;

public class MyQZoneWebShareAdapter extends QZoneWebShareAdapter {
    @Override
    public void onCreate() {
    	// The theme and window feature are set before super.onCreate, because a window feature
    	// must be requested before content is added.
    	getActivity().setTheme(android.R.style.Theme_Dialog);
        getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate();
        getTitleLayout().getTvTitle().setText(R.string.qzone_customer_share_style);
    }
}
