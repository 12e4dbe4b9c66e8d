// Stand-in for ShareSDK's QZoneWebShareAdapter (cn.sharesdk.tencent.qzone): not the real SDK. The
// hook an app subclasses to restyle the QQ-zone web share page (demo/MyQZoneWebShareAdapter):
// onCreate() builds the page's title bar; the page's host activity is set by whoever shows it.
package cn.sharesdk.tencent.qzone;

import android.app.Activity;
import android.widget.LinearLayout;

import cn.sharesdk.framework.TitleLayout;

public abstract class QZoneWebShareAdapter {
    private Activity activity;
    private TitleLayout titleLayout;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    public void onCreate() {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        titleLayout = new TitleLayout(activity);
        page.addView(titleLayout);
        activity.setContentView(page);
    }
}
