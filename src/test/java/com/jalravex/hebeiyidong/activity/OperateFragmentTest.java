/*
 * Robolectric tests of the shopkeeper's operating tab and of SaleDetailActivity. They check the
 * month target rate, the seven-day chart of paid orders, and the daily amounts list against sums
 * over store 1's orders on the test server. They also check that amounts and counts are rounded
 * differently and that a reply arriving after leaving reaches no screen. `detail()` opens
 * SaleDetailActivity and advances the clock past its delayed fill. MySalesFragmentTest uses it
 * too.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.SalesFigures.dayStart;
import static com.jalravex.hebeiyidong.activity.SalesFigures.money;
import static com.jalravex.hebeiyidong.activity.SalesFigures.monthStart;
import static com.jalravex.hebeiyidong.activity.SalesFigures.paid;
import static com.jalravex.hebeiyidong.activity.SalesFigures.row;
import static com.jalravex.hebeiyidong.activity.SalesFigures.rows;
import static com.jalravex.hebeiyidong.activity.SalesFigures.sum;
import static com.jalravex.hebeiyidong.activity.SalesFigures.text;
import static com.jalravex.hebeiyidong.activity.SalesFigures.time;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.db.chart.view.StackBarChartView;
import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperateFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** SaleDetailActivity as a card opens it; its list is filled 199 ms after it starts. */
    static SaleDetailActivity detail(Intent intent) throws Exception {
        SaleDetailActivity detail = App.open(intent);
        // Advancing the main looper by 200 ms moves it just past the 199 ms delay, so the list is
        // filled before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return detail;
    }

    @Test
    public void shopkeeperSeesTargetChartsAndDailyAmounts() throws Exception {
        ActMain main = App.loginAs("13800000001", "123456");
        SalesFigures.tab(main, 2);
        // The card's click listener is set only once the charts have loaded, so its presence marks
        // the reply.
        TestServer.idleUntil("the charts", () -> main.findViewById(R.id.card2).hasOnClickListeners());
        // Store 1's month sales as a percentage of user 1's monthTarget, to one decimal: 1500
        // against a target of 10000 gives "15.0%".
        double month = sum(o -> o.optLong("storeId") == 1, monthStart(), Long.MAX_VALUE, false);
        assertEquals(String.format(Locale.ROOT, "%.1f%%", month * 100 / SalesFigures.user(1).getDouble("monthTarget")),
                text(main, R.id.tv_sales_target));
        StackBarChartView orders = main.findViewById(R.id.chart1);
        for (int i = 0; i < 7; i++) {
            // Bar i covers dayStart(6 − i) up to dayStart(5 − i), so bar 0 is six days back and
            // bar 6 is today. Only store 1's paid orders inside that half-open range are counted.
            long from = dayStart(6 - i), to = dayStart(5 - i);
            int n = 0;
            for (JSONObject o : rows("orders", o -> o.optLong("storeId") == 1 && paid(o)))
                if (time(o) >= from && time(o) < to)
                    n++;
            assertEquals(n, orders.getData().get(0).getValue(i), 0);
        }

        main.findViewById(R.id.card2).performClick();
        SaleDetailActivity detail = detail(App.nextStarted());
        ListView list = detail.findViewById(R.id.listview);
        // The seven rows run from the oldest day to today, each date shown with a leading space.
        assertEquals(7, list.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            assertEquals(" " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(dayStart(6 - i))), text(row(list, i), R.id.tv_time));
            assertEquals(money(sum(o -> o.optLong("storeId") == 1, dayStart(6 - i), dayStart(5 - i), false)),
                    text(row(list, i), R.id.tv_sales));
        }
    }

    /** Amounts (type 101) are rounded half up to cents, other figures (type 100) to whole numbers; days without data show 0. */
    @Test
    public void saleDetailFormatsAmountsAndCounts() throws Exception {
        // This builds the JSON up to the amount's opening quote for today's date, and each case
        // appends its own amount and closing characters.
        String today = "[{\"SaleDate\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\",\"SaleAmount\":\"";
        Intent intent = new Intent(App.context(), SaleDetailActivity.class).putExtra("title", "t");
        // Type 101 rounds half up to cents, so 12.345 becomes "12.35". Slot 7 is today, and slot 1
        // has no data, so it shows "0.00".
        SaleDetailActivity amounts = detail(intent.putExtra("type", 101).putExtra("data", today + "12.345\"}]"));
        assertEquals("12.35", text(row((ListView) amounts.findViewById(R.id.listview), 0), R.id.tv_sales));
        assertEquals("12.35", text(amounts, R.id.ll_my_sales_text7));
        assertEquals("0.00", text(amounts, R.id.ll_my_sales_text1));

        // The same intent is reused; putExtra replaces "type" and "data". With type 100, 2.5
        // rounds half up to "3", and the empty first slot shows "0".
        SaleDetailActivity counts = detail(intent.putExtra("type", 100).putExtra("data", today + "2.5\"}]"));
        assertEquals("3", text(row((ListView) counts.findViewById(R.id.listview), 0), R.id.tv_sales));
        assertEquals("3", text(counts, R.id.ll_my_sales_text7));
        assertEquals("0", text(counts, R.id.ll_my_sales_text1));
    }

    /** Leaving the main screen before the statistics reply (here: no server) arrives: it reaches no screen. */
    @Test
    public void replyAfterLeavingReachesNoScreen() throws Exception {
        // Tab index 2 is the shopkeeper's operating tab.
        SalesFigures.leaveTabBeforeReplies("13800000001", 2);
    }
}
