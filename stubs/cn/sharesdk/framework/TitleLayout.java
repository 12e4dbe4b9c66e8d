// Stand-in for ShareSDK's TitleLayout (cn.sharesdk.framework): not the real SDK. The title bar of
// an SDK page; the app only reaches its title text (demo/MyQZoneWebShareAdapter).
package cn.sharesdk.framework;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleLayout extends LinearLayout {
    private TextView tvTitle;

    public TitleLayout(Context context) {
        super(context);
        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(18);
        addView(tvTitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTvTitle() {
        return tvTitle;
    }
}
