// Stand-in for the app's backend: catalogue (products, categories, brands, banners, activities),
// the goods of each store, praise, shares and product groups.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Catalogue {

    static final int PAGE = 20;

    static void register(StubServer s) {
        // ---------------------------------------------------------------- lists
        StubServer.Action recommend = r -> {
            JSONObject store = r.myStore();
            JSONArray out = new JSONArray();
            for (JSONObject p : products(s))
                if (p.optBoolean("recommend"))
                    out.put(item(s, r, p, store));
            return StubServer.ok(out, out.length() == 0 ? "今日暂无推荐" : "获取成功");
        };
        s.on("ProductServer/Product/TodayRecommed", recommend);
        s.on("todayRecommedList", r -> {
            r.user();
            return recommend.run(r);
        });
        StubServer.Action category = r -> {
            JSONObject store = r.myStore();
            boolean self = r.p("showself").equals("1");
            boolean ref = r.p("showref").equals("1");
            JSONArray out = new JSONArray();
            JSONArray all = s.arr("categories");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = new JSONObject(all.getJSONObject(i).toString());
                List<JSONObject> goods = filter(s, products(s), c.getLong("Id"), 0);
                c.put("ImgUrl", StubServer.url(r, c.optString("ImgUrl")));
                // showref=1：只列本分类商品用到的品牌；showself=1：带上本店在该分类的商品数
                c.put("Brands", brands(s, ref ? goods : products(s)));
                c.put("ProductCount", goods.size());
                if (self) {
                    goods.removeIf(p -> store == null || !inStore(store, p.optLong("id")));
                    c.put("SelfCount", goods.size());
                }
                out.put(c);
            }
            return StubServer.ok(out, "获取成功");
        };
        s.on("ProductServer/Product/GetCategory", category);
        s.on("ProductServer/Product/GetBusiness", r -> {
            JSONArray out = new JSONArray();
            JSONArray all = s.arr("brands");
            for (int i = 0; i < all.length(); i++) {
                JSONObject b = new JSONObject(all.getJSONObject(i).toString());
                JSONArray cats = new JSONArray();
                for (JSONObject p : products(s))
                    if (p.getLong("brandId") == b.getLong("BrandId") && !contains(cats, p.getLong("categoryId")))
                        cats.put(p.getLong("categoryId"));
                b.put("Categorys", cats);
                out.put(b);
            }
            return StubServer.ok(out, "获取成功");
        });
        s.on("ProductServer/Product/GetProuctByList", r -> {
            JSONObject store = r.myStore();
            List<JSONObject> goods = filter(s, products(s), r.i("categoryId", 0), r.i("brandId", 0));
            // sequence 1 升序、0 降序（分类页的排序菜单对 1 显示向上的箭头）
            sort(goods, r.i("sort", 1), r.p("sequence").equals("0"), null);
            JSONArray out = new JSONArray();
            for (JSONObject p : page(goods, r.i("page", 1), PAGE))
                out.put(item(s, r, p, store));
            return StubServer.ok(out, out.length() == 0 ? "没有更多商品了" : "获取成功");
        });
        s.on("ProductServer/Product/GetRoamProuctByList", r -> {
            JSONObject me = r.myStore();
            List<JSONObject> pairs = new ArrayList<>();
            JSONArray stores = s.arr("stores");
            for (int i = 0; i < stores.length(); i++)
                for (JSONObject p : filter(s, storeProducts(s, stores.getJSONObject(i)), r.i("categoryId", 0), r.i("brandId", 0))) {
                    JSONObject pair = new JSONObject(p.toString());
                    pair.put("_store", stores.getJSONObject(i).getLong("id"));
                    pairs.add(pair);
                }
            sort(pairs, r.i("sort", 1), true, null);
            JSONArray out = new JSONArray();
            for (JSONObject p : page(pairs, r.i("page", 1), PAGE)) {
                JSONObject o = item(s, r, s.byId("products", p.getLong("id")), s.byId("stores", p.getLong("_store")));
                o.put("flage", me != null && inStore(me, p.getLong("id")) ? "1" : "0");
                out.put(o);
            }
            return StubServer.ok(out, out.length() == 0 ? "没有更多商品了" : "获取成功");
        });
        s.on("ProductServer/Product/GetStoreProductList", r -> {
            JSONObject store = r.store();
            if (store == null)
                return StubServer.fail("1001", "您还没有店铺");
            int sort = r.i("sort", 6);
            int cat = sort == 9 || !r.p("categoryId").isEmpty() ? r.i("categoryId", 0) : 0;
            List<JSONObject> goods = filter(s, storeProducts(s, store), cat, 0);
            String kw = r.p("keyword").trim();
            if (!kw.isEmpty())
                goods.removeIf(p -> !p.optString("name").contains(kw) && !p.optString("description").contains(kw));
            // sequence 1 升序、0 降序（与分类商品一致；筛选菜单对 1 显示向上的箭头），不传时按 1
            sort(goods, sort, r.p("sequence", "1").equals("0"), store);
            JSONArray out = new JSONArray();
            for (JSONObject p : page(goods, r.i("page", 1), PAGE))
                out.put(item(s, r, p, store));
            // 没有商品时 Data 为 null：小店页据此显示 Message 或“没有更多商品了”
            return out.length() == 0 ? StubServer.ok(null, goods.isEmpty() ? "店铺里还没有商品" : "没有更多商品了")
                    : StubServer.ok(out, "获取成功");
        });
        s.on("choiceProducts", r -> {
            JSONObject store = r.store();
            List<JSONObject> goods = products(s);
            if (store != null)
                goods.removeIf(p -> inStore(store, p.optLong("id")));
            JSONArray out = new JSONArray();
            for (JSONObject p : page(goods, r.i("pageindex", 1), PAGE))
                out.put(item(s, r, p, store));
            return StubServer.ok(out, out.length() == 0 ? "没有可选的商品了" : "获取成功");
        });

        // ---------------------------------------------------------------- detail
        s.on("ProductServer/Product/GetProductById", r -> {
            JSONObject store = r.myStore();
            JSONObject p = s.find("products", "id", r.p("id").trim());
            if (p == null)
                return StubServer.fail("1001", "商品不存在");
            return StubServer.ok(detail(s, r, p, store), "获取成功");
        });
        s.on("ProductServer/Product/GetSpecialContentByProductId", r -> {
            JSONObject p = s.find("products", "id", r.p("productId").trim());
            if (p == null)
                return StubServer.fail("1001", "商品不存在");
            return StubServer.ok(p.optString("summary", p.getString("name")) + " 仅售" + StubServer.money(price(s, p, null)) + "元",
                    "获取成功");
        });

        // ---------------------------------------------------------------- my store's goods
        s.on("ProductServer/Product/AddProducts", r -> add(s, r, r.p("productIds")));
        s.on("saveProducts", r -> add(s, r, r.p("productIds")));
        s.on("ProductServer/Product/DeleteProduct", r -> {
            JSONObject store = r.store();
            if (store == null || r.user().getInt("IdentityId") != 1)
                return StubServer.fail("1001", "只有店长可以删除商品");
            int removed = 0;
            for (long id : ids(r.p("productIds"))) {
                JSONArray list = store.getJSONArray("products");
                for (int i = 0; i < list.length(); i++)
                    if (list.getJSONObject(i).getLong("productId") == id) {
                        list.remove(i);
                        removed++;
                        break;
                    }
            }
            if (removed == 0)
                return StubServer.fail("1001", "该商品不在您的店铺中");
            // 商品组里去掉已下架的商品，不足两件的组一并删除
            JSONArray groups = store.getJSONArray("groups");
            for (int i = groups.length() - 1; i >= 0; i--) {
                JSONArray kept = new JSONArray();
                JSONArray in = groups.getJSONObject(i).getJSONArray("productIds");
                for (int j = 0; j < in.length(); j++)
                    if (inStore(store, in.getLong(j)))
                        kept.put(in.getLong(j));
                groups.getJSONObject(i).put("productIds", kept);
                if (kept.length() < 2)
                    groups.remove(i);
            }
            return StubServer.ok(null, "删除成功");
        });
        s.on("EditProduct", r -> {
            JSONObject store = r.store();
            JSONObject entry = store == null ? null : storeEntry(store, Long.parseLong(r.p("productid").trim()));
            if (entry == null)
                return StubServer.fail("1001", "该商品不在您的店铺中");
            entry.put("description", r.p("description"));
            return StubServer.ok(item(s, r, s.byId("products", entry.getLong("productId")), store), "商品描述已保存");
        });
        s.on("ProductServer/ProductHandle/Zan", r -> {
            long me = r.user().getLong("id");
            JSONObject p = s.find("products", "id", r.p("id").trim());
            if (p == null)
                return StubServer.fail("1001", "商品不存在");
            JSONArray by = p.optJSONArray("praisedBy");
            if (by == null) {
                by = new JSONArray();
                p.put("praisedBy", by);
            }
            JSONObject d = new JSONObject();
            if (contains(by, me)) {
                d.put("status", "0");
                d.put("curCount", String.valueOf(p.optInt("superb")));
                return StubServer.ok(d, "您已经赞过了");
            }
            by.put(me);
            p.put("superb", p.optInt("superb") + 1);
            d.put("status", "1");
            d.put("curCount", String.valueOf(p.getInt("superb")));
            return StubServer.ok(d, "点赞成功");
        });
        s.on("ProductServer/Product/AddProductShare", r -> {
            JSONObject u = r.user();
            JSONObject p = s.find("products", "id", r.p("productid").trim());
            if (p == null)
                return StubServer.fail("1001", "商品不存在");
            JSONObject share = new JSONObject();
            share.put("id", s.nextId("shares"));
            share.put("storeId", Long.parseLong(r.p("storeid", String.valueOf(u.optLong("storeId"))).trim()));
            share.put("userId", u.getLong("id"));
            share.put("productId", p.getLong("id"));
            share.put("integralId", r.p("integralid"));
            share.put("sharetype", r.p("sharetype"));
            share.put("time", StubServer.now());
            s.arr("shares").put(share);
            JSONObject d = new JSONObject();
            d.put("shareId", share.getLong("id"));
            d.put("shareCount", Stats.count(s, "shares", u.getLong("id"), 0, 0, Long.MAX_VALUE, false));
            return StubServer.ok(d, "分享成功");
        });
        s.on("ProductServer/Integral/GainIntegralList", r -> {
            JSONObject u = r.user();
            JSONArray out = new JSONArray();
            int total = 0;
            JSONArray shares = s.arr("shares");
            for (int i = 0; i < shares.length(); i++) {
                JSONObject sh = shares.getJSONObject(i);
                if (sh.getLong("userId") != u.getLong("id"))
                    continue;
                int points = sh.optString("sharetype").equals("1") ? 10 : 5;
                total += points;
                JSONObject o = new JSONObject();
                o.put("id", sh.getLong("id"));
                o.put("productId", sh.getLong("productId"));
                o.put("storeid", String.valueOf(sh.getLong("storeId")));
                o.put("integral", points);
                o.put("addtime", sh.getString("time"));
                out.put(o);
            }
            JSONObject d = new JSONObject();
            d.put("totalIntegral", total);
            d.put("list", out);
            return StubServer.ok(d, "获取成功");
        });

        // ---------------------------------------------------------------- banners and activities
        s.on("ProductServer/Advertisement/GainAdvertisementList", r -> {
            JSONArray out = new JSONArray();
            JSONArray all = s.arr("banners");
            for (int i = 0; i < all.length(); i++) {
                JSONObject b = new JSONObject(all.getJSONObject(i).toString());
                b.put("activityImage", StubServer.url(r, b.optString("activityImage")));
                b.put("activityUrl", StubServer.url(r, b.optString("activityUrl")));
                out.put(b);
            }
            return StubServer.ok(out, out.length() == 0 ? "暂无广告" : "获取成功");
        });
        s.on("ProductServer/Artivities/GainActivitiesWithBaoKuanOrTeHui", r -> {
            long now = System.currentTimeMillis();
            JSONArray out = new JSONArray();
            JSONArray all = s.arr("activities");
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                JSONArray items = a.getJSONArray("items");
                boolean open = false;
                for (int j = 0; j < items.length(); j++)
                    open |= StubServer.parseTime(items.getJSONObject(j).getString("SellEndTime")) > now;
                if (!open)
                    continue;
                JSONObject o = new JSONObject();
                o.put("id", String.valueOf(a.getLong("id")));
                o.put("type", a.getString("type"));
                o.put("activityName", a.getString("activityName"));
                o.put("activityImage", StubServer.url(r, a.optString("activityImage")));
                o.put("coverImage", StubServer.url(r, a.optString("coverImage")));
                o.put("itemCount", items.length());
                out.put(o);
            }
            return StubServer.ok(out, out.length() == 0 ? "暂无活动" : "获取成功");
        });
        s.on("ProductServer/Artivities/GainActivityById", r -> {
            JSONObject a = s.find("activities", "id", r.p("id").trim());
            if (a == null)
                return StubServer.fail("1001", "活动不存在");
            JSONArray out = new JSONArray();
            JSONArray items = a.getJSONArray("items");
            for (int i = 0; i < items.length(); i++)
                out.put(activityItem(s, r, a, items.getJSONObject(i)));
            return StubServer.ok(out, "获取成功");
        });
        s.on("ProductServer/Artivities/GainActivityByPageAndId", r -> {
            JSONObject a = s.find("activities", "id", r.p("id").trim());
            if (a == null)
                return StubServer.fail("1001", "活动不存在");
            JSONArray out = new JSONArray();
            for (JSONObject it : page(StubServer.list(a.getJSONArray("items")), r.i("page", 1), Math.max(1, r.i("pagesize", 10))))
                out.put(activityItem(s, r, a, it));
            return StubServer.ok(out, out.length() == 0 ? "没有更多商品了" : "获取成功");
        });

        // ---------------------------------------------------------------- product groups
        s.on("AddStoreProductGroup", r -> {
            JSONObject store = r.store();
            if (store == null)
                return groupReply(s, r, null, null, false, "您还没有店铺");
            JSONObject g = new JSONObject();
            g.put("id", nextGroupId(s));
            String err = fillGroup(r, store, g);
            if (err != null)
                return groupReply(s, r, store, null, false, err);
            store.getJSONArray("groups").put(g);
            return groupReply(s, r, store, g, true, "商品组已创建");
        });
        s.on("EditStoreProductGroup", r -> {
            JSONObject store = r.store();
            JSONObject g = store == null ? null : group(store, r.p("groupId"));
            if (g == null)
                return groupReply(s, r, store, null, false, "商品组不存在");
            JSONObject copy = new JSONObject(g.toString());
            String err = fillGroup(r, store, copy);
            if (err != null)
                return groupReply(s, r, store, null, false, err);
            for (String k : new String[] {"title", "description", "productIds"})
                g.put(k, copy.get(k));
            return groupReply(s, r, store, g, true, "商品组已保存");
        });
        s.on("DeleteStoreProductGroup", r -> {
            JSONObject store = r.store();
            JSONObject g = store == null ? null : group(store, r.p("groupId"));
            if (g == null)
                return groupReply(s, r, store, null, false, "商品组不存在");
            JSONArray groups = store.getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++)
                if (groups.getJSONObject(i) == g)
                    groups.remove(i);
            return groupReply(s, r, store, null, true, "商品组已删除");
        });
    }

    static void prepare(StubServer s) throws JSONException {
        JSONArray stores = s.arr("stores");
        for (int i = 0; i < stores.length(); i++) {
            if (!stores.getJSONObject(i).has("products"))
                stores.getJSONObject(i).put("products", new JSONArray());
            if (!stores.getJSONObject(i).has("groups"))
                stores.getJSONObject(i).put("groups", new JSONArray());
        }
    }

    // ---------------------------------------------------------------- reply shapes

    /** 列表条目：今日推荐、分类商品、店铺商品共用一套字段。 */
    static JSONObject item(StubServer s, StubServer.Req r, JSONObject p, JSONObject store) throws JSONException {
        long id = p.getLong("id");
        JSONObject entry = store == null ? null : storeEntry(store, id);
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("productName", p.getString("name"));
        o.put("productDescription", entry != null && entry.has("description") ? entry.getString("description") : p.optString("description"));
        o.put("productPrice", StubServer.money(price(s, p, null)));
        o.put("marketPrice", StubServer.money(p.optDouble("marketPrice")));
        o.put("rebates", StubServer.money(p.optDouble("rebates")));
        o.put("stock", String.valueOf(stock(p)));
        o.put("sales", String.valueOf(p.optInt("sales")));
        o.put("Superb", String.valueOf(p.optInt("superb")));
        o.put("VirtualType", p.optInt("virtualType"));
        o.put("virtual_type", p.optInt("virtualType"));
        o.put("flage", entry != null ? "1" : "0");
        o.put("storeid", store == null ? "0" : String.valueOf(store.getLong("id")));
        o.put("categoryId", p.optLong("categoryId"));
        o.put("brandId", p.optLong("brandId"));
        String page = pageUrl(r, id, store);
        o.put("url", page);
        o.put("previewUrl", page + "&share=1");
        o.put("productImage", image(r, id, null));
        o.put("productImage_720_470", image(r, id, "720x470"));
        o.put("productImage_688_320", image(r, id, "688x320"));
        o.put("productImage_300_300", image(r, id, "300x300"));
        if (entry != null)
            o.put("addtime", entry.optString("time"));
        return o;
    }

    static JSONObject detail(StubServer s, StubServer.Req r, JSONObject p, JSONObject store) throws JSONException {
        long id = p.getLong("id");
        JSONObject o = new JSONObject();
        o.put("Id", id);
        o.put("ProductName", p.getString("name"));
        o.put("MarketPrice", StubServer.money(p.optDouble("marketPrice")));
        o.put("SellPrice", StubServer.money(price(s, p, null)));
        o.put("Rebates", StubServer.money(p.optDouble("rebates")));
        o.put("Stock", String.valueOf(stock(p)));
        o.put("Sales", String.valueOf(p.optInt("sales")));
        o.put("Superb", String.valueOf(p.optInt("superb")));
        o.put("virtual_type", p.optInt("virtualType"));
        o.put("ReturnMoney7day", p.optInt("returnMoney7day"));
        o.put("IsAdded", store != null && inStore(store, id) ? 1 : 0);
        o.put("Summary", p.optString("summary"));
        String page = pageUrl(r, id, store);
        o.put("Url", page);
        o.put("PreviewUrl", page + "&share=1");
        o.put("ActivityShareUrl", page + "&share=1");
        o.put("Image_300_300", image(r, id, "300x300"));
        JSONArray gifts = new JSONArray();
        JSONArray g = p.optJSONArray("gifts");
        for (int i = 0; g != null && i < g.length(); i++) {
            JSONObject gp = s.byId("products", g.getLong(i));
            JSONObject go = new JSONObject();
            go.put("Id", gp.getLong("id"));
            go.put("ProductName", gp.getString("name"));
            go.put("ImageUrl", image(r, gp.getLong("id"), "300x300"));
            go.put("SellPrice", StubServer.money(gp.optDouble("price")));
            gifts.put(go);
        }
        o.put("Gifts", gifts);
        JSONArray albums = new JSONArray();
        JSONArray a = p.optJSONArray("albums");
        for (int i = 0; a != null && i < a.length(); i++)
            albums.put(new JSONObject().put("original_path", StubServer.url(r, a.getString(i))));
        o.put("Albums", albums);
        JSONArray skus = new JSONArray();
        JSONArray k = p.optJSONArray("skus");
        for (int i = 0; k != null && i < k.length(); i++)
            skus.put(sku(s, r, p, k.getJSONObject(i)));
        o.put("Skus", skus);
        return o;
    }

    static JSONObject sku(StubServer s, StubServer.Req r, JSONObject p, JSONObject k) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Id", String.valueOf(k.getLong("Id")));
        o.put("Price", StubServer.money(price(s, p, k)));
        o.put("Stock", String.valueOf(k.optInt("Stock")));
        o.put("Sku_Img", image(r, p.getLong("id"), "sku" + k.getLong("Id")));
        axis(o, "Unit", k.optJSONArray("unit"));
        axis(o, "Color", k.optJSONArray("color"));
        axis(o, "Package", k.optJSONArray("package"));
        return o;
    }

    /** 规格的一个维度：[id, 维度名, 取值]；没有则 id 为 "0"。 */
    static void axis(JSONObject o, String name, JSONArray a) throws JSONException {
        o.put(name + "_Id", a == null ? "0" : String.valueOf(a.getLong(0)));
        o.put(name + "_Basetitle", a == null ? "" : a.getString(1));
        o.put(name + "_Title", a == null ? "" : a.getString(2));
    }

    static JSONObject activityItem(StubServer s, StubServer.Req r, JSONObject a, JSONObject it) throws JSONException {
        JSONObject p = s.byId("products", it.getLong("productId"));
        JSONObject o = new JSONObject();
        o.put("id", String.valueOf(it.getLong("id")));
        o.put("productId", p.getLong("id"));
        o.put("title", p.getString("name"));
        o.put("img_url", image(r, p.getLong("id"), "300x300"));
        o.put("sell_price", StubServer.money(it.getDouble("sell_price")));
        o.put("market_price", StubServer.money(p.optDouble("price")));
        o.put("rebates", StubServer.money(p.optDouble("rebates")));
        o.put("virtual_type", p.optInt("virtualType"));
        o.put("stock", String.valueOf(stock(p)));
        o.put("link_url", pageUrl(r, p.getLong("id"), r.myStore()) + "&share=1&activity=" + a.getLong("id"));
        o.put("SellStartTime", it.getString("SellStartTime"));
        o.put("SellEndTime", it.getString("SellEndTime"));
        o.put("CurrentTime", StubServer.now());
        o.put("activityName", a.getString("activityName"));
        o.put("activityImage", StubServer.url(r, a.optString("activityImage")));
        o.put("activityUrl", StubServer.url(r, "page/activity/" + a.getLong("id")));
        return o;
    }

    /** 商品组回复：productGroup 为保存的那一组（only），没有 only 时为店铺的全部组。 */
    static JSONObject groupReply(StubServer s, StubServer.Req r, JSONObject store, JSONObject only, boolean ok, String msg)
            throws JSONException {
        JSONArray groups = new JSONArray();
        JSONArray gs = only != null ? new JSONArray().put(only) : store == null ? new JSONArray() : store.getJSONArray("groups");
        for (int i = 0; i < gs.length(); i++) {
            JSONObject g = gs.getJSONObject(i);
            JSONObject o = new JSONObject();
            o.put("id", g.getLong("id"));
            o.put("title", g.getString("title"));
            o.put("description", g.optString("description"));
            JSONArray prods = new JSONArray();
            JSONArray ids = g.getJSONArray("productIds");
            for (int j = 0; j < ids.length(); j++) {
                JSONObject it = item(s, r, s.byId("products", ids.getLong(j)), store);
                JSONObject po = new JSONObject();
                for (String k : new String[] {"id", "productName", "productPrice", "rebates", "url", "productImage_300_300"})
                    po.put(k, it.get(k));
                prods.put(po);
            }
            o.put("product", prods);
            groups.put(o);
        }
        JSONObject reply = ok ? StubServer.ok(groups, msg) : StubServer.fail("1001", msg);
        reply.put("result", ok);
        reply.put("productGroup", groups);
        return reply;
    }

    static String fillGroup(StubServer.Req r, JSONObject store, JSONObject g) throws JSONException {
        String title = r.p("title").trim();
        if (title.isEmpty())
            return "请输入商品组名称";
        List<Long> ids = ids(r.p("productId"));
        if (ids.size() < 2)
            return "商品组至少需要两件商品";
        JSONArray list = new JSONArray();
        for (long id : ids) {
            if (!inStore(store, id))
                return "商品组只能包含本店的商品";
            if (!contains(list, id))
                list.put(id);
        }
        g.put("title", title);
        g.put("description", r.p("description"));
        g.put("productIds", list);
        return null;
    }

    static JSONObject group(JSONObject store, String id) throws JSONException {
        return StubServer.find(store.getJSONArray("groups"), "id", id.trim());
    }

    static long nextGroupId(StubServer s) throws JSONException {
        long max = 0;
        JSONArray stores = s.arr("stores");
        for (int i = 0; i < stores.length(); i++) {
            JSONArray gs = stores.getJSONObject(i).getJSONArray("groups");
            for (int j = 0; j < gs.length(); j++)
                max = Math.max(max, gs.getJSONObject(j).getLong("id"));
        }
        return max + 1;
    }

    static JSONObject add(StubServer s, StubServer.Req r, String idsText) throws Exception {
        JSONObject store = r.store();
        if (store == null || r.user().getInt("IdentityId") != 1)
            return StubServer.fail("1001", "只有店长可以添加商品");
        List<Long> ids = ids(idsText);
        if (ids.isEmpty())
            return StubServer.fail("1001", "请选择商品");
        int added = 0;
        for (long id : ids) {
            if (s.byId("products", id) == null)
                return StubServer.fail("1001", "商品不存在");
            if (inStore(store, id))
                continue;
            JSONObject entry = new JSONObject();
            entry.put("productId", id);
            entry.put("time", StubServer.now());
            store.getJSONArray("products").put(entry);
            added++;
        }
        if (added == 0)
            return StubServer.fail("1001", "该商品已在您的店铺中");
        return StubServer.ok(null, "添加成功");
    }

    // ---------------------------------------------------------------- catalogue helpers

    static List<JSONObject> products(StubServer s) throws JSONException {
        return StubServer.list(s.arr("products"));
    }

    /** 店铺里的商品，带上架时间 _added。 */
    static List<JSONObject> storeProducts(StubServer s, JSONObject store) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray entries = store.getJSONArray("products");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject p = new JSONObject(s.byId("products", entries.getJSONObject(i).getLong("productId")).toString());
            p.put("_added", entries.getJSONObject(i).optString("time"));
            list.add(p);
        }
        return list;
    }

    static JSONObject storeEntry(JSONObject store, long productId) throws JSONException {
        return StubServer.find(store.getJSONArray("products"), "productId", String.valueOf(productId));
    }

    static boolean inStore(JSONObject store, long productId) {
        try {
            return storeEntry(store, productId) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    /** 按分类（本级或上级）和品牌筛选；0 表示不限。 */
    static List<JSONObject> filter(StubServer s, List<JSONObject> in, long categoryId, long brandId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : in) {
            long c = p.getLong("categoryId");
            if (categoryId != 0 && c != categoryId && parentOf(s, c) != categoryId)
                continue;
            if (brandId != 0 && p.getLong("brandId") != brandId)
                continue;
            out.add(p);
        }
        return out;
    }

    static long parentOf(StubServer s, long categoryId) throws JSONException {
        JSONArray all = s.arr("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONArray childs = all.getJSONObject(i).getJSONArray("Childs");
            for (int j = 0; j < childs.length(); j++)
                if (childs.getJSONObject(j).getLong("Id") == categoryId)
                    return all.getJSONObject(i).getLong("Id");
        }
        return 0;
    }

    static JSONArray brands(StubServer s, List<JSONObject> goods) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = s.arr("brands");
        for (int i = 0; i < all.length(); i++)
            for (JSONObject p : goods)
                if (p.getLong("brandId") == all.getJSONObject(i).getLong("BrandId")) {
                    out.put(all.getJSONObject(i));
                    break;
                }
        return out;
    }

    /**
     * 排序：GetProuctByList 用 1 默认 2 价格 3 销量 4 返利 5 库存 6 上架时间；店铺列表用 2 销量 6 上架时间
     * 7 价格 8 返利 9 三级分类（默认序）。desc 为 true 时从大到小。
     */
    static void sort(List<JSONObject> list, int sort, boolean desc, JSONObject store) {
        boolean shop = store != null;
        Comparator<JSONObject> c;
        if ((!shop && sort == 2) || (shop && sort == 7))
            c = Comparator.comparingDouble(p -> p.optDouble("price"));
        else if ((!shop && sort == 3) || (shop && sort == 2))
            c = Comparator.comparingInt(p -> p.optInt("sales"));
        else if ((!shop && sort == 4) || (shop && sort == 8))
            c = Comparator.comparingDouble(p -> p.optDouble("rebates"));
        else if (!shop && sort == 5)
            c = Comparator.comparingInt(Catalogue::stock);
        else if (sort == 6)
            c = Comparator.comparing(p -> p.optString("_added", p.optString("time")));
        else {
            // 默认：推荐的在前，再按编号
            list.sort(Comparator.comparing((JSONObject p) -> !p.optBoolean("recommend")).thenComparingLong(p -> p.optLong("id")));
            return;
        }
        list.sort(desc ? c.reversed() : c);
    }

    static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
    }

    /** 商品库存：有规格时是各规格库存之和。 */
    static int stock(JSONObject p) {
        JSONArray skus = p.optJSONArray("skus");
        if (skus == null || skus.length() == 0)
            return p.optInt("stock");
        int sum = 0;
        for (int i = 0; i < skus.length(); i++)
            sum += skus.optJSONObject(i).optInt("Stock");
        return sum;
    }

    /** 当前售价：规格价或商品价；活动进行中时按活动价让利（规格价减同样的差额）。 */
    static double price(StubServer s, JSONObject p, JSONObject sku) throws JSONException {
        double base = sku != null ? sku.optDouble("Price", p.optDouble("price")) : p.optDouble("price");
        long now = System.currentTimeMillis();
        JSONArray acts = s.arr("activities");
        for (int i = 0; i < acts.length(); i++) {
            JSONArray items = acts.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject it = items.getJSONObject(j);
                if (it.getLong("productId") == p.getLong("id") && StubServer.parseTime(it.getString("SellStartTime")) <= now
                        && StubServer.parseTime(it.getString("SellEndTime")) > now)
                    return Math.max(0, base - (p.optDouble("price") - it.getDouble("sell_price")));
            }
        }
        return base;
    }

    static JSONObject skuOf(JSONObject p, long skuId) throws JSONException {
        return StubServer.find(p.optJSONArray("skus"), "Id", String.valueOf(skuId));
    }

    static String pageUrl(StubServer.Req r, long productId, JSONObject store) throws JSONException {
        return StubServer.url(r, "page/product/" + productId + "?store=" + (store == null ? 0 : store.getLong("id"))
                + "&u=" + (r.me == null ? 0 : r.me.getLong("id")));
    }

    /** 商品图片地址；size 如 "300x300"，由本服务器生成。 */
    static String image(StubServer.Req r, long productId, String size) {
        return StubServer.url(r, "img/product-" + productId + (size == null ? "" : "-" + size) + ".png");
    }

    static List<Long> ids(String text) {
        List<Long> out = new ArrayList<>();
        for (String t : text.split("[,，\\s]+"))
            if (t.matches("\\d+"))
                out.add(Long.parseLong(t));
        return out;
    }

    static boolean contains(JSONArray a, long v) {
        for (int i = 0; i < a.length(); i++)
            if (a.optLong(i) == v)
                return true;
        return false;
    }
}
