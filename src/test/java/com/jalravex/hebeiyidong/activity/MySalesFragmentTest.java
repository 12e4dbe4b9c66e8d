/*
 * Robolectric tests of the staff and shopkeeper sales figures: the rank line, rate and profit on
 * the main screen's sales tab, the profit screens and withdrawal, the statistics screen with its
 * total ranking and daily cards, and replies that arrive late. Expected values are recomputed with
 * the SalesFigures sums over the test server's orders. `monthSales()` and `rankAndRate()` derive
 * the staff member's (user 2) place and rate from store 1's month sales. One test posts a crafted
 * reply straight into the statistics fragment's handler to cover an empty day amount.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.SalesFigures.awaitText;
import static com.jalravex.hebeiyidong.activity.SalesFigures.money;
import static com.jalravex.hebeiyidong.activity.SalesFigures.monthStart;
import static com.jalravex.hebeiyidong.activity.SalesFigures.row;
import static com.jalravex.hebeiyidong.activity.SalesFigures.rows;
import static com.jalravex.hebeiyidong.activity.SalesFigures.sum;
import static com.jalravex.hebeiyidong.activity.SalesFigures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;

@RunWith(RobolectricTestRunner.class)
public class MySalesFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Each test logs in or loads figures from this server, so it must be running first.
        TestServer.start();
    }

    /** This month's sales of each member of store 1, with the staff member (user 2) first. */
    static double[] monthSales() throws Exception {
        List<JSONObject> members = rows("users", u -> u.optLong("storeId") == 1);
        double[] out = new double[members.size()];
        // k starts at 1 because slot 0 is kept for user 2, and the other members fill slots 1
        // onward in row order. For members with ids [1, 2, 3], user 2 goes to out[0], user 1 to
        // out[1] and user 3 to out[2]. User 2 must be in store 1, or k runs one past the end of
        // the array. The sums pass false as the last argument, while the profit figures in the
        // tests pass true.
        for (int i = 0, k = 1; i < members.size(); i++) {
            long id = members.get(i).getLong("id");
            out[id == 2 ? 0 : k++] = sum(o -> o.optLong("sellerId") == id, monthStart(), Long.MAX_VALUE, false);
        }
        return out;
    }

    /** The staff member's place among the store's sellers by this month's sales, and the rate shown for it. */
    static String[] rankAndRate() throws Exception {
        double[] sales = monthSales();
        // Only sellers with strictly higher sales count as above, so a tie shares the better
        // place. For sales {300, 500, 100}, above is 1, the place is 2 and the rate is (3 − 1) ×
        // 100 / 3, shown as "66.7". Locale.ROOT keeps a decimal point.
        int above = 0;
        for (double v : sales)
            if (v > sales[0])
                above++;
        return new String[]{String.valueOf(above + 1),
                String.format(Locale.ROOT, "%.1f", (sales.length - above) * 100.0 / sales.length)};
    }

    /** The staff's sales tab: the rank line, the rate and the profit; the profit screens; withdrawing. */
    @Test
    public void staffSeesRankAndProfitAndWithdraws() throws Exception {
        // User 2 is the staff member, whose sales tab is at index 1.
        ActMain main = App.loginAs("13800000002", "123456");
        SalesFigures.tab(main, 1);
        String unit = App.string(R.string.menu_sliding_unit);
        // The total runs from time 0 and the month total runs from monthStart(). Both use the
        // profit flag (true) and filter on user 2 as seller.
        double total = sum(o -> o.optLong("sellerId") == 2, 0, Long.MAX_VALUE, true);
        double month = sum(o -> o.optLong("sellerId") == 2, monthStart(), Long.MAX_VALUE, true);
        String[] rank = rankAndRate();
        // tv_rank is read through awaitText against its placeholder "0%". After that, the other
        // fields are read from the same reply.
        assertEquals(rank[1] + "%", awaitText(main, R.id.tv_rank, "0%"));
        assertEquals("我的销售排名：" + rank[0], text(main, R.id.tv_paim));
        assertEquals(unit + money(total), text(main, R.id.tv_sales_profit_total));
        assertEquals(unit + money(month), text(main, R.id.tv_sales_profit_month));

        // The total-profit card opens the profit screen. Its month list starts with the current
        // month, written year, dash, then month number without zero padding.
        main.findViewById(R.id.ll_total_profit).performClick();
        Activity profit = App.open(App.nextStarted());
        assertEquals(unit + money(total), text(profit, R.id.tv_profit_total));
        ListView months = profit.findViewById(R.id.lv_profit_month);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1), text(row(months, 0), R.id.tv_month));
        assertEquals(unit + money(month), text(row(months, 0), R.id.tv_month_profit));

        main.findViewById(R.id.ll_month_profit).performClick();
        Activity detail = App.open(App.nextStarted());
        assertEquals(unit + money(month), text(detail, R.id.tv_month_profit));
        // Bank details are written into user 2's stored record before the tap, so the server holds
        // them when the withdrawal request arrives.
        SalesFigures.user(2).put("bank", new JSONObject().put("realname", "李店员").put("bankaccount", "6222000000001234"));
        detail.findViewById(R.id.tv_withdraw).performClick();
        Buy.toast("提现申请已提交");
        // The first stored withdrawal must be for the whole all-time profit, within 0.001.
        assertEquals(total, SalesFigures.state().getJSONArray("withdrawals").getJSONObject(0).getDouble("amount"), 0.001);
    }

    /** Taps "销售统计" on the "my info" tab (index) of a fresh main screen; returns the statistics screen it opens. */
    static Activity openSalesStatistics(ActMain main, int index) throws Exception {
        SalesFigures.tab(main, index);
        main.findViewById(R.id.ll_sale_statistical).performClick();
        return App.open(App.nextStarted());
    }

    /** Sales statistics from the "my info" tab before the sales tab was ever opened, with the rate of the profit reply; the total ranking from there. */
    @Test
    public void staffOpensSalesStatisticsAndTotalRank() throws Exception {
        ActMain main = App.loginAs("13800000002", "123456");
        // The rate is computed before the statistics screen opens. Tab index 2 is "my info" for
        // staff, who have no home tab; the shopkeeper test uses 3.
        String rate = rankAndRate()[1];
        Activity sale = openSalesStatistics(main, 2);
        // The expected rank sentence is the rate plus "%" placed between the begin and end
        // strings.
        assertEquals(App.string(R.string.layout_activitysale_rankbegin) + rate + "%" + App.string(R.string.layout_activitysale_rankend),
                text(sale, R.id.tv_sale_rank));
        assertEquals("￥" + money(monthSales()[0]), awaitText(sale, R.id.tv_sales_profit_money, ""));

        sale.findViewById(R.id.tv_show_all_rank).performClick();
        Activity rank = App.open(App.nextStarted());
        // The ranking screen's adapter is set only once its reply has arrived.
        TestServer.idleUntil("the ranking", () -> ((ListView) rank.findViewById(R.id.listview)).getAdapter() != null);
        ListView list = rank.findViewById(R.id.listview);
        double[] sales = new double[2];
        for (int i = 0; i < 2; i++) {
            // Each shown nickname is mapped back to a user id so that the expected all-time sales
            // come from that user's orders.
            String name = text(row(list, i), R.id.tv_name).trim();
            long id = rows("users", u -> name.equals(u.optString("nickname"))).get(0).getLong("id");
            sales[i] = sum(o -> o.optLong("sellerId") == id, 0, Long.MAX_VALUE, false);
            // The place is shown with a leading space, as " 1" and " 2".
            assertEquals(" " + (i + 1), text(row(list, i), R.id.tv_order));
            // A trailing ".00" is dropped from the amount, so 1200.00 shows "1200" while 12.50
            // stays "12.50".
            assertEquals(money(sales[i]).replace(".00", ""), text(row(list, i), R.id.tv_sales_num).trim());
        }
        assertEquals(2, list.getAdapter().getCount());
        // Exactly two sellers are listed, highest sales first.
        assertTrue(sales[0] >= sales[1]);
    }

    /** A shopkeeper's "销售统计" opens too; its 毛利 card shows each day's profit of the shop's paid orders. */
    @Test
    public void shopkeeperOpensSalesStatisticsWithDailyProfit() throws Exception {
        Activity sale = openSalesStatistics(App.loginAs("13800000001", "123456"), 3);
        View card = sale.findViewById(R.id.ll_daily_profit);
        // This wait lets the daily card's reply arrive before all seven slots are compared.
        awaitText(card, R.id.ll_my_sales_text1, "");
        int[] days = {R.id.ll_my_sales_text1, R.id.ll_my_sales_text2, R.id.ll_my_sales_text3, R.id.ll_my_sales_text4,
                R.id.ll_my_sales_text5, R.id.ll_my_sales_text6, R.id.ll_my_sales_text7};
        // Slot i covers dayStart(i) up to dayStart(i − 1), so the first slot is today and the
        // seventh is six days back. Each slot sums store 1's profit for that day.
        for (int i = 0; i < 7; i++)
            assertEquals(money(sum(o -> o.optLong("storeId") == 1, SalesFigures.dayStart(i), SalesFigures.dayStart(i - 1), true)),
                    text(card, days[i]));
    }

    /** Leaving the sales tab, or the statistics screen, before the replies arrive: they reach no screen. */
    @Test
    public void repliesAfterLeavingReachNoScreen() throws Exception {
        SalesFigures.leaveTabBeforeReplies("13800000002", 1); // profit and rank
        // PausedExecutorService runs nothing until it is told to, so these requests stay queued
        // and no server answers them.
        PausedExecutorService requests = SalesFigures.holdRequests(); // still no server
        SalesFigures.leaveBeforeReplies(Robolectric.buildActivity(SaleActivity.class).setup(), requests);
    }

    /** The daily statistics as a pager's first page, marked visible before its view is made: they load once it is. */
    @Test
    public void statisticsLoadAsAPagersFirstPage() throws Exception {
        App.loginAs("13800000002", "123456");
        // The fragment is hosted as the first page of a pager, and `.get()` returns the host
        // activity whose views are checked.
        Activity host = App.inPager(new MySalesFragment2()).get();
        assertEquals("￥" + money(monthSales()[0]), awaitText(host, R.id.tv_sales_profit_money, ""));
    }

    /** A day whose amount the server leaves empty: the card still fills the other days, and its detail lists the days before it. */
    @Test
    public void emptyDayAmountLeavesTheOtherDays() throws Exception {
        App.loginAs("13800000002", "123456");
        SaleActivity sale = App.open(new Intent(App.context(), SaleActivity.class));
        // The real reply is awaited first so that it cannot overwrite the injected one below.
        awaitText(sale, R.id.tv_sales_profit_money, "");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new Date()), yesterday = format.format(new Date(SalesFigures.dayStart(1)));
        // Yesterday carries "42" and today's amount is the empty string.
        JSONArray days = new JSONArray().put(new JSONObject().put("SaleDate", yesterday).put("SaleAmount", "42"))
                .put(new JSONObject().put("SaleDate", today).put("SaleAmount", ""));
        MySalesFragment2 stats = (MySalesFragment2) sale.getSupportFragmentManager().findFragmentById(R.id.fl_sale);
        // Message 230 carries the JSON text of a reply with ResultCode "1000", posted straight to
        // the fragment's handler.
        stats.handler.obtainMessage(230, new JSONObject().put("ResultCode", "1000").put("Data", new JSONObject()
                .put("SaleCompleteProcess", "￥42.00").put("DailyOrderNumList", days)).toString()).sendToTarget();
        View card = sale.findViewById(R.id.ll_my_sales_order);
        // The test waits for the second slot (yesterday) to change from what it shows now. The
        // first slot (today) must stay empty.
        assertEquals("42", awaitText(card, R.id.ll_my_sales_text2, text(card, R.id.ll_my_sales_text2)));
        assertEquals("", text(card, R.id.ll_my_sales_text1));

        card.findViewById(R.id.ll_my_sales_detail).performClick();
        ListView list = OperateFragmentTest.detail(App.nextStarted()).findViewById(R.id.listview);
        // The detail screen lists only yesterday, because the day with the empty amount is left
        // out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(" " + yesterday, text(row(list, 0), R.id.tv_time));
    }
}
