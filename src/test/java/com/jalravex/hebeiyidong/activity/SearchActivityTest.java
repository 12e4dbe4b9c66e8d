/*
 * Tests the search screen reached from the main screen's top bar. On the home tab the bar opens a
 * search over the whole catalogue. There, an empty query only toasts, a query of two words finds
 * the names holding both, and matches spanning two server pages are all listed and clickable.
 * After switching to tab 1, the bar opens a search over the user's shop, where a query with no
 * match shows the none toast.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.CatalogueViews.names;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.row;
import static com.jalravex.hebeiyidong.activity.CatalogueViews.stored;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * Taps the top bar and checks tag_search_all in the started intent; the default !all makes a
     * missing extra fail for either value.
     */
    static SearchActivity openFrom(ActMain main, boolean all) throws Exception {
        main.findViewById(R.id.top_search_bar).performClick();
        Intent open = App.nextStarted();
        assertEquals(all, open.getBooleanExtra("tag_search_all", !all));
        return App.open(open);
    }

    /**
     * Types the words, presses the right-title button to search, then waits until the name column
     * holds exactly the expected count before returning it.
     */
    static List<String> search(SearchActivity search, String words, int expected) throws InterruptedException {
        ((EditText) search.findViewById(R.id.et_search_text)).setText(words);
        search.findViewById(R.id.tv_right_title).performClick();
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        TestServer.idleUntil("the results", () -> names(list, 0, R.id.tv_goods_name).size() == expected);
        return names(list, 0, R.id.tv_goods_name);
    }

    @Test
    public void searchFindsGoodsWhoseNamesHoldTheWords() throws Exception {
        // more goods than one page of the catalogue
        JSONArray products = TestServer.server().state().getJSONArray("products");
        // The 25 copies of stored product 9 get ids 100 to 124 and names holding 保护壳, so that
        // query needs more than one page.
        for (int i = 0; i < 25; i++)
            products.put(new JSONObject(stored("products", 9).toString()).put("id", 100 + i).put("name", "手机保护壳 " + i));
        ActMain main = App.loginAs("13800000001", "123456");
        SearchActivity all = openFrom(main, true);
        // Searching with an empty box must give the empty-query toast.
        all.findViewById(R.id.tv_right_title).performClick();
        assertEquals(App.string(R.string.layout_activitysearch_empty), App.toast());

        // The doubled space between the words still finds both phones.
        List<String> found = search(all, "星河  X1", 2);
        assertEquals(Arrays.asList("星河 X1 智能手机", "星河 X1 Pro"), found);
        // 26 matches are the 25 copies plus one good already stored whose name holds the word.
        assertEquals(26, search(all, "保护壳", 26).size()); // read from both pages
        ListView list = ((PullToRefreshListView) all.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Row 25 is the last match, the copy with id 124, which shows that second-page rows open
        // the detail too.
        row(list, 25).findViewById(R.id.ll_goods_main).performClick();
        assertEquals("124", App.nextStarted().getStringExtra("id"));

        // on my shop's tab the bar searches my shop's goods by the server's keyword
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // On tab 1 the started intent must carry tag_search_all as false.
        SearchActivity mine = openFrom(main, false);
        assertEquals(Arrays.asList("声浪 蓝牙耳机 S2", "声浪 充电宝"), search(mine, "声浪", 2));
        // Nothing in the shop matches, so the list stays empty and the none toast must appear.
        search(mine, "平板", 0);
        Buy.toast(App.string(R.string.layout_activitysearch_none));
    }
}
