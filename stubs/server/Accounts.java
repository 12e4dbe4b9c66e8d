// Stand-in for the app's backend: accounts, sessions, SMS codes, stores, bank account and addresses.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

class Accounts {

    static final Random RANDOM = new Random();

    static void register(StubServer s) {
        StubServer.Action login = r -> {
            JSONObject u = s.find("users", "username", r.p("username").trim());
            if (u == null || !u.getString("password").equals(r.p("password")))
                return StubServer.fail("1001", "用户名或密码错误");
            JSONObject d = publicUser(u); // 账号、身份、店铺 id 和资料字段
            d.put("token", s.newSession(u));
            d.put("storeMasterId", u.getLong("id"));
            JSONObject store = s.byId("stores", u.optLong("storeId"));
            d.put("store", store == null ? JSONObject.NULL : storeJson(s, r, store));
            return StubServer.ok(d, "登录成功");
        };
        s.on("StoreServer/Store/VerifyAccount", login);
        s.on("VerifyAccount", login);

        // ---------------------------------------------------------------- SMS codes
        s.on("SmsServer/SMS/SendSmsCode", r -> {
            String phone = r.p("phonenumber").trim();
            String type = r.p("smstype", r.p("Smstype", "1"));
            if (!phone.matches("^1[3-9]\\d{9}$"))
                return StubServer.fail("1001", "请输入正确的手机号码");
            boolean known = s.find("users", "username", phone) != null;
            if (type.equals("1") && known)
                return StubServer.fail("1001", "该手机号已注册");
            if (type.equals("2") && !known)
                return StubServer.fail("1001", "该手机号未注册");
            if (type.equals("3") && known)
                return StubServer.fail("1001", "该手机号已被使用");
            sendCode(s, phone, type);
            return StubServer.ok(null, "验证码已发送");
        });
        s.on("SmsServer/SMS/VerifySignCode", r -> {
            if (codeType(s, r.p("phonenumber").trim(), r.p("signcode").trim()) == null)
                return StubServer.fail("1001", "验证码错误或已过期");
            return StubServer.ok(null, "验证成功");
        });

        // ---------------------------------------------------------------- registration and passwords
        s.on("StoreServer/Store/RegisterStore", r -> {
            String phone = r.p("phonenumber").trim();
            String pwd = r.p("newPassword");
            if (s.find("users", "username", phone) != null)
                return StubServer.fail("1001", "该手机号已注册");
            if (!useCode(s, phone, "1", r.p("smscode").trim()))
                return StubServer.fail("1001", "验证码错误或已过期");
            if (!pwd.equals(r.p("repeatNewPassword")))
                return StubServer.fail("1001", "两次输入的密码不一致");
            if (pwd.length() < 6 || pwd.length() > 16)
                return StubServer.fail("1001", "密码长度为6-16位");
            JSONObject u = new JSONObject();
            u.put("id", s.nextId("users"));
            u.put("username", phone);
            u.put("password", pwd);
            u.put("IdentityId", 1);
            u.put("nickname", phone);
            u.put("monthTarget", 10000);
            s.arr("users").put(u);
            // 注册即开店：先用默认店名，createStore 再填店名和微信号（注册页也可略过这一步）
            JSONObject store = new JSONObject();
            store.put("id", s.nextId("stores"));
            store.put("masterId", u.getLong("id"));
            store.put("storeName", "小店" + phone.substring(phone.length() - 4));
            store.put("storeLogo", "img/store-" + store.getLong("id") + ".png");
            store.put("weixinNum", "");
            store.put("themeId", 1);
            store.put("isShowPhoneNo", 1);
            store.put("otherContacts", "");
            store.put("products", new JSONArray());
            store.put("groups", new JSONArray());
            s.arr("stores").put(store);
            u.put("storeId", store.getLong("id"));
            return StubServer.ok(publicUser(u), "注册成功");
        });
        s.on("createStore", r -> {
            JSONObject store = r.store();
            String name = r.p("storeName").trim();
            if (store == null)
                return StubServer.fail("1001", "您还没有店铺");
            if (name.isEmpty() || name.length() > 10)
                return StubServer.fail("1001", "店铺名称为1-10个字");
            JSONObject same = s.find("stores", "storeName", name);
            if (same != null && same != store)
                return StubServer.fail("1001", "店铺名称已被使用");
            store.put("storeName", name);
            store.put("weixinNum", r.p("microSign"));
            return StubServer.ok(storeJson(s, r, store), "店铺创建成功");
        });
        s.on("StoreServer/StoreSet/ResetPassword", r -> {
            JSONObject u = s.find("users", "username", r.p("phoneNumber").trim());
            String pwd = r.p("newPassword");
            if (u == null)
                return StubServer.fail("1001", "该手机号未注册");
            if (pwd.length() < 6 || pwd.length() > 16)
                return StubServer.fail("1001", "密码长度为6-16位");
            if (!useCode(s, u.getString("username"), "2", r.p("RndCode").trim()))
                return StubServer.fail("1001", "验证码错误或已过期");
            u.put("password", pwd);
            return StubServer.ok(null, "密码重置成功，请重新登录");
        });
        s.on("StoreServer/StoreSet/ChangePassword", r -> {
            JSONObject u = r.user();
            String pwd = r.p("newPwd");
            if (!u.getString("password").equals(r.p("oldPwd")))
                return StubServer.fail("1001", "原密码错误");
            if (pwd.length() < 6 || pwd.length() > 16)
                return StubServer.fail("1001", "密码长度为6-16位");
            u.put("password", pwd);
            return StubServer.ok(null, "密码修改成功");
        });
        s.on("HebeiydServer/HebeiydApi/FindPhoneByCode", r -> {
            String code = r.p("code").trim();
            JSONObject u = s.find("users", "jobNumber", code);
            if (u == null)
                u = s.find("users", "username", code);
            if (u == null)
                return StubServer.fail("1001", "没有找到该账号");
            return StubServer.ok(u.getString("username"), "查询成功");
        });

        // ---------------------------------------------------------------- profile
        s.on("StoreServer/StoreMasterInfo/ChangePhoneNumber", r -> {
            JSONObject u = r.user();
            String phone = r.p("newPhoneNumber").trim();
            if (!phone.matches("^1[3-9]\\d{9}$"))
                return StubServer.fail("1001", "请输入正确的手机号码");
            if (s.find("users", "username", phone) != null)
                return StubServer.fail("1001", "该手机号已被使用");
            // 验证码须是发给新手机号的“修改绑定手机”（类型3）验证码
            if (!useCode(s, phone, "3", r.p("verifyCode").trim()))
                return StubServer.fail("1001", "验证码错误或已过期");
            u.put("username", phone);
            return StubServer.ok(publicUser(u), "手机号修改成功，请重新登录");
        });
        s.on("StoreServer/StoreSet/ChangeEmail", r -> {
            JSONObject u = r.user();
            String email = r.p("email").trim();
            if (!email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$"))
                return StubServer.fail("1001", "邮箱格式不正确");
            u.put("email", email);
            return StubServer.ok(publicUser(u), "邮箱绑定成功");
        });
        s.on("StoreServer/StoreMasterInfo/ModifyProfile", r -> {
            JSONObject u = r.user();
            for (String k : new String[] {"passport", "gender", "birthday", "incomeRange", "nickname"})
                if (r.params.containsKey(k))
                    u.put(k, r.p(k));
            return StubServer.ok(publicUser(u), "资料修改成功");
        });
        s.on("VerifyPassword", r -> {
            r.user();
            String pwd = r.p("password");
            if (!pwd.equals(r.p("repeatpassword")))
                return StubServer.fail("1001", "两次输入的密码不一致");
            if (pwd.length() < 6 || pwd.length() > 16)
                return StubServer.fail("1001", "密码长度为6-16位");
            return StubServer.ok(null, "密码可用");
        });
        s.on("VerifyPhoneNumber", r -> {
            r.user();
            String phone = r.p("phoneNumber");
            if (!phone.matches("^1[3-9]\\d{9}$"))
                return StubServer.fail("1001", "请输入正确的手机号码");
            if (s.find("users", "username", phone) != null)
                return StubServer.fail("1001", "该手机号已注册");
            return StubServer.ok(null, "手机号可用");
        });
        s.on("VerifySignCode", r -> {
            if (codeType(s, r.user().getString("username"), r.p("SignCode").trim()) == null)
                return StubServer.fail("1001", "验证码错误或已过期");
            return StubServer.ok(null, "验证成功");
        });
        s.on("VerifyJobNumber", r -> {
            r.user();
            JSONObject u = s.find("users", "jobNumber", r.p("jobNumber").trim());
            if (u == null || !String.valueOf(u.optLong("storeId")).equals(r.p("orgId")))
                return StubServer.fail("1001", "工号不存在");
            return StubServer.ok(publicUser(u), "工号验证成功");
        });
        s.on("verifyIdentity", r -> {
            JSONObject u = r.user();
            String name = r.p("realName").trim();
            String id = r.p("IDCard").trim().toUpperCase();
            if (name.isEmpty())
                return StubServer.fail("1001", "请输入真实姓名");
            if (!idCardValid(id))
                return StubServer.fail("1001", "身份证号码不正确");
            u.put("realName", name);
            u.put("IDCard", id);
            return StubServer.ok(publicUser(u), "实名认证成功");
        });

        // ---------------------------------------------------------------- store
        s.on("StoreServer/Store/GetStore", r -> {
            JSONObject store = r.store();
            if (store == null)
                return StubServer.fail("1001", "您还没有店铺");
            JSONObject reply = StubServer.ok(storeJson(s, r, store), "获取成功");
            reply.put("store", new JSONArray().put(storeJson(s, r, store)));
            return reply;
        });
        s.on("StoreServer/Store/EditStore", r -> {
            JSONObject store = r.store();
            if (store == null)
                return StubServer.fail("1001", "您还没有店铺");
            if (r.user().getInt("IdentityId") != 1)
                return StubServer.fail("1001", "只有店长可以修改店铺");
            String name = r.p("storeName").trim();
            if (name.isEmpty() || name.length() > 10)
                return StubServer.fail("1001", "店铺名称为1-10个字");
            JSONObject same = s.find("stores", "storeName", name);
            if (same != null && same != store)
                return StubServer.fail("1001", "店铺名称已被使用");
            if (!r.p("themeId").isEmpty() && s.find("themes", "id", r.p("themeId")) == null)
                return StubServer.fail("1001", "没有这个主题");
            store.put("storeName", name);
            if (!r.p("StoreLogo").isEmpty())
                store.put("storeLogo", r.p("StoreLogo"));
            store.put("weixinNum", r.p("weixinNum"));
            if (!r.p("themeId").isEmpty())
                store.put("themeId", Integer.parseInt(r.p("themeId")));
            store.put("isShowPhoneNo", r.i("isShowPhoneNo", store.optInt("isShowPhoneNo")));
            store.put("otherContacts", r.p("otherContacts"));
            return StubServer.ok(storeJson(s, r, store), "店铺信息已保存");
        });
        s.on("StoreServer/GetTheme/GainThemeList", r -> {
            JSONObject store = r.store();
            JSONArray out = new JSONArray();
            JSONArray themes = s.arr("themes");
            for (int i = 0; i < themes.length(); i++) {
                JSONObject t = new JSONObject(themes.getJSONObject(i).toString());
                t.put("themeImage", StubServer.url(r, "img/theme-" + t.getLong("id") + ".png"));
                t.put("isSelected", store != null && store.optLong("themeId") == t.getLong("id") ? 1 : 0);
                out.put(t);
            }
            return StubServer.ok(out, "获取成功");
        });
        s.on("searchStore", r -> {
            r.user();
            String kw = r.p("keyword").trim();
            JSONArray out = new JSONArray();
            JSONArray stores = s.arr("stores");
            for (int i = 0; i < stores.length(); i++)
                if (stores.getJSONObject(i).getString("storeName").contains(kw))
                    out.put(storeJson(s, r, stores.getJSONObject(i)));
            return StubServer.ok(out, out.length() == 0 ? "没有找到店铺" : "查询成功");
        });

        // ---------------------------------------------------------------- bank account
        s.on("StoreServer/Store/Bandbankaccount", r -> {
            JSONObject u = r.user();
            String account = r.p("bankaccount").replace(" ", "");
            if (r.p("realname").trim().isEmpty())
                return StubServer.fail("1001", "请输入持卡人姓名");
            if (!account.matches("\\d{8,30}"))
                return StubServer.fail("1001", "银行卡号不正确");
            JSONObject bank = new JSONObject();
            bank.put("realname", r.p("realname").trim());
            bank.put("bankaccount", account);
            bank.put("bankname", r.p("bankname").trim());
            bank.put("province", r.p("province"));
            bank.put("city", r.p("city"));
            bank.put("area", r.p("area"));
            u.put("bank", bank);
            return StubServer.ok(null, "银行卡绑定成功");
        });

        // ---------------------------------------------------------------- addresses
        s.on("StoreServer/Store/GainBookList", r -> {
            long me = r.user().getLong("id");
            JSONArray out = new JSONArray();
            JSONArray all = s.arr("addresses");
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getLong("userId") == me)
                    out.put(addressJson(all.getJSONObject(i)));
            return StubServer.ok(out, out.length() == 0 ? "暂无收货地址" : "获取成功");
        });
        s.on("StoreServer/Store/EditBook", r -> {
            JSONObject u = r.user();
            String id = r.p("consignee_id").trim();
            JSONObject a;
            if (id.isEmpty() || id.equals("0")) {
                a = new JSONObject();
                a.put("id", s.nextId("addresses"));
                a.put("userId", u.getLong("id"));
                a.put("isdefult", 0);
                s.arr("addresses").put(a);
            } else {
                a = s.byId("addresses", Long.parseLong(id));
                if (a == null || a.getLong("userId") != u.getLong("id"))
                    return StubServer.fail("1001", "收货地址不存在");
            }
            if (r.p("receiveUserName").trim().isEmpty() || !r.p("receiveUserTel").trim().matches("\\d{7,12}"))
                return StubServer.fail("1001", "请填写收货人姓名和正确的电话");
            for (String k : new String[] {"pay_username", "pay_usertel", "receiveUserName", "receiveUserTel", "provice",
                    "provicecode", "city", "citycode", "deliveryArea", "deliveryAreacode", "deliveryAddress", "deliveryZip"})
                a.put(k, r.p(k).trim());
            if (r.i("isdefult", 0) == 1 || defaultAddress(s, u.getLong("id")) == null)
                setDefault(s, a);
            return StubServer.ok(addressJson(a), "收货地址已保存");
        });
        s.on("StoreServer/Store/CancelBook", r -> {
            JSONObject u = r.user();
            JSONObject a = s.find("addresses", "id", r.p("consignee_id").trim());
            if (a == null || a.getLong("userId") != u.getLong("id"))
                return StubServer.fail("1001", "收货地址不存在");
            s.remove("addresses", a);
            if (defaultAddress(s, u.getLong("id")) == null) {
                JSONArray all = s.arr("addresses");
                for (int i = 0; i < all.length(); i++)
                    if (all.getJSONObject(i).getLong("userId") == u.getLong("id")) {
                        setDefault(s, all.getJSONObject(i));
                        break;
                    }
            }
            return StubServer.ok(null, "删除成功");
        });
        s.on("StoreServer/Store/SettingDefaultBook", r -> {
            JSONObject u = r.user();
            JSONObject a = s.find("addresses", "id", r.p("consignee_id").trim());
            if (a == null || a.getLong("userId") != u.getLong("id"))
                return StubServer.fail("1001", "收货地址不存在");
            setDefault(s, a);
            return StubServer.ok(addressJson(a), "已设为默认地址");
        });
    }

