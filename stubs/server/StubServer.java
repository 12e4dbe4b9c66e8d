// Stand-in for the app's backend: a small loopback HTTP server that answers the app's form POSTs
// (action = the request path without its leading slashes) in the envelope the app parses,
// {"ResultCode":"1000","Message":"...","Data":...}, from state kept in memory and seeded from seed.json.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Runs a loopback HTTP server on a pool of daemon threads and answers each request from one
 * in-memory JSON state, which the constructor builds from seed.json by turning its relative time
 * fields into timestamps and then lets the helper classes register their actions and prepare their
 * data. The request path, with leading slashes stripped, picks the action; the query string and
 * the form or multipart body are merged into one parameter map, and a GET whose path matches no
 * action is handed to file serving instead. Actions run one at a time under a lock on the state,
 * and the token parameter is looked up in the sessions to find the logged-in user. Each reply is
 * an envelope of ResultCode, Message and Data: 1000 on success, 1004 for an unknown action, 1009
 * when a login is required and missing, and 1002 on JSON or number errors. Any other exception
 * becomes an HTTP 500 with plain text.
 */
public class StubServer {

    /** 一个动作：由请求算出整个回复（信封）。 */
    interface Action {
        JSONObject run(Req r) throws Exception;
    }

    /** 需要登录的动作在没有有效 token 时抛出，回复 1009。 */
    static class NeedLogin extends Exception {
    }

    /** 一次请求：参数、会话用户、本服务器的外部地址。 */
    class Req {
        final Map<String, String> params;
        final String base;
        final JSONObject me;
        /** 上传的文件（multipart 的 filedata），没有则为 null。 */
        byte[] file;

        Req(Map<String, String> params, String base) {
            this.params = params;
            this.base = base;
            this.me = sessionUser(params.get("token"));
        }

        String p(String name) {
            return p(name, "");
        }

        String p(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** 当前登录用户；没有则回复 1009。 */
        JSONObject user() throws NeedLogin {
            if (me == null)
                throw new NeedLogin();
            return me;
        }

        /** 登录用户的店铺；没登录或没有店铺为 null（不要求登录的动作用）。 */
        JSONObject myStore() throws JSONException {
            return me == null ? null : byId("stores", me.optLong("storeId"));
        }

        /** 当前用户的店铺（可能为 null）。 */
        JSONObject store() throws NeedLogin, JSONException {
            return byId("stores", user().optLong("storeId"));
        }
    }

    static final String ILLEGAL = "非法请求，请重新登录";
    static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    private final JSONObject state;
    private final Map<String, Action> actions = new HashMap<>();
    /** GET 可取的文件：上传的图片和升级包。 */
    final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    private HttpServer http;

    StubServer(JSONObject seed) throws Exception {
        state = seed;
        relative(state, System.currentTimeMillis());
        Accounts.register(this);
        Catalogue.register(this);
        Orders.register(this);
        Stats.register(this);
        Misc.register(this);
        Catalogue.prepare(this);
        Orders.prepare(this);
        Misc.prepare(this);
    }

