/*
 * Robolectric test that logs in as the shopkeeper, switches to tab 3 through SalesFigures.tab and
 * opens the customer list, then checks each row against store 1's orders on the test server. The
 * expected rows are rebuilt from the server data: orders are sorted latest first and counted per
 * buyer phone, with each buyer's consignee name taken from their latest order. The test then
 * points the base URL at port 1 on localhost and reopens the screen to check the list's error
 * toast.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.SalesFigures.row;
import static com.jalravex.hebeiyidong.activity.SalesFigures.rows;
import static com.jalravex.hebeiyidong.activity.SalesFigures.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;
import com.jalravex.hebeiyidong.util.Contents;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerActivityTest {

    @Before
    public void setUp() throws Exception {
        // Started before each test so the login and list requests have a server to reach.
        TestServer.start();
    }

    /** The buyers of the store's orders, latest first, with their order counts; the list's error string when the server is away. */
    @Test
    public void shopkeeperSeesTheStoresBuyers() throws Exception {
        ActMain main = App.loginAs("13800000001", "123456");
        SalesFigures.tab(main, 3);
        main.findViewById(R.id.ll_client_manage).performClick();
        Intent open = App.nextStarted();
        Activity customers = App.open(open);
        ListView list = customers.findViewById(R.id.lv_customer);
        // The list fills after the server replies, so the test waits for at least one row before
        // it compares counts.
        TestServer.idleUntil("the customers", () -> list.getAdapter().getCount() > 0);

        List<JSONObject> orders = rows("orders", o -> o.optLong("storeId") == 1);
        // A descending compare of the time strings puts the latest order first, so putIfAbsent
        // below keeps the consignee of each buyer's latest order.
        orders.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
        Map<String, int[]> counts = new LinkedHashMap<String, int[]>();
        Map<String, String> names = new LinkedHashMap<String, String>();
        for (JSONObject o : orders) {
            // A one-element int array serves as a mutable counter: three orders from one phone
            // leave {3}. LinkedHashMap keeps phones in first-seen order, which is
            // latest-order-first, matching the list.
            counts.computeIfAbsent(o.getString("phoneNumber"), k -> new int[1])[0]++;
            names.putIfAbsent(o.getString("phoneNumber"), o.getString("consignee"));
        }
        assertEquals(counts.size(), list.getAdapter().getCount());
        int i = 0;
        for (String phone : counts.keySet()) {
            assertEquals(phone, text(row(list, i), R.id.tv_phone));
            assertEquals(names.get(phone), text(row(list, i), R.id.tv_name));
            // The count cell is the resource label with the number appended directly, so a buyer
            // with 3 orders shows the label followed by 3. i advances only here, after the row's
            // three checks.
            assertEquals(App.string(R.string.layout_item_customer_info_number) + counts.get(phone)[0], text(row(list, i++), R.id.tv_order_count));
        }

        // With the base URL on port 1 of localhost the reload fails, and the list's error string
        // must appear as a toast.
        Contents.URL_HTTP = "http://127.0.0.1:1/";
        App.open(open);
        Buy.toast(App.string(R.string.layout_activitycustomer_list));
    }
}
