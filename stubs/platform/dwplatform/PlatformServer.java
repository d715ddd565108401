/*
 * Stand-in for the platform server (init, events, role reports, agreement, accounts, orders), a
 * sign-in and billing service that is not rebuilt here. It answers what the SDK's callers read,
 * keeps everything in memory, and never takes money: orders stay unpaid unless a test's own call
 * (markPaid) marks one paid. Binds 127.0.0.1 only.
 * Run: java stubs/platform/dwplatform/PlatformServer.java [port]   (default 8765)
 */
package dwplatform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The platform stand-in: the paths and answers are in call(); README says how to start it. */
public class PlatformServer {
    private static final String AGREEMENT = "<p>用户协议：本游戏由平台提供账号与充值服务，请妥善保管账号密码。</p>";
    private static final String PRIVACY = "<p>隐私政策：我们仅为登录、充值与防沉迷收集必要的设备与账号信息。</p>";
    private final HttpServer http;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    /** Top-level init-data values; setInitData replaces them. */
    private final Map<String, Object> initData = new LinkedHashMap<>();
    private final List<Object> initLog = new ArrayList<>(), events = new ArrayList<>(), roles = new ArrayList<>(),
            calls = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> guests = new LinkedHashMap<>();
    /** Outstanding sms code per phone; a code is used up by the call it succeeds in. */
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private int nextUid = 10001;
    private int nextOrder = 1;

