// Stand-in for the app's backend: shopping cart, orders, payment, contract/virtual-goods checks and
// the activity check.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers handlers on the StubServer for cart, order, payment, contract-number and activity
 * requests, reading and changing the JSON arrays it keeps under names such as carts, orders,
 * products and contracts. CommitOrder checks stock, the address, the payment type and, for virtual
 * types 1 and 11, a checked and unused contract for contract_tel. Only after all of these pass
 * does it take stock, remove the bought cart rows and save the order at status 1. PayCallBack
 * moves an order to status 2 only when trade_status is 1 and the rounded payAmount equals the
 * order total in fen. DeleteOrder returns stock for status-1 orders, and prepare fills in a
 * missing orderNo and payTime.
 */
class Orders {

    static final String[] STATUS = {"", "待付款", "待发货", "待收货", "交易完成", "退货"};

    static void register(StubServer s) {
        // ---------------------------------------------------------------- cart
        s.on("ProductServer/ShopCart/GainCartList", r -> StubServer.ok(cart(s, r), "获取成功"));
        s.on("ProductServer/ShopCart/AddToShopCart", r -> {
            JSONObject u = r.user();
            JSONObject p = s.find("products", "id", r.p("productId").trim());
            if (p == null)
                return StubServer.fail("1001", "商品不存在");
            long skuId = r.i("skuid", 0);
            int num = r.i("Num", 1);
            String err = checkStock(p, skuId, num);
            if (err != null)
                return StubServer.fail("1001", err);
            JSONObject row = cartRow(s, u, p.getLong("id"), skuId);
            if (row == null) {
                row = new JSONObject();
                row.put("id", s.nextId("carts"));
                row.put("userId", u.getLong("id"));
                row.put("productId", p.getLong("id"));
                row.put("skuId", skuId);
                row.put("num", 0);
                s.arr("carts").put(row);
            }
            err = checkStock(p, skuId, row.getInt("num") + num);
            if (err != null)
                return StubServer.fail("1001", err);
            row.put("num", row.getInt("num") + num);
            row.put("storeId", Long.parseLong(r.p("storeId", String.valueOf(u.optLong("storeId"))).trim()));
            return StubServer.ok(r.p("isReturnDataList").equals("1") ? cart(s, r) : null, "已加入购物车");
        });
        s.on("ProductServer/ShopCart/ModifyPrpductNum", r -> cartNum(s, r, false));
        s.on("ProductServer/ShopCart/SetPrpductNum", r -> cartNum(s, r, true));
        s.on("ProductServer/ShopCart/ClearShopCartByProductId", r -> {
            long me = r.user().getLong("id");
            int removed = 0;
            for (long id : Catalogue.ids(r.p("productid"))) {
                JSONObject row = s.byId("carts", id);
                if (row != null && row.getLong("userId") == me) {
                    s.remove("carts", row);
                    removed++;
                }
            }
            if (removed == 0)
                return StubServer.fail("1001", "请选择要删除的商品");
            return StubServer.ok(cart(s, r), "删除成功");
        });
        s.on("ProductServer/ShopCart/ClearShopCart", r -> {
            long me = r.user().getLong("id");
            JSONArray rows = s.arr("carts");
            for (int i = rows.length() - 1; i >= 0; i--)
                if (rows.getJSONObject(i).getLong("userId") == me)
                    rows.remove(i);
            return StubServer.ok(cart(s, r), "购物车已清空");
        });

        // ---------------------------------------------------------------- orders
        s.on("OrderServer/Order/CommitOrder", r -> {
            JSONObject u = r.user();
            JSONObject data = new JSONObject(r.p("orderdata"));
            JSONArray lines = data.getJSONArray("orderProduct");
            if (lines.length() == 0)
                return StubServer.fail("1001", "请选择要购买的商品");
            JSONObject info = data.getJSONObject("deliveryInfo");
            JSONArray items = new JSONArray();
            long storeId = u.optLong("storeId");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                JSONObject p = s.byId("products", l.getLong("productid"));
                if (p == null)
                    return StubServer.fail("1001", "商品不存在");
                long skuId = l.optLong("skuid");
                int qty = l.getInt("quantum");
                if (qty < 1)
                    return StubServer.fail("1001", "购买数量不正确");
                String err = checkStock(p, skuId, qty);
                if (err != null)
                    return StubServer.fail("1001", p.getString("name") + "：" + err);
                int vt = p.optInt("virtualType");
                if ((vt == 1 || vt == 11) && contract(s, r.p("contract_tel").trim(), true) == null)
                    return StubServer.fail("1001", "请先验证办理号码");
                if (l.optLong("storeid") > 0)
                    storeId = l.getLong("storeid");
                items.put(line(p.getLong("id"), skuId, Catalogue.price(s, p, Catalogue.skuOf(p, skuId)), qty, false));
                JSONArray gifts = p.optJSONArray("gifts");
                for (int g = 0; gifts != null && g < gifts.length(); g++)
                    items.put(line(gifts.getLong(g), 0, 0, qty, true));
            }
            if (info.optString("ReceiveUserName").trim().isEmpty() || info.optString("DeliveryAddress").trim().isEmpty())
                return StubServer.fail("1001", "请填写收货地址");
            int payment = data.optInt("payment");
            if (payment != 13 && payment != 14 && payment != 16 && payment != 97)
                return StubServer.fail("1001", "请选择支付方式");
            JSONObject o = new JSONObject();
            o.put("id", s.nextId("orders"));
            o.put("orderNo", orderNo(s, StubServer.now(), o.getLong("id")));
            o.put("storeId", storeId);
            o.put("sellerId", u.getLong("id"));
            o.put("userId", u.getLong("id"));
            o.put("status", 1);
            o.put("payment", payment);
            o.put("time", StubServer.now());
            o.put("consignee", info.optString("ReceiveUserName").trim());
            o.put("phoneNumber", info.optString("ReceiveUserTel").trim());
            o.put("deliveryAddress", info.optString("Provice") + info.optString("City") + info.optString("DeliveryArea")
                    + info.optString("DeliveryAddress"));
            o.put("deliveryZip", info.optString("DeliveryZip"));
            o.put("payContactName", data.optString("payContactName"));
            o.put("payContactTel", data.optString("payContactTel"));
            o.put("leaveMessage", data.optString("leaveMessage"));
            o.put("invoice", data.optString("invoice"));
            o.put("idCard", r.p("idCard"));
            o.put("contractTel", r.p("contract_tel"));
            o.put("saleType", r.p("saleType", "1"));
            o.put("items", items);
            JSONObject c = contract(s, r.p("contract_tel").trim(), true);
            if (c != null) {
                c.put("used", true);
                o.put("contractNo", c.getString("orderNo"));
            }
            // 扣库存、加销量，从购物车里去掉买下的商品
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                if (it.optBoolean("gift"))
                    continue;
                take(s, s.byId("products", it.getLong("productId")), it.getLong("skuId"), it.getInt("quantity"));
                JSONObject row = cartRow(s, u, it.getLong("productId"), it.getLong("skuId"));
                if (row != null)
                    s.remove("carts", row);
            }
            s.arr("orders").put(o);
            return StubServer.ok(payInfo(s, r, o), "订单提交成功");
        });
        s.on("PayServer/Pay/GainPayInfo", r -> {
            JSONObject o = myOrder(s, r, s.find("orders", "orderNo", r.p("payOrdeNo").trim()));
            if (o == null)
                return StubServer.fail("1001", "订单不存在");
            if (o.getInt("status") != 1)
                return StubServer.fail("1001", "订单已支付");
            if (r.i("payment", 0) > 0)
                o.put("payment", r.i("payment", 0));
            return StubServer.ok(payInfo(s, r, o), "获取成功");
        });
        s.on("PayServer/Pay/PayCallBack", r -> {
            JSONObject o = s.find("orders", "orderNo", r.p("payOrdeNo").trim());
            if (o == null)
                return StubServer.fail("1001", "订单不存在");
            JSONObject pay = new JSONObject();
            pay.put("id", s.nextId("payments"));
            for (String k : new String[] {"payOrdeNo", "tn", "trade_no", "trade_status", "payAmount", "payment", "paymentDate",
                    "payBackRemark", "appBackremark"})
                pay.put(k, r.p(k));
            pay.put("time", StubServer.now());
            s.arr("payments").put(pay);
            // 只有支付成功且金额（分）与订单相符才算已付
            boolean paid = r.p("trade_status").equals("1") && o.getInt("status") == 1
                    && r.p("payAmount").trim().matches("\\d+(\\.\\d+)?") && Math.round(Double.parseDouble(r.p("payAmount").trim())) == fen(o);
            if (paid) {
                o.put("status", 2);
                o.put("payTime", r.p("paymentDate", StubServer.now()));
                o.put("payment", r.i("payment", o.getInt("payment")));
            }
            JSONObject d = new JSONObject();
            d.put("orderNo", o.getString("orderNo"));
            d.put("status", o.getInt("status"));
            d.put("statusName", STATUS[o.getInt("status")]);
            return StubServer.ok(d, paid ? "支付成功" : "未支付");
        });
        s.on("OrderServer/Order/GetOrderList", r -> {
            int type = r.i("orderType", 0);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : scope(s, r))
                if (type == 0 || o.getInt("status") == type)
                    list.add(o);
            list.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
            JSONArray out = new JSONArray();
            for (JSONObject o : Catalogue.page(list, r.i("page", 1), 20))
                out.put(orderRow(s, r, o));
            return StubServer.ok(out, out.length() == 0 ? "暂无订单" : "获取成功");
        });
        s.on("getOrder", r -> {
            JSONObject o = myOrder(s, r, s.find("orders", "id", r.p("orderid").trim()));
            if (o == null)
                return StubServer.fail("1001", "订单不存在");
            JSONObject d = orderRow(s, r, o);
            JSONArray items = new JSONArray();
            for (int i = 0; i < o.getJSONArray("items").length(); i++) {
                JSONObject it = o.getJSONArray("items").getJSONObject(i);
                JSONObject p = s.byId("products", it.getLong("productId"));
                JSONObject x = new JSONObject();
                x.put("goodsid", String.valueOf(p.getLong("id")));
                x.put("skuid", String.valueOf(it.getLong("skuId")));
                x.put("title", p.getString("name"));
                x.put("img_url", Catalogue.image(r, p.getLong("id"), "300x300"));
                x.put("currentPrice", StubServer.money(it.getDouble("price")));
                x.put("goodsnum", String.valueOf(it.getInt("quantity")));
                x.put("type", it.optBoolean("gift") ? "2" : "1");
                items.put(x);
            }
            d.put("items", items);
            d.put("leaveMessage", o.optString("leaveMessage"));
            d.put("invoice", o.optString("invoice"));
            return StubServer.ok(d, "获取成功");
        });
        s.on("OrderServer/Order/DeleteOrder", r -> {
            JSONObject o = myOrder(s, r, s.find("orders", "id", r.p("orderId").trim()));
            if (o == null)
                return StubServer.fail("1001", "订单不存在");
            if (o.getInt("status") != 1)
                return StubServer.fail("1001", "只能删除待付款的订单");
            JSONArray items = o.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                if (!it.optBoolean("gift"))
                    take(s, s.byId("products", it.getLong("productId")), it.getLong("skuId"), -it.getInt("quantity"));
            }
            s.remove("orders", o);
            return StubServer.ok(null, "订单已删除");
        });

        // ---------------------------------------------------------------- contract / virtual goods checks
        s.on("VeriCodeServer/VeriCode/SendSMSCode", r -> {
            r.user();
            String phone = r.p("telphone").trim();
            if (!phone.matches("^1[3-9]\\d{9}$"))
                return StubServer.fail("1001", "请输入正确的手机号码");
            JSONObject c = newContract(s, phone, Accounts.sendCode(s, phone, r.p("smstype", "4")), r.p("pVirtualType"));
            c.put("checked", false);
            return StubServer.ok(c.getString("orderNo"), "验证码已发送");
        });
        s.on("VeriCodeServer/VeriCode/CheckContractStatus", r -> {
            r.user();
            String phone = r.p("telphone").trim();
            String code = r.p("veriCode").trim();
            if (!isMobile(phone))
                return StubServer.fail("1001", "该号码不是移动号码，不能办理");
            JSONObject c = r.p("orderNo").isEmpty() ? null : s.find("contracts", "orderNo", r.p("orderNo").trim());
            if (c == null) {
                // 合约机：没有预下单号时按商品和号码新建一条核验记录
                JSONObject p = s.find("products", "id", r.p("productID").trim());
                if (p == null || p.optInt("virtualType") != 1)
                    return StubServer.fail("1001", "该商品不支持合约办理");
                long skuId = r.i("SkuID", 0);
                String err = checkStock(p, skuId, 1);
                if (err != null)
                    return StubServer.fail("1001", err);
                if (Accounts.codeType(s, phone, code) == null)
                    return StubServer.fail("1001", "验证码错误或已过期");
                c = newContract(s, phone, code, "1");
            } else if (!c.getString("phone").equals(phone) || !c.getString("code").equals(code)) {
                return StubServer.fail("1001", "验证码错误或已过期");
            }
            c.put("checked", true);
            c.put("used", false);
            JSONObject d = new JSONObject();
            d.put("orderNo", c.getString("orderNo"));
            d.put("telphone", phone);
            return StubServer.ok(d, "验证通过");
        });
        StubServer.Action validate = r -> {
            r.user();
            String phone = r.p("telphone").trim();
            if (Accounts.codeType(s, phone, r.p("smsCode").trim()) == null)
                return StubServer.fail("1001", "验证码错误或已过期");
            if (r.params.containsKey("productID")) {
                JSONObject p = s.find("products", "id", r.p("productID").trim());
                if (p == null || p.optInt("virtualType") != 1)
                    return StubServer.fail("1001", "该商品不支持合约办理");
                String err = checkStock(p, r.i("SkuID", 0), 1);
                if (err != null)
                    return StubServer.fail("1001", err);
            }
            if (!isMobile(phone))
                return StubServer.fail("1001", "该号码不是移动号码，不能办理");
            return StubServer.ok(phone, "验证通过");
        };
        s.on("VeriCodeServer/VeriCode/ValidateContractYUPINHUI", validate);
        s.on("VeriCodeServer/VeriCode/ValidateContract", validate);
        s.on("VeriCodeServer/VeriCode/IsYIDONGNumber", r -> {
            String phone = r.p("phonenumber").trim();
            if (!phone.matches("^1[3-9]\\d{9}$"))
                return StubServer.envelope("1001", "请输入正确的手机号码", 0);
            if (!isMobile(phone))
                return StubServer.envelope("1001", "该号码不是移动号码", 1);
            return StubServer.ok(0, "该号码是移动号码");
        });
        s.on("ActivitiesCheck/ActivityCheck", r -> {
            r.user();
            JSONObject a = s.find("activities", "id", r.p("ActivityId").trim());
            if (a == null)
                return StubServer.fail("1001", "活动不存在");
            long now = System.currentTimeMillis();
            JSONArray lines = new JSONArray(r.p("Products", "[]"));
            JSONArray out = new JSONArray();
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                JSONObject item = null;
                JSONArray items = a.getJSONArray("items");
                for (int j = 0; j < items.length(); j++)
                    if (items.getJSONObject(j).getLong("productId") == l.getLong("productid"))
                        item = items.getJSONObject(j);
                if (item == null)
                    return StubServer.fail("1001", "商品不在本次活动中");
                if (StubServer.parseTime(item.getString("SellStartTime")) > now)
                    return StubServer.fail("1001", "活动还没有开始");
                if (StubServer.parseTime(item.getString("SellEndTime")) <= now)
                    return StubServer.fail("1001", "活动已经结束");
                JSONObject p = s.byId("products", l.getLong("productid"));
                String err = checkStock(p, l.optLong("skuid"), l.optInt("quantum", 1));
                if (err != null)
                    return StubServer.fail("1001", err);
                JSONObject o = new JSONObject(l.toString());
                o.put("unitprice", StubServer.money(item.getDouble("sell_price")));
                out.put(o);
            }
            return StubServer.ok(out, "可以参加活动");
        });
    }

    static void prepare(StubServer s) throws JSONException {
        JSONArray orders = s.arr("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (!o.has("orderNo"))
                o.put("orderNo", orderNo(s, o.getString("time"), o.getLong("id")));
            if (o.getInt("status") > 1 && !o.has("payTime"))
                o.put("payTime", o.getString("time"));
        }
    }

    // ---------------------------------------------------------------- cart helpers

    /** 整个购物车：{CartList, totalPrice}，赠品作为 type 2 的行跟在主商品后面。 */
    static JSONObject cart(StubServer s, StubServer.Req r) throws Exception {
        long me = r.user().getLong("id");
        JSONArray list = new JSONArray();
        double total = 0;
        JSONArray rows = s.arr("carts");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getLong("userId") != me)
                continue;
            JSONObject p = s.byId("products", row.getLong("productId"));
            JSONObject sku = Catalogue.skuOf(p, row.getLong("skuId"));
            double price = Catalogue.price(s, p, sku);
            total += price * row.getInt("num");
            String id = String.valueOf(row.getLong("id"));
            list.put(cartJson(r, id, "1", "0", p, sku, row, price));
            JSONArray gifts = p.optJSONArray("gifts");
            for (int g = 0; gifts != null && g < gifts.length(); g++)
                list.put(cartJson(r, id + "_" + gifts.getLong(g), "2", id, s.byId("products", gifts.getLong(g)), null, row, 0));
        }
        JSONObject d = new JSONObject();
        d.put("CartList", list);
        d.put("totalPrice", StubServer.money(total));
        return d;
    }

    static JSONObject cartJson(StubServer.Req r, String id, String type, String parent, JSONObject p, JSONObject sku, JSONObject row,
                               double price) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("type", type);
        o.put("parentid", parent);
        o.put("goodsid", String.valueOf(p.getLong("id")));
        o.put("skuid", String.valueOf(sku == null ? 0 : sku.getLong("Id")));
        o.put("storeid", String.valueOf(row.optLong("storeId")));
        o.put("goodsnum", String.valueOf(row.getInt("num")));
        o.put("currentPrice", StubServer.money(price));
        o.put("title", p.getString("name"));
        o.put("img_url", Catalogue.image(r, p.getLong("id"), "300x300"));
        o.put("virtual_type", p.optInt("virtualType"));
        JSONObject axes = new JSONObject();
        Catalogue.axis(axes, "unit", sku == null ? null : sku.optJSONArray("unit"));
        Catalogue.axis(axes, "color", sku == null ? null : sku.optJSONArray("color"));
        Catalogue.axis(axes, "package", sku == null ? null : sku.optJSONArray("package"));
        for (String a : new String[] {"unit", "color", "package"}) {
            o.put(a + "_id", axes.getString(a + "_Id"));
            o.put(a + "_basetitle", axes.getString(a + "_Basetitle"));
            o.put(a + "_title", axes.getString(a + "_Title"));
        }
        return o;
    }

    static JSONObject cartRow(StubServer s, JSONObject u, long productId, long skuId) throws JSONException {
        JSONArray rows = s.arr("carts");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getLong("userId") == u.getLong("id") && row.getLong("productId") == productId && row.getLong("skuId") == skuId)
                return row;
        }
        return null;
    }

    /** 改购物车一行的数量：SetPrpductNum（set）给出件数，ModifyPrpductNum 加减一件。 */
    static JSONObject cartNum(StubServer s, StubServer.Req r, boolean set) throws Exception {
        JSONObject row = cartRow(s, r.user(), r.i("productId", 0), r.i("skuid", 0));
        if (row == null)
            return StubServer.fail("1001", "购物车里没有这件商品");
        // “+” 按钮发 add，“−” 按钮发 plus
        int num = set ? r.i("num", 0) : row.getInt("num") + (r.p("type").equals("add") ? 1 : -1);
        if (num < 1)
            return StubServer.fail("1001", "数量不能少于1件");
        String err = checkStock(s.byId("products", row.getLong("productId")), row.getLong("skuId"), num);
        if (err != null)
            return StubServer.fail("1001", err);
        row.put("num", num);
        return StubServer.ok(cart(s, r), "修改成功");
    }

    /** 库存够不够；够则为 null。 */
    static String checkStock(JSONObject p, long skuId, int num) throws JSONException {
        JSONObject sku = Catalogue.skuOf(p, skuId);
        if (skuId != 0 && sku == null)
            return "商品规格不存在";
        int stock = sku != null ? sku.optInt("Stock") : Catalogue.stock(p);
        if (stock <= 0)
            return "商品已售罄";
        if (num > stock)
            return "库存不足，仅剩" + stock + "件";
        return null;
    }

    /** 扣（qty 为负则退回）库存并记销量。 */
    static void take(StubServer s, JSONObject p, long skuId, int qty) throws JSONException {
        JSONObject sku = Catalogue.skuOf(p, skuId);
        if (sku != null)
            sku.put("Stock", sku.optInt("Stock") - qty);
        else if (p.optJSONArray("skus") == null || p.getJSONArray("skus").length() == 0)
            p.put("stock", p.optInt("stock") - qty);
        p.put("sales", p.optInt("sales") + qty);
    }

    // ---------------------------------------------------------------- order helpers

    static JSONObject line(long productId, long skuId, double price, int qty, boolean gift) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("productId", productId);
        o.put("skuId", skuId);
        o.put("price", price);
        o.put("quantity", qty);
        if (gift)
            o.put("gift", true);
        return o;
    }

    static String orderNo(StubServer s, String time, long id) {
        return "B" + time.substring(0, 10).replace("-", "") + String.format("%05d", id);
    }

    static double amount(JSONObject o) throws JSONException {
        double sum = 0;
        JSONArray items = o.getJSONArray("items");
        for (int i = 0; i < items.length(); i++)
            sum += items.getJSONObject(i).getDouble("price") * items.getJSONObject(i).getInt("quantity");
        return sum;
    }

    static long fen(JSONObject o) throws JSONException {
        return Math.round(amount(o) * 100);
    }

    /** 返利（收益）：每件商品的返利乘数量。 */
    static double profit(StubServer s, JSONObject o) throws JSONException {
        double sum = 0;
        JSONArray items = o.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            if (!it.optBoolean("gift"))
                sum += s.byId("products", it.getLong("productId")).optDouble("rebates") * it.getInt("quantity");
        }
        return sum;
    }

    static boolean paid(JSONObject o) {
        int st = o.optInt("status");
        return st >= 2 && st <= 4;
    }

    /** 当前用户能看到的订单：店长看本店全部，店员看自己卖出的。 */
    static List<JSONObject> scope(StubServer s, StubServer.Req r) throws Exception {
        JSONObject u = r.user();
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = s.arr("orders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (u.getInt("IdentityId") == 1 ? o.getLong("storeId") == u.optLong("storeId") : o.getLong("sellerId") == u.getLong("id"))
                list.add(o);
        }
        return list;
    }

    static JSONObject myOrder(StubServer s, StubServer.Req r, JSONObject o) throws Exception {
        r.user();
        if (o == null)
            return null;
        for (JSONObject mine : scope(s, r))
            if (mine == o)
                return o;
        return null;
    }

    static JSONObject orderRow(StubServer s, StubServer.Req r, JSONObject o) throws JSONException {
        JSONObject d = new JSONObject();
        d.put("id", o.getLong("id"));
        d.put("orderNo", o.getString("orderNo"));
        d.put("consignee", o.optString("consignee"));
        d.put("addtime", o.getString("time"));
        d.put("phoneNumber", o.optString("phoneNumber"));
        d.put("deliveryAddress", o.optString("deliveryAddress"));
        StringBuilder names = new StringBuilder();
        int qty = 0;
        long first = 0;
        JSONArray items = o.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            if (it.optBoolean("gift"))
                continue;
            JSONObject p = s.byId("products", it.getLong("productId"));
            names.append(names.length() > 0 ? "、" : "").append(p.getString("name"));
            qty += it.getInt("quantity");
            if (first == 0)
                first = p.getLong("id");
        }
        d.put("product", names.toString());
        d.put("productPrice", StubServer.money(amount(o)));
        d.put("quantity", String.valueOf(qty));
        d.put("productImage", Catalogue.image(r, first, "300x300"));
        d.put("payurl", StubServer.url(r, "page/pay/" + o.getString("orderNo")));
        d.put("status", o.getInt("status"));
        d.put("statusName", STATUS[o.getInt("status")]);
        d.put("payment", o.optInt("payment"));
        return d;
    }

    /** 支付信息：CommitOrder 与 GainPayInfo 共用。金额单位为分。 */
    static JSONObject payInfo(StubServer s, StubServer.Req r, JSONObject o) throws Exception {
        String no = o.getString("orderNo");
        JSONObject d = new JSONObject();
        d.put("payOrdeNo", no);
        d.put("payTitle", orderRow(s, r, o).getString("product"));
        d.put("payAmount", fen(o));
        d.put("payReamrk", "订单" + no + "，共" + StubServer.money(amount(o)) + "元");
        d.put("payment", o.getInt("payment"));
        d.put("frontUrl", StubServer.url(r, "page/pay/" + no));
        d.put("backUrl", StubServer.url(r, "PayServer/Pay/PayCallBack"));
        d.put("tn", o.getInt("payment") == 97 ? "tn=" + md5(no + "unionpay").substring(0, 21) : "");
        JSONObject ext = new JSONObject();
        if (o.getInt("payment") == 16) {
            String nonce = md5(no + System.nanoTime()).substring(0, 16);
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            ext.put("appid", "wx_stub_app");
            ext.put("partnerid", "1900000109");
            ext.put("prepayid", "wx" + md5(no).substring(0, 28));
            ext.put("noncestr", nonce);
            ext.put("timestamp", ts);
            ext.put("package", "Sign=WXPay");
            ext.put("sign", md5(ext.getString("prepayid") + nonce + ts).toUpperCase());
        }
        d.put("ExtendData", ext);
        return d;
    }

    /** 新建一条办理号码核验记录，预下单号取 5000 + id。 */
    static JSONObject newContract(StubServer s, String phone, String code, String virtualType) throws JSONException {
        JSONObject c = new JSONObject();
        c.put("id", s.nextId("contracts"));
        c.put("orderNo", orderNo(s, StubServer.now(), 5000 + c.getLong("id")));
        c.put("phone", phone);
        c.put("code", code);
        c.put("virtualType", virtualType);
        c.put("time", StubServer.now());
        s.arr("contracts").put(c);
        return c;
    }

    /** 已核验（且未用过）的办理号码记录；checked 为 false 时取最近一条。 */
    static JSONObject contract(StubServer s, String phone, boolean checked) throws JSONException {
        JSONArray all = s.arr("contracts");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("phone").equals(phone) && (!checked || (c.optBoolean("checked") && !c.optBoolean("used"))))
                return c;
        }
        return null;
    }

    /** 中国移动号段。 */
    static boolean isMobile(String phone) {
        return phone.matches("^1(3[4-9]|47|5[012789]|78|8[23478]|9[578])\\d{8}$");
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
