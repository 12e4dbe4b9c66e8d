// Stand-in for the app's backend: statistics, rankings, profit, withdrawals and customers, all computed
// from the orders, shares and visits in the state.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Stats {

    static final long DAY = 24L * 3600 * 1000;
    static final int CHART_DAYS = 7;

    static void register(StubServer s) {
        s.on("StatisticServer/Statistic/ShopperDailySaleStatisticList", r -> {
            JSONObject me = r.user();
            boolean store = r.p("identityid").equals("1");
            long userId = Long.parseLong(r.p("storemasterid", String.valueOf(me.getLong("id"))).trim());
            long storeId = Long.parseLong(r.p("storeid", String.valueOf(me.optLong("storeId"))).trim());
            if (storeId != me.optLong("storeId"))
                return StubServer.fail("1001", "只能查看本店的数据");
            long uid = store ? 0 : userId;
            long sid = store ? storeId : 0;
            long today = dayStart(System.currentTimeMillis());
            JSONObject d = new JSONObject();
            JSONObject u = s.byId("users", userId);
            d.put("SaleCompleteProcess", store ? percent(sales(s, uid, sid, monthStart()), target(s, u)) : "￥" + StubServer.money(sales(s, uid, sid, monthStart())));
            d.put("SaleGrossAmount", "￥" + StubServer.money(profitSince(s, uid, sid, monthStart())));
            String[] lists = {"DailyOrderNumList", "DailyOrderAmountList", "DailyVisitAmountList", "DailyShareVisitAmountList",
                    "DailyOrderGrossAmountList", "DailyRechargeAmountList", "DailyBusinessAmountList"};
            for (String name : lists)
                d.put(name, new JSONArray());
            for (int i = CHART_DAYS - 1; i >= 0; i--) {
                long from = today - i * DAY, to = from + DAY;
                double num = 0, paid = 0, gross = 0, recharge = 0, business = 0;
                for (JSONObject o : orders(s, uid, sid, from, to)) {
                    if (!Orders.paid(o))
                        continue;
                    num++;
                    paid += Orders.amount(o);
                    gross += Orders.profit(s, o);
                    recharge += typeAmount(s, o, 11);
                    business += typeAmount(s, o, 1);
                }
                double[] values = {num, paid, count(s, "visits", uid, sid, from, to, false),
                        count(s, "visits", uid, sid, from, to, true), gross, recharge, business};
                for (int k = 0; k < lists.length; k++) {
                    JSONObject e = new JSONObject();
                    e.put("SaleDate", StubServer.day(from));
                    e.put("SaleAmount", k == 0 || k == 2 || k == 3 ? String.valueOf((long) values[k]) : StubServer.money(values[k]));
                    d.getJSONArray(lists[k]).put(e);
                }
            }
            return StubServer.ok(d, "获取成功");
        });
        s.on("StatisticServer/Statistic/SallerBoardList", r -> {
            JSONObject me = r.user();
            JSONObject who = s.find("users", "id", r.p("storemasterid", String.valueOf(me.getLong("id"))).trim());
            if (who == null || who.optLong("storeId") != me.optLong("storeId"))
                return StubServer.fail("1001", "只能查看本店的排名");
            boolean masters = r.p("identityid").equals("1");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : users(s))
                if (masters ? u.getInt("IdentityId") == 1 && u.optLong("storeId") > 0 : u.optLong("storeId") == who.optLong("storeId"))
                    rows.add(row(s, r, u, masters, !masters && u == who));
            return board(rows, r, who, masters);
        });
        s.on("StatisticServer/Statistic/SallerBoardOfShopMasterList", r -> {
            JSONObject me = r.user();
            if (me.getInt("IdentityId") != 1 || !String.valueOf(me.getLong("id")).equals(r.p("storemasterid", String.valueOf(me.getLong("id"))).trim()))
                return StubServer.fail("1001", "只有店长可以查看店员排名");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : users(s))
                if (u.optLong("storeId") == me.optLong("storeId"))
                    rows.add(row(s, r, u, false, true));
            return board(rows, r, me, false);
        });
        s.on("StatisticServer/Statistic/SallerTotalRankList", r -> {
            JSONObject me = r.user();
            boolean masters = r.p("identityid").equals("1");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : users(s)) {
                if (masters ? u.getInt("IdentityId") != 1 || u.optLong("storeId") == 0 : u.optLong("storeId") != me.optLong("storeId"))
                    continue;
                long uid = masters ? 0 : u.getLong("id");
                long sid = masters ? u.optLong("storeId") : 0;
                JSONObject o = new JSONObject();
                JSONObject store = s.byId("stores", u.optLong("storeId"));
                o.put("SName", masters && store != null ? store.getString("storeName") : u.optString("nickname"));
                int n = 0;
                for (JSONObject ord : orders(s, uid, sid, 0, Long.MAX_VALUE))
                    if (Orders.paid(ord))
                        n++;
                o.put("sales", String.valueOf(n));
                o.put("_money", sales(s, uid, sid, 0));
                o.put("moneyCount", StubServer.money(sales(s, uid, sid, 0)));
                rows.add(o);
            }
            rows.sort(Comparator.comparingDouble((JSONObject o) -> o.optDouble("_money")).reversed());
            JSONArray list = new JSONArray();
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).remove("_money");
                rows.get(i).put("SNo", String.valueOf(i + 1));
                list.put(rows.get(i));
            }
            return StubServer.ok(new JSONObject().put("SaleRankList", list), "获取成功");
        });

        // ---------------------------------------------------------------- profit
        s.on("StoreServer/Store/MyProfit", r -> {
            JSONObject u = r.user();
            long uid = u.getLong("id");
            JSONObject d = new JSONObject();
            d.put("profit", StubServer.money(profitSince(s, uid, 0, 0)));
            d.put("withdrawn", StubServer.money(withdrawn(s, uid)));
            d.put("balance", StubServer.money(profitSince(s, uid, 0, 0) - withdrawn(s, uid)));
            JSONArray months = new JSONArray();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(monthStart());
            c.add(Calendar.MONTH, -5);
            for (int i = 0; i < 6; i++) {
                long from = c.getTimeInMillis();
                String month = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1);
                c.add(Calendar.MONTH, 1);
                double sum = 0;
                for (JSONObject o : orders(s, uid, 0, from, c.getTimeInMillis()))
                    if (Orders.paid(o))
                        sum += Orders.profit(s, o);
                months.put(new JSONObject().put("month", month).put("monthProfit", StubServer.money(sum)));
            }
            d.put("monthSummary", months);
            d.put("myorderrate", orderRate(s, u));
            JSONObject bank = u.optJSONObject("bank");
            d.put("masterName", bank == null ? "" : bank.optString("realname"));
            d.put("bankaccount", bank == null ? "" : bank.optString("bankaccount"));
            d.put("bankname", bank == null ? "" : bank.optString("bankname"));
            d.put("bank_province", bank == null ? "" : bank.optString("province"));
            d.put("bank_city", bank == null ? "" : bank.optString("city"));
            d.put("bank_area", bank == null ? "" : bank.optString("area"));
            return StubServer.ok(d, "获取成功");
        });
        s.on("StoreServer/Store/WithdrawCash", r -> {
            JSONObject u = r.user();
            JSONObject bank = u.optJSONObject("bank");
            if (bank == null || bank.optString("bankaccount").isEmpty())
                return StubServer.fail("1001", "请先绑定银行卡");
            double balance = profitSince(s, u.getLong("id"), 0, 0) - withdrawn(s, u.getLong("id"));
            if (balance < 0.01)
                return StubServer.fail("1001", "没有可提现的收益");
            JSONObject w = new JSONObject();
            w.put("id", s.nextId("withdrawals"));
            w.put("userId", u.getLong("id"));
            w.put("amount", balance);
            w.put("bankaccount", bank.getString("bankaccount"));
            w.put("time", StubServer.now());
            s.arr("withdrawals").put(w);
            JSONObject d = new JSONObject();
            d.put("amount", StubServer.money(balance));
            d.put("balance", "0.00");
            d.put("bankaccount", bank.getString("bankaccount"));
            return StubServer.ok(d, "提现申请已提交");
        });

        // ---------------------------------------------------------------- daily lists, customers
        StubServer.Action dailyOrders = r -> {
            Map<String, double[]> days = new LinkedHashMap<>();
            List<JSONObject> list = Orders.scope(s, r);
            list.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
            for (JSONObject o : list)
                if (Orders.paid(o)) {
                    double[] v = days.computeIfAbsent(o.getString("time").substring(0, 10), k -> new double[2]);
                    v[0]++;
                    v[1] += Orders.amount(o);
                }
            List<JSONObject> all = new ArrayList<>();
            for (Map.Entry<String, double[]> e : days.entrySet())
                all.add(new JSONObject().put("day", e.getKey()).put("orders", (int) e.getValue()[0]).put("amount", e.getValue()[1]));
            return StubServer.ok(new JSONObject().put("orderList", new JSONArray(Catalogue.page(all, r.i("pageindex", 1), r.i("pagesize", 100)))),
                    "获取成功");
        };
        s.on("OrderServer/Order/DailyOrders", dailyOrders);
        s.on("dailyOrders", dailyOrders);
        s.on("dailyTurnover", dailyOrders);
        StubServer.Action dailyVisits = r -> {
            JSONObject u = r.user();
            boolean master = u.getInt("IdentityId") == 1;
            Map<String, Integer> days = new LinkedHashMap<>();
            JSONArray visits = s.arr("visits");
            List<String> times = new ArrayList<>();
            for (int i = 0; i < visits.length(); i++) {
                JSONObject v = visits.getJSONObject(i);
                if (master ? v.getLong("storeId") == u.optLong("storeId") : v.getLong("userId") == u.getLong("id"))
                    times.add(v.getString("time"));
            }
            times.sort(Comparator.reverseOrder());
            for (String t : times)
                days.merge(t.substring(0, 10), 1, Integer::sum);
            JSONArray all = new JSONArray();
            for (Map.Entry<String, Integer> e : days.entrySet())
                all.put(new JSONObject().put("clickdate", e.getKey()).put("clicks", e.getValue()));
            return StubServer.ok(new JSONObject().put("dayvisits", all), "获取成功");
        };
        s.on("ReportServer/Report/DailyTVisits", dailyVisits);
        s.on("dailyTVisits", dailyVisits);
        s.on("GetCustomerList", r -> {
            Map<String, JSONObject> byPhone = new LinkedHashMap<>();
            List<JSONObject> list = Orders.scope(s, r);
            list.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
            for (JSONObject o : list) {
                JSONObject c = byPhone.get(o.optString("phoneNumber"));
                if (c == null) {
                    c = new JSONObject();
                    c.put("name", o.optString("consignee"));
                    c.put("phone", o.optString("phoneNumber"));
                    c.put("address", o.optString("deliveryAddress"));
                    c.put("lastTime", o.getString("time"));
                    c.put("orderCount", 0);
                    c.put("amount", 0.0);
                    byPhone.put(c.getString("phone"), c);
                }
                c.put("orderCount", c.getInt("orderCount") + 1);
                if (Orders.paid(o))
                    c.put("amount", c.getDouble("amount") + Orders.amount(o));
            }
            JSONArray out = new JSONArray();
            for (JSONObject c : byPhone.values())
                out.put(c.put("amount", StubServer.money(c.getDouble("amount"))));
            return StubServer.ok(out, out.length() == 0 ? "暂无客户" : "获取成功");
        });
    }

    // ---------------------------------------------------------------- rankings

    /** 排名的一行；masters 为 true 时按店铺统计。 */
    static JSONObject row(StubServer s, StubServer.Req r, JSONObject u, boolean masters, boolean clickable) throws JSONException {
        long uid = masters ? 0 : u.getLong("id");
        long sid = masters ? u.optLong("storeId") : 0;
        long since = monthStart();
        JSONObject store = s.byId("stores", u.optLong("storeId"));
        JSONObject o = new JSONObject();
        double money = sales(s, uid, sid, since);
        o.put("Clickable", clickable);
        o.put("SName", masters && store != null ? store.getString("storeName") : u.optString("nickname"));
        o.put("SaleCompleteProcess", percent(money, target(s, u)));
        o.put("SaleShare", String.valueOf(count(s, "shares", uid, sid, since, Long.MAX_VALUE, false)));
        o.put("SaleClicks", String.valueOf(count(s, "visits", uid, sid, since, Long.MAX_VALUE, false)));
        o.put("SaleTotalMoney", StubServer.money(money));
        o.put("SaleProfit", StubServer.money(profitSince(s, uid, sid, since)));
        o.put("ImageUrl", StubServer.url(r, "img/user-" + u.getLong("id") + ".png"));
        o.put("SId", String.valueOf(u.getLong("id")));
        o.put("StoreId", String.valueOf(u.optLong("storeId")));
        o.put("_target", target(s, u));
        return o;
    }

    static JSONObject board(List<JSONObject> rows, StubServer.Req r, JSONObject who, boolean masters) throws JSONException {
        String q = r.p("querytype", "1");
        Comparator<JSONObject> c;
        if (q.equals("0"))
            c = Comparator.comparingDouble(o -> o.optDouble("SaleTotalMoney") / Math.max(1, o.optDouble("_target")));
        else if (q.equals("2"))
            c = Comparator.comparingDouble(o -> o.optDouble("SaleShare"));
        else if (q.equals("3"))
            c = Comparator.comparingDouble(o -> o.optDouble("SaleClicks"));
        else if (q.equals("6"))
            c = Comparator.comparingDouble(o -> o.optDouble("SaleProfit"));
        else
            c = Comparator.comparingDouble(o -> o.optDouble("SaleTotalMoney"));
        rows.sort(r.p("sorttype", "DESC").equalsIgnoreCase("ASC") ? c : c.reversed());
        JSONArray list = new JSONArray();
        JSONObject mine = null;
        int rank = 0;
        for (int i = 0; i < rows.size(); i++) {
            JSONObject o = rows.get(i);
            o.remove("_target");
            o.put("RankNum", String.valueOf(i + 1));
            list.put(o);
            if (masters ? o.getString("StoreId").equals(String.valueOf(who.optLong("storeId"))) : o.getString("SId").equals(String.valueOf(who.getLong("id")))) {
                mine = o;
                rank = i + 1;
            }
        }
        JSONObject d = new JSONObject();
        boolean staff = who.getInt("IdentityId") == 2;
        d.put("SaleCompleteProcess", mine == null ? "" : staff ? "￥" + mine.getString("SaleTotalMoney") : mine.getString("SaleCompleteProcess"));
        d.put("ShopperImageUrl", StubServer.url(r, "img/user-" + who.getLong("id") + ".png"));
        d.put("RankNum", String.valueOf(rank));
        d.put("SallerList", list);
        return StubServer.ok(d, "获取成功");
    }

    // ---------------------------------------------------------------- figures

    static List<JSONObject> users(StubServer s) throws JSONException {
        return StubServer.list(s.arr("users"));
    }

    /** 某人（userId≠0，按卖家）或某店（storeId≠0）在 [from, to) 下的订单。 */
    static List<JSONObject> orders(StubServer s, long userId, long storeId, long from, long to) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = s.arr("orders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            long t = StubServer.parseTime(o.getString("time"));
            if ((userId == 0 || o.getLong("sellerId") == userId) && (storeId == 0 || o.getLong("storeId") == storeId) && t >= from && t < to)
                list.add(o);
        }
        return list;
    }

    static double sales(StubServer s, long userId, long storeId, long since) throws JSONException {
        double sum = 0;
        for (JSONObject o : orders(s, userId, storeId, since, Long.MAX_VALUE))
            if (Orders.paid(o))
                sum += Orders.amount(o);
        return sum;
    }

    static double profitSince(StubServer s, long userId, long storeId, long since) throws JSONException {
        double sum = 0;
        for (JSONObject o : orders(s, userId, storeId, since, Long.MAX_VALUE))
            if (Orders.paid(o))
                sum += Orders.profit(s, o);
        return sum;
    }

    static double typeAmount(StubServer s, JSONObject o, int virtualType) throws JSONException {
        double sum = 0;
        JSONArray items = o.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            if (s.byId("products", it.getLong("productId")).optInt("virtualType") == virtualType)
                sum += it.getDouble("price") * it.getInt("quantity");
        }
        return sum;
    }

    static double withdrawn(StubServer s, long userId) throws JSONException {
        double sum = 0;
        JSONArray all = s.arr("withdrawals");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getLong("userId") == userId)
                sum += all.getJSONObject(i).getDouble("amount");
        return sum;
    }

    /** 分享或访问次数；onlyShared 时只数从分享链接来的访问。 */
    static int count(StubServer s, String table, long userId, long storeId, long from, long to, boolean onlyShared) throws JSONException {
        int n = 0;
        JSONArray all = s.arr(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            long t = StubServer.parseTime(v.getString("time"));
            if ((userId == 0 || v.getLong("userId") == userId) && (storeId == 0 || v.getLong("storeId") == storeId) && t >= from && t < to
                    && (!onlyShared || v.optBoolean("fromShare")))
                n++;
        }
        return n;
    }

    /**
     * 本月销售额的排名百分比（我的销售页和销售统计显示的“%”）：店员在本店的人里比，店长在各店里比；
     * 名次 n（同额并列）在 total 个里得 (total - n + 1) / total。
     */
    static String orderRate(StubServer s, JSONObject u) throws JSONException {
        boolean masters = u.getInt("IdentityId") == 1;
        double mine = masters ? sales(s, 0, u.optLong("storeId"), monthStart()) : sales(s, u.getLong("id"), 0, monthStart());
        int total = 0, above = 0;
        for (JSONObject o : users(s)) {
            if (masters ? o.getInt("IdentityId") != 1 || o.optLong("storeId") == 0 : o.optLong("storeId") != u.optLong("storeId"))
                continue;
            total++;
            if ((masters ? sales(s, 0, o.optLong("storeId"), monthStart()) : sales(s, o.getLong("id"), 0, monthStart())) > mine)
                above++;
        }
        return String.format(java.util.Locale.ROOT, "%.1f", (total - above) * 100.0 / Math.max(1, total));
    }

    /** 月销售目标：店员用自己的，店长用自己的（即全店目标）。 */
    static double target(StubServer s, JSONObject u) {
        return u == null ? 0 : u.optDouble("monthTarget", 0);
    }

    static String percent(double done, double target) {
        return target <= 0 ? "0.0%" : String.format(java.util.Locale.ROOT, "%.1f%%", done * 100 / target);
    }

    static long dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static long monthStart() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(System.currentTimeMillis()));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }
}
