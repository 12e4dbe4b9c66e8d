/*
 * Robolectric tests of the product group screen and its editor, run as the store 1 shopkeeper.
 * openGroup builds group 1 as JSON holding products 1 and 4 and passes it as the group_info extra.
 * cells reads the grid through its adapter, naming each product cell and marking the trailing
 * empty cell "+". openEditor taps that empty cell and opens the editor for result. tick clicks a
 * product's check box by its row name. One test adds a product and then removes one, checking the
 * server's stored productIds each time; the other checks that a group cannot drop below two
 * products.
 */
package com.jalravex.hebeiyidong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Nothing in the app starts the group screen, so it is opened with the extra its code reads (group_info). */
@RunWith(RobolectricTestRunner.class)
public class GroupProductDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // the group screens act for the shopkeeper of store 1 (group 1: products 1 and 4)
        App.typeLogin(App.launch(), "13800000001", "123456");
        App.nextStarted();
    }

    static JSONObject product(String id, String name) throws Exception {
        // Each product carries only these fields: price 1.00, rebate 0.10, a product page URL on
        // the test server and an empty image path.
        return new JSONObject().put("id", id).put("productName", name).put("productPrice", "1.00").put("rebates", "0.10")
                .put("url", TestServer.server().base() + "page/product/" + id).put("productImage_300_300", "");
    }

    static GroupProductDetailActivity openGroup() throws Exception {
        JSONObject group = new JSONObject().put("id", 1).put("title", "手机与配件").put("description", "买手机送配件")
                .put("product", new JSONArray().put(product("1", "星河 X1 智能手机")).put(product("4", "声浪 蓝牙耳机 S2")));
        // The group travels as a JSON string in the extra the class comment names.
        return App.open(new Intent(App.context(), GroupProductDetailActivity.class).putExtra("group_info", group.toString()));
    }

    /** The grid's cells: product names, and "+" for the empty cell. */
    static List<String> cells(GroupProductDetailActivity detail) {
        GridView grid = detail.findViewById(R.id.pull_ref_group_product_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is made fresh from the adapter with no recycled view, so it reflects the
            // adapter's current data.
            View cell = grid.getAdapter().getView(i, null, grid);
            // The empty cell shows ll_goods_null; any other cell is read by its name text.
            names.add(cell.findViewById(R.id.ll_goods_null).getVisibility() == View.VISIBLE ? "+"
                    : ((TextView) cell.findViewById(R.id.tv_goods_name)).getText().toString());
        }
        return names;
    }

    static View cell(GroupProductDetailActivity detail, int i, int id) {
        GridView grid = detail.findViewById(R.id.pull_ref_group_product_list);
        // A click on the returned view runs whatever listener the adapter set on it, though the
        // view is not in the grid.
        return grid.getAdapter().getView(i, null, grid).findViewById(id);
    }

    static JSONArray storedIds() throws Exception {
        // Reads the first store's first group in the server state, which these tests treat as
        // group 1.
        return TestServer.server().state().getJSONArray("stores").getJSONObject(0).getJSONArray("groups").getJSONObject(0)
                .getJSONArray("productIds");
    }

    /** The editor opened from the empty cell, with its store goods listed. */
    static AddGroupProductActivity openEditor(GroupProductDetailActivity detail) throws Exception {
        // The empty cell is the last one, so its index is the cell count minus one.
        cell(detail, cells(detail).size() - 1, R.id.ll_goods_null).performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        // The editor must be started with modify_group set to true.
        assertTrue(started.intent.getBooleanExtra("modify_group", false));
        AddGroupProductActivity add = App.open(started.intent);
        // Waits for more than two rows before any row is looked up by name.
        TestServer.idleUntil("the store's goods", () -> list(add).getAdapter().getCount() > 2);
        return add;
    }

    static ListView list(AddGroupProductActivity add) {
        return ((PullToRefreshListView) add.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** Taps the check box of the editor's row showing that product. */
    static CheckBox tick(AddGroupProductActivity add, String name) {
        ListView lv = list(add);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // A null row, or one without the name view, is skipped rather than failing the cast.
            if (row != null && row.findViewById(R.id.tv_goods_name) != null
                    && ((TextView) row.findViewById(R.id.tv_goods_name)).getText().toString().equals(name)) {
                CheckBox cb = row.findViewById(R.id.cb_select);
                cb.performClick();
                return cb;
            }
        }
        // Failing here names the missing product instead of failing later with a null pointer.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void addToGroupThenRemoveFromIt() throws Exception {
        GroupProductDetailActivity detail = openGroup();
        assertEquals(Arrays.asList("星河 X1 智能手机", "声浪 蓝牙耳机 S2", "+"), cells(detail));

        AddGroupProductActivity add = openEditor(detail);
        assertEquals("手机与配件", ((TextView) add.findViewById(R.id.et_group_title)).getText().toString());
        assertTrue(tick(add, "声浪 充电宝").isChecked());
        add.findViewById(R.id.tv_right_title).performClick();
        TestServer.idleUntil("the saved group", add::isFinishing);
        // Product 6 is appended after 1 and 4, so the stored ids keep insertion order.
        assertEquals(Arrays.asList(1L, 4L, 6L), Arrays.asList(storedIds().getLong(0), storedIds().getLong(1), storedIds().getLong(2)));
        // Hands the editor's result intent to the detail screen as RESULT_OK, after which the grid
        // shows the added product before the "+" cell.
        shadowOf(detail).receiveResult(new Intent(detail, AddGroupProductActivity.class), Activity.RESULT_OK,
                shadowOf(add).getResultIntent());
        assertEquals(Arrays.asList("星河 X1 智能手机", "声浪 蓝牙耳机 S2", "声浪 充电宝", "+"), cells(detail));

        cell(detail, 0, R.id.img_delete).performClick();
        // The removal goes through the server; the grid drops from four cells to three when the
        // reply arrives.
        TestServer.idleUntil("the removal", () -> cells(detail).size() == 3);
        assertEquals(App.string(R.string.edit_group_success), App.toast());
        assertEquals(Arrays.asList("声浪 蓝牙耳机 S2", "声浪 充电宝", "+"), cells(detail));
        // Product 1 is gone, leaving 4 and 6 in their order.
        assertEquals("[4,6]", storedIds().toString());

        detail.onBackPressed();
        // Backing out after a change reports RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    /** A group keeps two products: the screen refuses to remove one of two, the editor to save fewer than two. */
    @Test
    public void groupKeepsTwoProducts() throws Exception {
        GroupProductDetailActivity detail = openGroup();
        // With only two products the removal is refused at once with a toast.
        cell(detail, 0, R.id.img_delete).performClick();
        assertEquals(App.string(R.string.delete_group_less), App.toast());

        AddGroupProductActivity add = openEditor(detail);
        // Product 1 is already in the group, so this tap deselects it and leaves one product
        // chosen, below the two the editor needs.
        tick(add, "星河 X1 智能手机");
        add.findViewById(R.id.tv_right_title).performClick();
        assertEquals(App.string(R.string.add_group_insufficient_num), App.toast());
        assertTrue(!add.isFinishing());
        // A condition that is already true just gives pending work a turn, so any request sent by
        // mistake would reach the server before the ids are read.
        TestServer.idleUntil("no request", () -> true);
        assertEquals("[1,4]", storedIds().toString());
    }
}