    private PlatformServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        initData.put("is_change_vedio", 0);
        initData.put("vedio_id", 1);
        initData.put("is_sms_media", 0);
        initData.put("sdk_info", map("license_url", base + "/sdk/agreement.html", "mobile", "客服电话 400-000-0000",
                "update_url", "", "update_type", 0));
        initData.put("update", map("is_update", 0, "update_url", "", "update_type", 0, "update_msg", "",
                "plugin", map()));
        initData.put("floating_window", map("show", 1, "x", 0, "y", 200));
        initData.put("data", map("is_kuaishou_sdk", "1", "is_uc_sdk", "1"));
        initData.put("tips", "");
        initData.put("notice", map("title", "", "content", ""));
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port; see {@link #port()}). */
    public static PlatformServer start(int port) {
        try {
            PlatformServer s = new PlatformServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The /admin/log JSON. */
    public synchronized String log() {
        List<Object> userList = new ArrayList<>();
        for (User u : users.values()) {
            userList.add(u.json(0));
        }
        return json(map("init", initLog, "events", events, "roles", roles, "orders", new ArrayList<>(orders.values()),
                "users", userList, "calls", calls));
    }

    /** Marks an order paid, for a test's own call only; IllegalArgumentException for an unknown id. */
    public synchronized void markPaid(String orderId) {
        order(orderId).put("status", 1);
    }

    /** Sets one key of the /sdk/init data to a JSON value, for a test's own call. */
    public synchronized void setInitData(String key, String json) {
        initData.put(key, new Raw(json));
    }

    /** The outstanding code last sent to the phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public static void main(String[] args) {
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("[platform] listening on " + s.base);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            if (path.equals("/admin/log")) {
                send(ex, 200, "application/json", log());
                return;
            }
            String html = page(path);
            if (html != null) {
                record(path, p, 0);
                send(ex, 200, "text/html", html);
                return;
            }
            send(ex, 200, "application/json", answer(path, p));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", json(map("code", 1, "msg", "服务器错误")));
        }
    }

    private synchronized String answer(String path, Map<String, String> p) {
        int code = 0;
        String msg = "成功";
        Object data;
        try {
            data = call(path, p);
        } catch (Fail f) {
            code = f.code;
            msg = f.getMessage();
            data = null;
        }
        record(path, p, code);
        Map<String, Object> a = map("code", code, "msg", msg);
        if (code == 0) {
            a.put("data", data == null ? map() : data);
        }
        return json(a);
    }

    /** Appends a call to the "calls" log (passwords masked). */
    private synchronized void record(String path, Map<String, String> p, int code) {
        Map<String, Object> logged = new LinkedHashMap<String, Object>(p);
        if (logged.containsKey("password")) {
            logged.put("password", "***");
        }
        calls.add(map("path", path, "params", logged, "code", code));
    }

    /** Handles one JSON call and returns its data; a failure throws {@link Fail} with its message. */
    private Object call(String path, Map<String, String> p) {
        switch (path) {
            case "/sdk/init":
                initLog.add(p);
                return initData;
            case "/sdk/event": {
                Map<String, Object> e = new LinkedHashMap<String, Object>(p);
                String params = p.get("params") == null ? "" : p.get("params").trim();
                e.put("params", params.startsWith("{") && params.endsWith("}") ? new Raw(params)
                        : params.isEmpty() ? map() : params);
                events.add(e);
                return null;
            }
            case "/sdk/role":
                if (!Arrays.asList("create", "enter", "levelup").contains(get(p, "type"))) {
                    throw new Fail("上报类型错误");
                }
                roles.add(p);
                return null;
            case "/sdk/agreement":
                return map("agreement", AGREEMENT, "privacyAgreement", PRIVACY);
            case "/sdk/register": {
                String account = get(p, "account");
                if (!account.matches("[A-Za-z0-9_]{4,20}")) {
                    throw new Fail("账号为4-20位字母、数字或下划线");
                }
                if (account.matches("\\d{11}")) {
                    throw new Fail("账号不能是手机号");
                }
                checkPassword(get(p, "password"));
                if (findUser(account) != null) {
                    throw new Fail("账号已存在");
                }
                User u = newUser(account, account, "1");
                u.password = get(p, "password");
                return u.json(1);
            }
            case "/sdk/login": {
                User u = findUser(get(p, "account"));
                if (u == null || u.password.isEmpty() || !u.password.equals(get(p, "password"))) {
                    throw new Fail("账号或密码错误");
                }
                return u.json(0);
            }
            case "/sdk/token_login":
                return auth(p, "登录已失效,请重新登录").json(0);
            case "/sdk/guest_login": {
                String uid = guests.get(get(p, "device_id"));
                if (uid != null) {
                    return users.get(uid).json(0);
                }
                User u = newUser(null, null, "5");
                u.account = u.name = "游客" + u.uid;
                guests.put(get(p, "device_id"), u.uid);
                return u.json(1);
            }
            case "/sdk/send_code": {
                String phone = checkPhone(p);
                if (!Arrays.asList("login", "reset", "bind").contains(get(p, "type"))) {
                    throw new Fail("验证码类型错误");
                }
                String c = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, c);
                // The code is only printed to this process's output and no text message goes to
                // the phone, unlike a real SMS code service, which sends it to the number; a test
                // reads it back with lastCode.
                System.out.println("[sms] phone " + phone + " code " + c);
                return null;
            }
            case "/sdk/code_login": {
                String phone = checkPhone(p);
                useCode(phone, p);
                User u = findUser(phone);
                if (u != null) {
                    return u.json(0);
                }
                u = newUser(phone, phone, "1");
                u.phone = phone;
                return u.json(1);
            }
            case "/sdk/reset_pwd": {
                String phone = checkPhone(p);
                checkPassword(get(p, "password"));
                User u = findUser(phone);
                if (u == null) {
                    throw new Fail("该手机号未绑定账号");
                }
                useCode(phone, p);
                u.password = get(p, "password");
                return null;
            }
            case "/sdk/bind_phone": {
                User u = auth(p, "请先登录");
                String phone = checkPhone(p);
                User other = findUser(phone);
                if (other != null && other != u) {
                    throw new Fail("该手机号已被绑定");
                }
                useCode(phone, p);
                u.phone = phone;
                return u.json(0);
            }
            case "/sdk/realname": {
                User u = auth(p, "请先登录");
                if (get(p, "real_name").trim().isEmpty()) {
                    throw new Fail("请输入真实姓名");
                }
                if (!get(p, "id_card").matches("\\d{17}[0-9Xx]")) {
                    throw new Fail("身份证号格式不正确");
                }
                u.realname = 1;
                return u.json(0);
            }
            case "/sdk/set_pwd": {
                User u = auth(p, "请先登录");
                checkPassword(get(p, "password"));
                u.password = get(p, "password");
                return u.json(0);
            }
            case "/sdk/order/create": {
                User u = auth(p, "请先登录");
                BigDecimal price;
                try {
                    price = new BigDecimal(get(p, "price").trim());
                } catch (NumberFormatException e) {
                    throw new Fail("金额错误");
                }
                if (price.signum() <= 0) {
                    throw new Fail("金额错误");
                }
                String id = "DW" + System.currentTimeMillis() + String.format("%04d", nextOrder++);
                Map<String, Object> o = map("order_id", id, "status", 0, "price", new Raw(price.toPlainString()),
                        "uid", u.uid, "pay_url", base + "/pay/" + id);
                for (String k : new String[]{"cp_bill", "product_id", "product_name", "product_desc", "server_id",
                        "server_name", "role_id", "role_name", "role_level", "extension"}) {
                    o.put(k, get(p, k));
                }
                orders.put(id, o);
                return map("order_id", id, "pay_url", o.get("pay_url"));
            }
            case "/sdk/order/query": {
                Map<String, Object> o = order(get(p, "order_id"));
                Map<String, Object> d = map();
                for (String k : new String[]{"order_id", "status", "price", "product_id", "product_name", "cp_bill"}) {
                    d.put(k, o.get(k));
                }
                return d;
            }
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    /** The small HTML pages, or null when the path is not one. */
    private synchronized String page(String path) {
        if (path.startsWith("/pay/")) {
            Map<String, Object> o = orders.get(path.substring(5));
            if (o == null) {
                return html("支付", "<p>订单不存在</p>");
            }
            String state = o.get("status").equals(1) ? "已支付" : "未支付";
            return html("支付", "<p>订单号：" + esc(o.get("order_id")) + "</p><p>商品：" + esc(o.get("product_name"))
                    + "</p><p>金额：" + esc(o.get("price")) + " 元</p><p>状态：" + state + "</p><p>测试环境，本页不能付款。</p>");
        }
        switch (path) {
            case "/game/play/":
                return html("游戏", "<h3>测试游戏</h3><p>这是平台测试服务器提供的游戏页面。</p>");
            case "/sdk/agreement.html":
                return html("用户协议", AGREEMENT);
            case "/sdk/privacy.html":
                return html("隐私政策", PRIVACY);
            default:
                return null;
        }
    }

    // ---- accounts and orders ----

    private static final class User {
        String uid, account, name, token, type, password = "", phone = "";
        int realname;

        Map<String, Object> json(int isNew) {
            return map("uid", uid, "user_name", name, "account", account, "token", token, "user_type", type,
                    "phone", phone, "realname", realname, "is_new", isNew);
        }
    }

    private User newUser(String account, String name, String type) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.account = account;
        u.name = name;
        u.type = type;
        u.token = String.format("%032x", new BigInteger(128, random));
        users.put(u.uid, u);
        return u;
    }

    /** The user whose account or phone is the given text (accounts are never 11 digits, so this is unambiguous). */
    private User findUser(String accountOrPhone) {
        for (User u : users.values()) {
            if (!accountOrPhone.isEmpty() && (accountOrPhone.equals(u.account) || accountOrPhone.equals(u.phone))) {
                return u;
            }
        }
        return null;
    }

    /** The user that uid and token name; otherwise fails with the message. */
    private User auth(Map<String, String> p, String failMsg) {
        User u = users.get(get(p, "uid"));
        if (u == null || !u.token.equals(get(p, "token"))) {
            throw new Fail(failMsg);
        }
        return u;
    }

    private static String checkPhone(Map<String, String> p) {
        if (!get(p, "phone").matches("\\d{11}")) {
            throw new Fail("手机号格式不正确");
        }
        return get(p, "phone");
    }

    private static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 20) {
            throw new Fail("密码为6-20位");
        }
    }

    private void useCode(String phone, Map<String, String> p) {
        String c = codes.get(phone);
        if (c == null || !c.equals(get(p, "code"))) {
            throw new Fail("验证码错误");
        }
        codes.remove(phone);
    }

    private Map<String, Object> order(String id) {
        Map<String, Object> o = orders.get(id);
        if (o == null) {
            throw new Fail("订单不存在");
        }
        return o;
    }

    /** A failed call (bad input), answered as {"code":code,"msg":message}. */
    @SuppressWarnings("serial")
    private static final class Fail extends IllegalArgumentException {
        final int code;

        Fail(String msg) {
            this(1, msg);
        }

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // ---- small helpers: form decoding, JSON and HTML writing ----

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            if (!k.isEmpty()) {
                m.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** JSON text written as it is (a number or a value given to setInitData). */
    private static final class Raw {
        final String text;

        Raw(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Writes strings, numbers, booleans, Raw, maps and collections as JSON. */
    static String json(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Raw || v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(quote(String.valueOf(e.getKey()))).append(':')
                        .append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof Collection) {
            sb.append('[');
            for (Object o : (Collection<?>) v) {
                sb.append(sb.length() > 1 ? "," : "").append(json(o));
            }
            return sb.append(']').toString();
        }
        return quote(v.toString());
    }

    /** A JSON string: quotes, backslashes and control characters escaped. */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
    }
}
