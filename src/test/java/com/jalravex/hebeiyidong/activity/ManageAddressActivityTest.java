/*
 * Robolectric test of the address book reached from checkout. It confirms an order for product 8,
 * goes from the receiver row to address selection and on to management, adds a new default
 * address, edits the old one, deletes the new one, and finally chooses the edited address for the
 * order. Helpers such as checkout, opened, back, rowCount, rows and fillAddress come from the
 * static imports of Buy and ConfirmOrderActivityTest. After each step the server's address rows
 * for user 1 are checked as well as the screens.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.Buy.*;
import static com.jalravex.hebeiyidong.activity.ConfirmOrderActivityTest.*;
import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageAddressActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    private static String name(android.app.Activity a, int i) {
        // Reads the receiver name of the row at index i in the pull_address list.
        return CatalogueViews.text(row(a, R.id.pull_address, i), R.id.tv_name);
    }

    /**
     * From the order's receiver row, choose an address; manage the book there (add a new default,
     * edit, delete) and take the chosen one back into the order.
     */
    @Test
    public void manageTheBookAndChooseForTheOrder() throws Exception {
        // The cart item is written as JSON with unquoted keys: one unit of product 8 for user 1 in
        // store 1.
        ConfirmOrderActivity confirm = checkout("13800000001", "{id:1,userId:1,productId:8,skuId:0,num:1,storeId:1}");
        confirm.findViewById(R.id.ll_receiver_info).performClick();
        SelectAddressActivity select = opened(confirm, SelectAddressActivity.class);
        // The book starts with one address, so one row means the select screen has loaded.
        TestServer.idleUntil("the book", () -> rowCount(select, R.id.pull_address) == 1);
        select.findViewById(R.id.tv_right_title).performClick();
        ManageAddressActivity manage = opened(select, ManageAddressActivity.class);
        assertEquals("赵先生", name(manage, 0));

        manage.findViewById(R.id.tv_right_title).performClick();
        AddAddressActivity add = opened(manage, AddAddressActivity.class);
        ((CheckBox) add.findViewById(R.id.cb_default)).setChecked(true);
        fillAddress(add, "钱女士", "裕华路9号");
        back(add, manage);
        TestServer.idleUntil("the new address", () -> rowCount(manage, R.id.pull_address) == 2);
        // Making the new address the default clears the flag on the old one: row 0 holds 0 and the
        // new row 1 holds 1, read under the server's field name isdefult.
        JSONArray book = rows("addresses", 1);
        assertEquals(0, book.getJSONObject(0).getInt("isdefult"));
        assertEquals(1, book.getJSONObject(1).getInt("isdefult"));

        // Tapping a row's address area opens that address in the editor, prefilled.
        row(manage, R.id.pull_address, 0).findViewById(R.id.ll_address).performClick();
        AddAddressActivity edit = opened(manage, AddAddressActivity.class);
        assertEquals("中山东路100号", text(edit, R.id.et_address));
        type(edit.findViewById(R.id.et_name), "赵老板");
        edit.findViewById(R.id.tv_save).performClick();
        // The editor finishes once the save is done; only then does back return to the manage
        // screen.
        TestServer.idleUntil("the edit saved", edit::isFinishing);
        back(edit, manage);
        TestServer.idleUntil("the edit", () -> name(manage, 0).equals("赵老板"));
        assertEquals("赵老板", rows("addresses", 1).getJSONObject(0).getString("receiveUserName"));

        // Deletes the new default address in row 1.
        row(manage, R.id.pull_address, 1).findViewById(R.id.ll_choise_delete).performClick();
        toast(App.string(R.string.book_delete_seccuss));
        TestServer.idleUntil("the reload", () -> rowCount(manage, R.id.pull_address) == 1);
        // With the default deleted, the address that remains is stored as the default.
        assertEquals(1, rows("addresses", 1).getJSONObject(0).getInt("isdefult"));

        manage.findViewById(R.id.ll_back).performClick();
        // Returning from manage reloads the select list, which must then show the edited name.
        back(manage, select);
        TestServer.idleUntil("the reload", () -> name(select, 0).equals("赵老板"));
        row(select, R.id.pull_address, 0).findViewById(R.id.ll_address).performClick();
        back(select, confirm);
        // The chosen address goes back to the order, whose receiver line starts with its name.
        TestServer.idleUntil("the chosen address", () -> text(confirm, R.id.tv_receiver_info).startsWith("赵老板"));
    }
}
