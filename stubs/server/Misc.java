// Stand-in for the app's backend: version check and update package, app start and debug reports,
// wish wall, promotions, store notices, device info, picture upload and the files served by GET
// (generated pictures, uploads, the update package, simple web pages that count visits).
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class Misc {

    static void register(StubServer s) {
        // ---------------------------------------------------------------- app start, version, debug
        s.on("SoapApiServer/Version/CheckVersionForIos", r -> {
            JSONObject latest = latest(s);
            JSONObject d = new JSONObject();
            boolean newer = latest != null && latest.getInt("version") > r.i("version", 0) && latest.has("file");
            d.put("status", newer ? 1 : 0);
            if (latest != null) {
                d.put("version", latest.getInt("version"));
                d.put("vcode", latest.getString("vcode"));
                d.put("name", latest.optString("name"));
                d.put("des", latest.optString("des"));
            }
            if (newer) {
                d.put("url", StubServer.url(r, "apk/" + latest.getString("file")));
                d.put("size", s.files.get("apk/" + latest.getString("file")).length);
            }
            return StubServer.ok(d, newer ? "发现新版本" : "已是最新版本");
        });
        s.on("SoapApiServer/AppStart/InitApp", r -> {
            JSONObject latest = latest(s);
            JSONObject d = new JSONObject();
            d.put("CurrentTime", StubServer.now());
            d.put("origin", r.p("origin"));
            d.put("latestVersion", latest == null ? 0 : latest.getInt("version"));
            d.put("latestVcode", latest == null ? "" : latest.getString("vcode"));
            d.put("isLogin", r.me != null);
            return StubServer.ok(d, "启动成功");
        });
        s.on("SoapApiServer/Test/ReportDebug", r -> {
            if (r.p("name").trim().isEmpty())
                return StubServer.fail("1001", "缺少日志名称");
            JSONObject e = new JSONObject();
            e.put("id", s.nextId("debugLog"));
            e.put("name", r.p("name"));
            e.put("value", r.p("value"));
            e.put("userId", r.me == null ? 0 : r.me.getLong("id"));
            e.put("time", StubServer.now());
            s.arr("debugLog").put(e);
            System.out.println("[debug] " + r.p("name") + " " + r.p("value"));
            return StubServer.ok(new JSONObject().put("id", e.getLong("id")), "已记录");
        });
        s.on("sendDeviceInfo", r -> {
            JSONObject u = r.user();
            JSONObject info = new JSONObject(r.p("device_info", "{}"));
            info.put("time", StubServer.now());
            u.put("deviceInfo", info);
            return StubServer.ok(info, "设备信息已保存");
        });

        // ---------------------------------------------------------------- picture upload
        s.on("common/VPFileUpload.ashx", r -> {
            if (r.file == null || r.file.length == 0)
                return upload(StubServer.fail("1001", "没有收到图片"), "0", null, null);
            long id = s.nextId("uploads");
            String name = r.p("filename", "image").replaceAll("[^\\w.\\-]", "_");
            String path = "upload/" + id + "-" + name;
            s.files.put(path, r.file);
            String thumb = path;
            if (r.p("isThumbnail").equals("1")) {
                byte[] small = thumbnail(r.file);
                if (small != null) {
                    thumb = "upload/" + id + "-thumb-" + name.replaceAll("\\.\\w+$", "") + ".png";
                    s.files.put(thumb, small);
                }
            }
            JSONObject u = new JSONObject();
            u.put("id", id);
            u.put("name", name);
            u.put("path", path);
            u.put("thumb", thumb);
            u.put("size", r.file.length);
            u.put("time", StubServer.now());
            s.arr("uploads").put(u);
            JSONObject d = new JSONObject();
            d.put("url", StubServer.url(r, path));
            d.put("thumbnail", StubServer.url(r, thumb));
            d.put("size", r.file.length);
            return upload(StubServer.ok(d, "上传成功"), "1", d.getString("url"), d.getString("thumbnail"));
        });

        // ---------------------------------------------------------------- wish wall
        s.on("WishingWallServer/Wish/AddWishing", r -> addWish(s, r, r.p("title"), r.p("content"), new JSONArray()));
        s.on("WishingWallServer/Wish/AddWishingWithImages", r -> addWish(s, r, r.p("Title"), r.p("Content"), images(r.p("imagesJson"))));
        s.on("WishingWallServer/Wish/DeleteWishing", r -> {
            JSONObject u = r.user();
            JSONObject w = s.find("wishes", "id", r.p("wallId").trim());
            if (w == null)
                return StubServer.fail("1001", "心愿不存在");
            if (w.getLong("userId") != u.getLong("id"))
                return StubServer.fail("1001", "只能删除自己的心愿");
            s.remove("wishes", w);
            JSONArray cs = s.arr("comments");
            for (int i = cs.length() - 1; i >= 0; i--)
                if (cs.getJSONObject(i).getLong("wallId") == w.getLong("id"))
                    cs.remove(i);
            return StubServer.ok(null, "心愿已删除");
        });
        s.on("WishingWallServer/Wish/GetWishingWallInfoByPage", r -> {
            JSONObject u = r.user();
            List<Long> only = Catalogue.ids(r.p("userIDs"));
            List<JSONObject> list = new ArrayList<>();
            JSONArray all = s.arr("wishes");
            for (int i = 0; i < all.length(); i++)
                if (only.isEmpty() || only.contains(all.getJSONObject(i).getLong("userId")))
                    list.add(all.getJSONObject(i));
            list.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
            JSONArray out = new JSONArray();
            for (JSONObject w : range(list, r.i("startIndex", 1), r.i("endIndex", 10)))
                out.put(wishJson(s, r, w, u));
            return StubServer.ok(out, out.length() == 0 ? "暂无心愿" : "获取成功");
        });
        s.on("WishingWallServer/Wish/CommentWishing", r -> {
            JSONObject u = r.user();
            JSONObject w = s.find("wishes", "id", r.p("wallId").trim());
            if (w == null)
                return StubServer.fail("1001", "心愿不存在");
            if (r.p("content").trim().isEmpty())
                return StubServer.fail("1001", "请输入评论内容");
            JSONObject c = new JSONObject();
            c.put("id", s.nextId("comments"));
            c.put("wallId", w.getLong("id"));
            c.put("userId", u.getLong("id"));
            c.put("content", r.p("content").trim());
            c.put("replyType", r.p("replyType", "0"));
            c.put("toUser", r.p("toUser"));
            c.put("time", StubServer.now());
            s.arr("comments").put(c);
            return StubServer.ok(commentJson(s, c), "评论成功");
        });
        s.on("WishingWallServer/Wish/GetCommentListByPage", r -> {
            r.user();
            List<JSONObject> list = new ArrayList<>();
            JSONArray all = s.arr("comments");
            for (int i = 0; i < all.length(); i++)
                if (String.valueOf(all.getJSONObject(i).getLong("wallId")).equals(r.p("wallId").trim()))
                    list.add(all.getJSONObject(i));
            JSONArray out = new JSONArray();
            for (JSONObject c : range(list, r.i("startIndex", 1), r.i("endIndex", 10)))
                out.put(commentJson(s, c));
            return StubServer.ok(out, out.length() == 0 ? "暂无评论" : "获取成功");
        });
        s.on("WishingWallServer/Wish/CancelWishingPraise", r -> {
            JSONObject u = r.user();
            JSONObject w = s.find("wishes", "id", r.p("wallId").trim());
            if (w == null)
                return StubServer.fail("1001", "心愿不存在");
            JSONArray by = w.getJSONArray("praises");
            for (int i = 0; i < by.length(); i++)
                if (by.getLong(i) == u.getLong("id")) {
                    by.remove(i);
                    return StubServer.ok(wishJson(s, r, w, u), "已取消赞");
                }
            return StubServer.fail("1001", "您还没有赞过");
        });

        // ---------------------------------------------------------------- promotions
        s.on("getPromotionList", r -> {
            JSONObject store = r.store();
            JSONArray out = new JSONArray();
            JSONArray all = s.arr("promotions");
            for (int i = 0; i < all.length(); i++)
                if (store != null && all.getJSONObject(i).getLong("storeId") == store.getLong("id"))
                    out.put(promotionJson(s, r, all.getJSONObject(i), store));
            return StubServer.ok(out, out.length() == 0 ? "暂无促销" : "获取成功");
        });
        s.on("savePromotions", r -> {
            JSONObject store = r.store();
            JSONObject p = new JSONObject();
            String err = fillPromotion(r, store, p);
            if (err != null)
                return StubServer.fail("1001", err);
            p.put("id", s.nextId("promotions"));
            p.put("storeId", store.getLong("id"));
            s.arr("promotions").put(p);
            return StubServer.ok(promotionJson(s, r, p, store), "促销已发布");
        });
        s.on("editPromotions", r -> {
            JSONObject store = r.store();
            JSONObject p = s.find("promotions", "id", r.p("promotionID").trim());
            if (p == null || store == null || p.getLong("storeId") != store.getLong("id"))
                return StubServer.fail("1001", "促销不存在");
            JSONObject copy = new JSONObject(p.toString());
            String err = fillPromotion(r, store, copy);
            if (err != null)
                return StubServer.fail("1001", err);
            for (String k : new String[] {"products", "discount", "effective", "end", "offersDescription", "Images"})
                p.put(k, copy.get(k));
            return StubServer.ok(promotionJson(s, r, p, store), "促销已修改");
        });
        s.on("showPromotions", r -> {
            JSONObject store = r.store();
            JSONObject p = s.find("promotions", "id", r.p("promotionId").trim());
            if (p == null || store == null || p.getLong("storeId") != store.getLong("id"))
                return StubServer.fail("1001", "促销不存在");
            return StubServer.ok(promotionJson(s, r, p, store), "获取成功");
        });
        s.on("sendPromotionsSms", r -> {
            JSONObject store = r.store();
            List<String> phones = new ArrayList<>();
            for (String t : r.p("mobilePhone").split("[,，;\\s]+"))
                if (t.matches("^1[3-9]\\d{9}$"))
                    phones.add(t);
            if (phones.isEmpty())
                return StubServer.fail("1001", "请输入正确的手机号码");
            StringBuilder text = new StringBuilder();
            JSONArray all = s.arr("promotions");
            long now = System.currentTimeMillis();
            for (int i = 0; store != null && i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                if (p.getLong("storeId") == store.getLong("id") && StubServer.parseTime(p.getString("effective")) <= now
                        && StubServer.parseTime(p.getString("end")) > now)
                    text.append(p.getString("offersDescription")).append("（").append(p.getString("discount")).append("折）");
            }
            if (text.length() == 0)
                return StubServer.fail("1001", "店铺当前没有进行中的促销");
            // No text message is delivered in this stub: each valid number and the text of the
            // store's running promotions are only printed to standard output. The reply still
            // reports the messages as sent and gives their count.
            for (String phone : phones)
                System.out.println("[sms] " + phone + " 【" + store.getString("storeName") + "】" + text);
            return StubServer.ok(new JSONObject().put("sent", phones.size()), "促销短信已发送");
        });

        // ---------------------------------------------------------------- store notices
        s.on("getInformationList", r -> {
            JSONObject store = r.store();
            JSONArray out = new JSONArray();
            JSONArray all = s.arr("information");
            for (int i = all.length() - 1; i >= 0; i--)
                if (store != null && all.getJSONObject(i).getLong("storeId") == store.getLong("id"))
                    out.put(informationJson(r, all.getJSONObject(i)));
            return StubServer.ok(out, out.length() == 0 ? "暂无资讯" : "获取成功");
        });
        s.on("saveInformation", r -> {
            JSONObject store = r.store();
            if (store == null)
                return StubServer.fail("1001", "您还没有店铺");
            if (r.p("title").trim().isEmpty())
                return StubServer.fail("1001", "请输入标题");
            JSONObject n = new JSONObject();
            n.put("id", s.nextId("information"));
            n.put("storeId", store.getLong("id"));
            n.put("title", r.p("title").trim());
            n.put("description", r.p("description"));
            n.put("time", StubServer.time(date(r.p("effectiveTime"))));
            n.put("images", images(r.p("images")));
            s.arr("information").put(n);
            return StubServer.ok(informationJson(r, n), "资讯已发布");
        });
        s.on("editInformation", r -> {
            JSONObject store = r.store();
            JSONObject n = s.find("information", "id", r.p("informationid").trim());
            if (n == null || store == null || n.getLong("storeId") != store.getLong("id"))
                return StubServer.fail("1001", "资讯不存在");
            if (r.p("title").trim().isEmpty())
                return StubServer.fail("1001", "请输入标题");
            n.put("title", r.p("title").trim());
            n.put("description", r.p("description"));
            n.put("images", images(r.p("images")));
            return StubServer.ok(informationJson(r, n), "资讯已修改");
        });
    }

    /** 生成升级包（一个小 zip），放进可下载的文件里。 */
    static void prepare(StubServer s) throws Exception {
        JSONArray versions = s.arr("versions");
        for (int i = 0; i < versions.length(); i++) {
            JSONObject v = versions.getJSONObject(i);
            if (!v.has("file"))
                continue;
            // In this stub the update package is a small zip holding only version.txt, which
            // carries the name, vcode, version number and description. It is not an installable
            // Android package, although serveFile sends it with the Android package content type
            // and supports byte ranges.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write((v.optString("name") + " " + v.getString("vcode") + " (" + v.getInt("version") + ")\n" + v.optString("des"))
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            s.files.put("apk/" + v.getString("file"), out.toByteArray());
        }
    }

    // ---------------------------------------------------------------- GET

    static void serveFile(StubServer s, HttpExchange ex, String path, Map<String, String> params, String base) throws IOException {
        byte[] file = s.files.get(path);
        if (file != null && path.startsWith("apk/")) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = ex.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
            if (m != null && m.find()) {
                int from = Integer.parseInt(m.group(1));
                int to = m.group(2).isEmpty() ? file.length - 1 : Math.min(file.length - 1, Integer.parseInt(m.group(2)));
                if (from >= file.length) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                    StubServer.send(ex, 416, "text/plain", new byte[0]);
                    return;
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
                byte[] part = new byte[to - from + 1];
                System.arraycopy(file, from, part, 0, part.length);
                StubServer.send(ex, 206, "application/vnd.android.package-archive", part);
                return;
            }
            StubServer.send(ex, 200, "application/vnd.android.package-archive", file);
            return;
        }
        if (file != null) {
            StubServer.send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", file);
            return;
        }
        if (path.startsWith("img/") && path.endsWith(".png")) {
            // In this stub, any img/ PNG path not held in files gets a generated solid-colour
            // picture instead of a real image. Its size comes from a -WxH suffix (120x120
            // otherwise), and its hue comes from the hash of the rest of the path, so the same
            // path gives the same picture.
            StubServer.send(ex, 200, "image/png", picture(path));
            return;
        }
        if (path.startsWith("page/")) {
            String html;
            try {
                synchronized (s.state()) {
                    html = page(s, path, params, base);
                }
            } catch (JSONException e) {
                html = null;
            }
            if (html != null) {
                StubServer.send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        StubServer.send(ex, 404, "text/plain;charset=UTF-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
    }

    /** 纯色占位图，尺寸取自名字里的 -宽x高，颜色取自名字。 */
    static byte[] picture(String path) throws IOException {
        int w = 120, h = 120;
        Matcher m = Pattern.compile("-(\\d{2,4})x(\\d{2,4})\\.png$").matcher(path);
        if (m.find()) {
            w = Integer.parseInt(m.group(1));
            h = Integer.parseInt(m.group(2));
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.replaceAll("-\\d+x\\d+", "").hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] thumbnail(byte[] bytes) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
            if (src == null)
                return null;
            int w = Math.min(200, src.getWidth()), h = Math.max(1, src.getHeight() * w / src.getWidth());
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** 商品页、店铺页、订单支付页、公告页、活动页；商品页记一次访问。 */
    static String page(StubServer s, String path, Map<String, String> params, String base) throws JSONException {
        String[] parts = path.split("/");
        if (parts.length < 3)
            return null;
        StringBuilder body = new StringBuilder();
        String title;
        if (parts[1].equals("product")) {
            JSONObject p = s.find("products", "id", parts[2]);
            if (p == null)
                return null;
            title = p.getString("name");
            long store = parse(params.get("store")), user = parse(params.get("u"));
            if (store > 0 && s.byId("stores", store) != null) {
                JSONObject v = new JSONObject();
                v.put("id", s.nextId("visits"));
                v.put("storeId", store);
                v.put("userId", user);
                v.put("productId", p.getLong("id"));
                v.put("fromShare", "1".equals(params.get("share")));
                v.put("time", StubServer.now());
                s.arr("visits").put(v);
            }
            body.append("<img src=\"").append(base).append("img/product-").append(p.getLong("id")).append("-720x470.png\" width=\"100%\">")
                    .append("<p>").append(esc(p.optString("summary"))).append("</p><p>￥")
                    .append(StubServer.money(Catalogue.price(s, p, null))).append("</p>");
        } else if (parts[1].equals("store")) {
            JSONObject st = s.find("stores", "id", parts[2]);
            if (st == null)
                return null;
            title = st.getString("storeName");
            JSONArray entries = st.getJSONArray("products");
            body.append("<ul>");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject p = s.byId("products", entries.getJSONObject(i).getLong("productId"));
                body.append("<li><a href=\"").append(base).append("page/product/").append(p.getLong("id")).append("?store=")
                        .append(st.getLong("id")).append("\">").append(esc(p.getString("name"))).append("</a> ￥")
                        .append(StubServer.money(Catalogue.price(s, p, null))).append("</li>");
            }
            body.append("</ul>");
        } else if (parts[1].equals("pay")) {
            JSONObject o = s.find("orders", "orderNo", parts[2]);
            if (o == null)
                return null;
            title = "订单 " + o.getString("orderNo");
            body.append("<p>收货人：").append(esc(o.optString("consignee"))).append("</p><p>金额：￥")
                    .append(StubServer.money(Orders.amount(o))).append("</p><p>状态：").append(Orders.STATUS[o.getInt("status")]).append("</p>");
        } else if (parts[1].equals("notice")) {
            JSONObject b = s.find("banners", "id", parts[2]);
            if (b == null)
                return null;
            title = b.optString("title");
        } else if (parts[1].equals("activity")) {
            JSONObject a = s.find("activities", "id", parts[2]);
            if (a == null)
                return null;
            title = a.getString("activityName");
            JSONArray items = a.getJSONArray("items");
            body.append("<ul>");
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                body.append("<li>").append(esc(s.byId("products", it.getLong("productId")).getString("name"))).append(" ￥")
                        .append(StubServer.money(it.getDouble("sell_price"))).append("（").append(it.getString("SellStartTime"))
                        .append(" 至 ").append(it.getString("SellEndTime")).append("）</li>");
            }
            body.append("</ul>");
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
                + "</h3>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- upload helpers

    /** 取出 multipart 里的文件（filedata）；文件名放进 params 的 filename。容忍没有结尾分隔符。 */
    static byte[] multipart(byte[] body, String type, Map<String, String> params) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find())
            return null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + b.group(1);
        int start = text.indexOf(delim);
        while (start >= 0) {
            int head = text.indexOf("\r\n\r\n", start);
            if (head < 0)
                return null;
            String headers = text.substring(start, head);
            int end = text.indexOf("\r\n" + delim, head + 4);
            if (end < 0)
                end = text.length();
            if (headers.contains("name=\"filedata\"")) {
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (f.find())
                    params.put("filename", java.net.URLDecoder.decode(f.group(1), StandardCharsets.UTF_8));
                byte[] out = new byte[end - head - 4];
                System.arraycopy(body, head + 4, out, 0, out.length);
                return out;
            }
            start = text.indexOf(delim, end + 2);
        }
        return null;
    }

    /** 上传回复：app 只看顶层 status（"1" 成功）。 */
    static JSONObject upload(JSONObject reply, String status, String url, String thumb) throws JSONException {
        reply.put("status", status);
        reply.put("msg", reply.getString("Message"));
        if (url != null) {
            reply.put("url", url);
            reply.put("thumbnail", thumb);
        }
        return reply;
    }

    /** 图片列表：JSON 数组（文本或 {url|original_path|img_url}）或逗号分隔的地址。 */
    static JSONArray images(String text) {
        JSONArray out = new JSONArray();
        String t = text.trim();
        try {
            JSONArray a = new JSONArray(t);
            for (int i = 0; i < a.length(); i++) {
                Object v = a.get(i);
                String url = v instanceof JSONObject ? ((JSONObject) v).optString("url", ((JSONObject) v).optString("original_path",
                        ((JSONObject) v).optString("img_url"))) : String.valueOf(v);
                if (url.startsWith("http"))
                    out.put(url);
            }
        } catch (JSONException e) {
            for (String u : t.split("[,\\s]+"))
                if (u.startsWith("http"))
                    out.put(u);
        }
        return out;
    }

    // ---------------------------------------------------------------- wish helpers

    static JSONObject addWish(StubServer s, StubServer.Req r, String title, String content, JSONArray images) throws Exception {
        JSONObject u = r.user();
        if (title.trim().isEmpty() || content.trim().isEmpty())
            return StubServer.fail("1001", "请填写心愿标题和内容");
        JSONObject w = new JSONObject();
        w.put("id", s.nextId("wishes"));
        w.put("userId", u.getLong("id"));
        w.put("title", title.trim());
        w.put("content", content.trim());
        w.put("images", images);
        w.put("praises", new JSONArray());
        w.put("time", StubServer.now());
        s.arr("wishes").put(w);
        return StubServer.ok(wishJson(s, r, w, u), "心愿已发布");
    }

    static JSONObject wishJson(StubServer s, StubServer.Req r, JSONObject w, JSONObject me) throws JSONException {
        JSONObject author = s.byId("users", w.getLong("userId"));
        JSONObject store = author == null ? null : s.byId("stores", author.optLong("storeId"));
        JSONObject o = new JSONObject();
        o.put("id", String.valueOf(w.getLong("id")));
        o.put("userId", String.valueOf(w.getLong("userId")));
        o.put("storeName", store == null ? "" : store.getString("storeName"));
        o.put("title", w.getString("title"));
        o.put("content", w.getString("content"));
        o.put("images", w.optJSONArray("images") == null ? new JSONArray() : w.getJSONArray("images"));
        o.put("addTime", w.getString("time"));
        JSONArray by = w.getJSONArray("praises");
        o.put("praiseNum", by.length());
        o.put("isPraise", Catalogue.contains(by, me.getLong("id")) ? 1 : 0);
        int comments = 0;
        JSONArray cs = s.arr("comments");
        for (int i = 0; i < cs.length(); i++)
            if (cs.getJSONObject(i).getLong("wallId") == w.getLong("id"))
                comments++;
        o.put("commentNum", comments);
        return o;
    }

    static JSONObject commentJson(StubServer s, JSONObject c) throws JSONException {
        JSONObject author = s.byId("users", c.getLong("userId"));
        JSONObject to = c.optString("toUser").matches("\\d+") ? s.byId("users", Long.parseLong(c.getString("toUser"))) : null;
        JSONObject o = new JSONObject();
        o.put("id", c.getLong("id"));
        o.put("wallId", c.getLong("wallId"));
        o.put("userId", c.getLong("userId"));
        o.put("nickname", author == null ? "" : author.optString("nickname"));
        o.put("content", c.getString("content"));
        o.put("replyType", c.optString("replyType"));
        o.put("toUser", c.optString("toUser"));
        o.put("toNickname", to == null ? "" : to.optString("nickname"));
        o.put("addtime", c.getString("time"));
        return o;
    }

    /** 按 1 起算、两端都含的序号取一段。 */
    static <T> List<T> range(List<T> list, int start, int end) {
        int from = Math.max(1, start) - 1, to = Math.min(list.size(), end);
        return from >= to ? new ArrayList<>() : list.subList(from, to);
    }

    // ---------------------------------------------------------------- promotion and notice helpers

    static String fillPromotion(StubServer.Req r, JSONObject store, JSONObject p) throws JSONException {
        if (store == null)
            return "您还没有店铺";
        List<Long> ids = Catalogue.ids(r.p("products"));
        if (ids.isEmpty())
            return "请选择促销商品";
        for (long id : ids)
            if (!Catalogue.inStore(store, id))
                return "只能促销本店的商品";
        double discount;
        try {
            discount = Double.parseDouble(r.p("discount").trim());
        } catch (NumberFormatException e) {
            return "折扣不正确";
        }
        if (discount <= 0 || discount >= 10)
            return "折扣应在0到10之间";
        long from = date(r.p("effective")), to = date(r.p("end"));
        if (to <= from)
            return "结束时间应晚于开始时间";
        StringBuilder list = new StringBuilder();
        for (long id : ids)
            list.append(list.length() > 0 ? "," : "").append(id);
        p.put("products", list.toString());
        p.put("discount", r.p("discount").trim());
        p.put("effective", StubServer.time(from));
        p.put("end", StubServer.time(to));
        p.put("offersDescription", r.p("offersDescription"));
        p.put("Images", images(r.p("Images")));
        return null;
    }

    static JSONObject promotionJson(StubServer s, StubServer.Req r, JSONObject p, JSONObject store) throws JSONException {
        JSONObject o = new JSONObject(p.toString());
        long now = System.currentTimeMillis();
        long from = StubServer.parseTime(p.getString("effective")), to = StubServer.parseTime(p.getString("end"));
        o.put("promotionId", p.getLong("id"));
        o.put("status", now < from ? "未开始" : now < to ? "进行中" : "已结束");
        JSONArray goods = new JSONArray();
        double rate = Double.parseDouble(p.getString("discount")) / 10;
        for (long id : Catalogue.ids(p.getString("products"))) {
            JSONObject it = Catalogue.item(s, r, s.byId("products", id), store);
            it.put("promotionPrice", StubServer.money(Catalogue.price(s, s.byId("products", id), null) * rate));
            goods.put(it);
        }
        o.put("productList", goods);
        return o;
    }

    static JSONObject informationJson(StubServer.Req r, JSONObject n) throws JSONException {
        JSONObject o = new JSONObject(n.toString());
        o.put("informationid", n.getLong("id"));
        o.put("effectiveTime", n.getString("time"));
        return o;
    }

    /** 日期文本："yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd" 或 Date.toString() 的样子；认不出则为现在。 */
    static long date(String text) {
        String t = text.trim();
        for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "EEE MMM dd HH:mm:ss zzz yyyy"})
            try {
                return new SimpleDateFormat(f, Locale.US).parse(t).getTime();
            } catch (Exception e) {
                // 试下一种格式
            }
        return System.currentTimeMillis();
    }

    static JSONObject latest(StubServer s) throws JSONException {
        JSONObject best = null;
        JSONArray all = s.arr("versions");
        for (int i = 0; i < all.length(); i++)
            if (best == null || all.getJSONObject(i).getInt("version") > best.getInt("version"))
                best = all.getJSONObject(i);
        return best;
    }

    static long parse(String v) {
        try {
            return v == null ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