    public static StubServer start(int port) throws Exception {
        if (System.getProperty("java.awt.headless") == null)
            System.setProperty("java.awt.headless", "true"); // 占位图用 ImageIO 生成，不要显示器
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        StubServer s = new StubServer(new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public JSONObject state() {
        return state;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(s.base());
        Thread.currentThread().join();
    }

    void on(String action, Action a) {
        actions.put(action, a);
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            // 请求行原样取：路径以“//”开头时 URI 会把第一段当成主机名
            String[] target = ex.getRequestURI().toString().split("\\?", 2);
            String action = URLDecoder.decode(target[0], StandardCharsets.UTF_8).replaceFirst("^/+", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? base() : "http://" + host + "/";
            Map<String, String> params = new HashMap<>();
            form(target.length > 1 ? target[1] : null, params);
            if (ex.getRequestMethod().equals("GET") && !actions.containsKey(action)) {
                Misc.serveFile(this, ex, action, params, base);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (type != null && type.startsWith("multipart/form-data"))
                file = Misc.multipart(body, type, params);
            else
                form(new String(body, StandardCharsets.UTF_8), params);
            JSONObject reply;
            synchronized (state) {
                reply = dispatch(action, params, base, file);
            }
            send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JSONObject dispatch(String action, Map<String, String> params, String base, byte[] file) throws Exception {
        Action a = actions.get(action);
        if (a == null)
            return fail("1004", "没有这个接口：" + action);
        Req r = new Req(params, base);
        r.file = file;
        try {
            return a.run(r);
        } catch (NeedLogin e) {
            return fail("1009", ILLEGAL);
        } catch (JSONException | NumberFormatException e) {
            return fail("1002", "参数错误：" + e.getMessage());
        }
    }

    static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0)
                continue;
            into.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- replies

    static JSONObject ok(Object data, String message) throws JSONException {
        return envelope("1000", message, data);
    }

    static JSONObject fail(String code, String message) throws JSONException {
        return envelope(code, message, null);
    }

    static JSONObject envelope(String code, String message, Object data) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("ResultCode", code);
        o.put("Message", message);
        o.put("Data", data == null ? JSONObject.NULL : data);
        return o;
    }

    // ---------------------------------------------------------------- state

    JSONArray arr(String name) throws JSONException {
        if (!state.has(name))
            state.put(name, new JSONArray());
        return state.getJSONArray(name);
    }

    JSONObject byId(String table, long id) throws JSONException {
        return find(table, "id", String.valueOf(id));
    }

    JSONObject find(String table, String key, String value) throws JSONException {
        return find(arr(table), key, value);
    }

    /** 数组里 key 的值（按文本比）为 value 的第一个对象；a 为 null 或没有这样的对象则为 null。 */
    static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (int i = 0; a != null && i < a.length(); i++)
            if (a.getJSONObject(i).optString(key).equals(value))
                return a.getJSONObject(i);
        return null;
    }

    /** 数组里的对象，按原顺序。 */
    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++)
            out.add(a.getJSONObject(i));
        return out;
    }

    /** parent 里的对象 key；没有就放进一个空的。 */
    static JSONObject child(JSONObject parent, String key) throws JSONException {
        JSONObject o = parent.optJSONObject(key);
        if (o == null) {
            o = new JSONObject();
            parent.put(key, o);
        }
        return o;
    }

    void remove(String table, JSONObject row) throws JSONException {
        JSONArray a = arr(table);
        for (int i = 0; i < a.length(); i++)
            if (a.getJSONObject(i) == row) {
                a.remove(i);
                return;
            }
    }

    long nextId(String table) throws JSONException {
        JSONObject seq = child(state, "seq");
        long max = seq.optLong(table);
        JSONArray a = arr(table);
        for (int i = 0; i < a.length(); i++)
            max = Math.max(max, a.getJSONObject(i).optLong("id"));
        seq.put(table, max + 1);
        return max + 1;
    }

    JSONObject sessionUser(String token) {
        try {
            JSONObject sessions = state.optJSONObject("sessions");
            if (token == null || token.isEmpty() || sessions == null || !sessions.has(token))
                return null;
            return byId("users", sessions.getLong(token));
        } catch (JSONException e) {
            return null;
        }
    }

    String newSession(JSONObject user) throws JSONException {
        JSONObject sessions = child(state, "sessions");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.getLong("id"));
        return token;
    }

    /**
     * 种子里的相对时间按服务器时钟换成时间：daysAgo → time，startMin/endMin → SellStartTime/SellEndTime，
     * effectiveDays/endDays → effective/end。
     */
    static void relative(Object node, long now) throws JSONException {
        if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++)
                relative(a.get(i), now);
        } else if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            String[][] keys = {{"daysAgo", "time", "-1440"}, {"startMin", "SellStartTime", "1"}, {"endMin", "SellEndTime", "1"},
                    {"effectiveDays", "effective", "1440"}, {"endDays", "end", "1440"}};
            for (String[] k : keys)
                if (o.has(k[0]))
                    o.put(k[1], time(now + (long) (o.getDouble(k[0]) * Long.parseLong(k[2]) * 60000)));
            for (String[] k : keys)
                o.remove(k[0]);
            JSONArray names = o.names();
            for (int i = 0; names != null && i < names.length(); i++)
                relative(o.get(names.getString(i)), now);
        }
    }

    /** 种子里的相对地址（img/…）变成本服务器的完整地址。 */
    static String url(Req r, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http"))
            return path == null ? "" : path;
        return r.base + path;
    }

    static String now() {
        synchronized (TIME) {
            return TIME.format(new Date());
        }
    }

    static String time(long millis) {
        synchronized (TIME) {
            return TIME.format(new Date(millis));
        }
    }

    static String day(long millis) {
        synchronized (DAY) {
            return DAY.format(new Date(millis));
        }
    }

    static long parseTime(String text) {
        try {
            synchronized (TIME) {
                return TIME.parse(text).getTime();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** 金额：保留两位小数的文本。 */
    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