    // ---------------------------------------------------------------- helpers

    /** 店铺对象：登录、GetStore、EditStore 共用。 */
    static JSONObject storeJson(StubServer s, StubServer.Req r, JSONObject store) throws JSONException {
        JSONObject o = new JSONObject();
        long id = store.getLong("id");
        o.put("id", id);
        o.put("storeName", store.getString("storeName"));
        o.put("storeLogo", StubServer.url(r, store.optString("storeLogo")));
        o.put("storeUrl", StubServer.url(r, "page/store/" + id));
        o.put("weixinNum", store.optString("weixinNum"));
        o.put("themeId", store.optInt("themeId"));
        o.put("isShowPhoneNo", store.optInt("isShowPhoneNo"));
        o.put("otherContacts", store.optString("otherContacts"));
        o.put("masterId", store.optLong("masterId"));
        JSONObject master = s.byId("users", store.optLong("masterId"));
        o.put("phoneNo", master == null ? "" : master.getString("username"));
        o.put("productCount", store.optJSONArray("products") == null ? 0 : store.getJSONArray("products").length());
        return o;
    }

    /** 用户资料（不含密码）。 */
    static JSONObject publicUser(JSONObject u) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[] {"id", "username", "IdentityId", "nickname", "email", "gender", "birthday", "passport",
                "incomeRange", "jobNumber", "realName"})
            if (u.has(k))
                o.put(k, u.get(k));
        o.put("storeid", String.valueOf(u.optLong("storeId")));
        return o;
    }

    static JSONObject addressJson(JSONObject a) throws JSONException {
        JSONObject o = new JSONObject(a.toString());
        o.remove("id");
        o.remove("userId");
        o.put("consignee_id", String.valueOf(a.getLong("id")));
        return o;
    }

    static JSONObject defaultAddress(StubServer s, long userId) throws JSONException {
        JSONArray all = s.arr("addresses");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getLong("userId") == userId && a.optInt("isdefult") == 1)
                return a;
        }
        return null;
    }

    static void setDefault(StubServer s, JSONObject a) throws JSONException {
        JSONArray all = s.arr("addresses");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getLong("userId") == a.getLong("userId"))
                all.getJSONObject(i).put("isdefult", 0);
        a.put("isdefult", 1);
    }

    /** 生成一个5位验证码，按手机号和类型保存，写到控制台（拿不到短信网关）。 */
    static String sendCode(StubServer s, String phone, String type) throws JSONException {
        String code = String.valueOf(10000 + RANDOM.nextInt(90000));
        StubServer.child(StubServer.child(s.state(), "smsCodes"), phone).put(type, code);
        System.out.println("[sms] " + phone + " " + code);
        return code;
    }

    /** 验证码对应的类型；不对则为 null。 */
    static String codeType(StubServer s, String phone, String code) throws JSONException {
        JSONObject codes = s.state().optJSONObject("smsCodes");
        JSONObject byType = codes == null ? null : codes.optJSONObject(phone);
        if (byType == null || code.isEmpty())
            return null;
        JSONArray types = byType.names();
        for (int i = 0; types != null && i < types.length(); i++)
            if (byType.getString(types.getString(i)).equals(code))
                return types.getString(i);
        return null;
    }

    /** 验证并作废发给该手机号的某类验证码（1 注册、2 找回密码、3 修改绑定手机）。 */
    static boolean useCode(StubServer s, String phone, String type, String code) throws JSONException {
        JSONObject codes = s.state().optJSONObject("smsCodes");
        JSONObject byType = codes == null ? null : codes.optJSONObject(phone);
        if (byType == null || code.isEmpty() || !code.equals(byType.optString(type)))
            return false;
        byType.remove(type);
        return true;
    }

    /** 18位身份证号：格式和校验位。 */
    static boolean idCardValid(String id) {
        if (!id.matches("\\d{17}[\\dX]"))
            return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++)
            sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }
}
