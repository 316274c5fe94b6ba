package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the SDK's account, pay and stat server (not the real server): the addresses of
 * KeyCode's *_URL defaults, with the replies the SDK's wrappers parse. It keeps everything in memory: accounts with passwords, uids, tokens, machine
 * tokens and their real-name state; SMS codes, which it "sends" by printing them; orders, which stay
 * unpaid until a test calls /control/pay; the online time behind /fcm/time; and the stats it is
 * sent. A request whose sign does not hold gets a non-zero code.
 * Start: java stubs/server/SdkServer.java [port]   (port 8090 by default)
 */
public class SdkServer {
    static final String KEY_USERS = "ikk_users_key", KEY_SMS = "ikk_sms_key", KEY_ORDER = "ikk_order_key",
            KEY_STAT = "ikk_stat_key", KEY_PAY_CHECK = "ikk_paycheck_key";
    /** The fields the client URL-encodes once more before sending. */
    static final String[] TWICE_ENCODED = {"user_name", "password", "extension", "order_name", "rydevicetype", "device_type"};

    static class Account {
        String uid, name, password, phone, cm = "0";
        long onlineMs, lastPoll;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byName = new HashMap<>(), byPhone = new HashMap<>(),
            byUid = new HashMap<>(), byToken = new HashMap<>(), byMachineToken = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>(); // phone -> {code, token}
    private final Map<String, Integer> orders = new HashMap<>(); // transactionid -> state
    private final List<String> stats = new ArrayList<>();
    private int uidCount = 10000;
    /** Online time after which the income is half, then none, and the seconds between polls. */
    public long halfIncomeSeconds = 3 * 3600, noIncomeSeconds = 5 * 3600;
    public int pollSeconds = 300;

    public SdkServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        SdkServer server = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        server.start();
        System.out.println("SDK server stand-in on http://localhost:" + server.port());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last code sent to a phone, as the SMS gateway printed it. */
    public synchronized String smsCode(String phone) {
        String[] sent = smsCodes.get(phone);
        return sent == null ? null : sent[0];
    }

    /** Every stat received, as "path params". */
    public synchronized List<String> stats() {
        return new ArrayList<>(stats);
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            p.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            String body;
            synchronized (this) {
                body = route(path, p);
            }
            byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", body != null && body.startsWith("<")
                    ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    String route(String path, Map<String, String> p) {
        switch (path) {
            case "/user/login": return signed(p, KEY_USERS) ? login(p) : badSign();
            case "/user/register": return signed(p, KEY_USERS) ? register(p) : badSign();
            case "/sdk/sms": return signed(p, KEY_SMS) ? sms(p) : badSign();
            case "/pay/order": return signed(p, KEY_ORDER) ? order(p) : badSign();
            case "/pay/check": return signed(p, KEY_PAY_CHECK) ? payCheck(p) : badSign();
            case "/fcm/time": return signed(p, KEY_USERS) ? fcmTime(p) : badSign();
            case "/stat/install": case "/stat/startup":
                return signed(p, KEY_STAT) ? stat(path, p, "os", "package_id") : badSign();
            case "/stat/createrole": return signed(p, KEY_USERS) ? stat(path, p, "nick_name", "server_id", "user_id") : badSign();
            case "/stat/login": return signed(p, KEY_USERS) ? stat(path, p, "server_id", "user_id") : badSign();
            case "/stat/level": return signed(p, KEY_USERS) ? stat(path, p, "server_id", "level", "user_id") : badSign();
            case "/stat/vip": return signed(p, KEY_USERS) ? stat(path, p, "server_id", "vip_level", "user_id") : badSign();
            case "/stat/money": return signed(p, KEY_USERS) ? stat(path, p, "server_id", "gold", "user_id") : badSign();
            case "/control/pay": return setOrderState(p);
            case "/pay/page": return signed(p, KEY_ORDER) && orders.containsKey(p.get("transactionid"))
                    ? payPage(p) : page("支付", "<p>订单无效</p>" + closeLink(4121, "返回"));
            case "/web/usercenter": return userCenter(p);
            case "/web/fcm": return fcmPage(p);
            case "/web/fcm/submit": return fcmSubmit(p);
            case "/web/help": return page("帮助", "<p>客服邮箱：service@localhost</p>" + closeLink(0, "返回"));
            case "/web/protocol": return page("用户协议", "<p>使用本服务即表示同意本协议。</p>" + closeLink(0, "返回"));
            case "/web/forgotpass": return page("忘记密码", "<p>请联系客服找回密码。</p>" + closeLink(0, "返回"));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private String login(Map<String, String> p) {
        Account a;
        switch (p.getOrDefault("type", "")) {
            case "1":
                a = byName.get(p.get("user_name"));
                if (a == null || !a.password.equals(p.get("password"))) return fail(1001, "账号或密码错误");
                break;
            case "2":
                if (!codeHolds(p)) return fail(1002, "验证码错误");
                smsCodes.remove(p.get("phone_number"));
                a = byPhone.get(p.get("phone_number"));
                if (a == null) {
                    a = newAccount(null, null, p.get("phone_number"));
                }
                break;
            case "3":
                a = byMachineToken.get(p.get("token"));
                if (a == null) return fail(1003, "登录已失效，请重新登录");
                break;
            case "4":
                a = byName.get(p.get("user_name"));
                if (a == null || !a.password.equals(p.get("password"))) return fail(1001, "账号或密码错误");
                if (empty(p.get("new_password"))) return fail(1004, "新密码不能为空");
                a.password = p.get("new_password");
                return ok("");
            case "5":
                a = byName.get(p.get("user_name"));
                if (a == null || !a.password.equals(p.get("password"))) return fail(1001, "账号或密码错误");
                if (!codeHolds(p)) return fail(1002, "验证码错误");
                if (byPhone.containsKey(p.get("phone_number"))) return fail(1005, "该手机号已绑定");
                smsCodes.remove(p.get("phone_number"));
                a.phone = p.get("phone_number");
                byPhone.put(a.phone, a);
                return ok("");
            default:
                return fail(1000, "未知的登录类型");
        }
        String token = newToken(), machineToken = newToken();
        byToken.put(token, a);
        byMachineToken.put(machineToken, a);
        return "{\"code\":0,\"msg\":\"\",\"data\":{\"uid\":\"" + a.uid + "\",\"token\":\"" + token
                + "\",\"machine_token\":\"" + machineToken + "\",\"cm\":\"" + a.cm + "\"}}";
    }

    private String register(Map<String, String> p) {
        switch (p.getOrDefault("type", "")) {
            case "1":
                String name = p.get("user_name");
                if (empty(name) || empty(p.get("password"))) return fail(1010, "账号和密码不能为空");
                if (byName.containsKey(name)) return fail(1011, "该账号已被注册");
                newAccount(name, p.get("password"), null);
                return ok("");
            case "2":
                if (!codeHolds(p)) return fail(1002, "验证码错误");
                if (byPhone.containsKey(p.get("phone_number"))) return fail(1012, "该手机号已注册");
                newAccount(null, null, p.get("phone_number"));
                return ok("");
            default:
                return fail(1000, "未知的注册类型");
        }
    }

    private String sms(Map<String, String> p) {
        String phone = p.get("phone_number");
        if (empty(phone) || !phone.matches("\\d{8,11}")) return fail(1020, "手机号格式错误");
        String code = String.format("%06d", random.nextInt(1000000)), token = newToken();
        smsCodes.put(phone, new String[] {code, token});
        System.out.println("SMS to " + phone + ": " + code);
        return "{\"code\":0,\"msg\":\"验证码已发送\",\"data\":{\"token\":\"" + token + "\"}}";
    }

    private boolean codeHolds(Map<String, String> p) {
        String[] sent = smsCodes.get(p.get("phone_number"));
        return sent != null && sent[0].equals(p.get("sms")) && sent[1].equals(p.get("token"));
    }

    private Account newAccount(String name, String password, String phone) {
        Account a = new Account();
        a.uid = Integer.toString(++uidCount);
        a.name = name;
        a.password = password;
        a.phone = phone;
        byUid.put(a.uid, a);
        if (name != null) byName.put(name, a);
        if (phone != null) byPhone.put(phone, a);
        return a;
    }

    // ---------------------------------------------------------------- pay

    private String order(Map<String, String> p) {
        for (String field : new String[] {"cp_order_id", "pay_money", "order_name"}) {
            if (empty(p.get(field))) return fail(1030, "缺少参数:" + field);
        }
        String transactionId = "T" + System.currentTimeMillis() + random.nextInt(1000);
        orders.put(transactionId, 0);
        System.out.println("order " + transactionId + " " + p.get("pay_money") + " " + p.get("order_name"));
        return "{\"code\":0,\"msg\":\"\",\"transactionid\":\"" + transactionId + "\"}";
    }

    private String payCheck(Map<String, String> p) {
        Integer state = orders.get(p.get("transactionid"));
        if (state == null) return fail(1031, "订单不存在");
        return "{\"code\":0,\"msg\":\"\",\"state\":" + state + ",\"data\":{}}";
    }

    /** The billing control a test calls: state 0 unpaid, 1 paid, 2 failed, -1 cancelled. */
    private String setOrderState(Map<String, String> p) {
        if (!orders.containsKey(p.get("transactionid"))) return fail(1031, "订单不存在");
        orders.put(p.get("transactionid"), Integer.parseInt(p.get("state")));
        return ok("");
    }

    private String payPage(Map<String, String> p) {
        return page("支付", "<p>" + html(p.get("order_name")) + "：" + html(p.get("pay_money")) + " 元</p>"
                + "<p>订单号：" + html(p.get("transactionid")) + "</p>"
                + closeLink(4120, "已完成支付") + closeLink(4123, "支付处理中")
                + closeLink(4121, "支付失败") + closeLink(4122, "取消支付"));
    }

    // ---------------------------------------------------------------- anti-addiction

    private String fcmTime(Map<String, String> p) {
        Account a = byUid.get(p.get("user_id"));
        if (a == null) return fail(1040, "用户不存在");
        long now = System.currentTimeMillis();
        if (a.lastPoll > 0 && now - a.lastPoll <= 2000L * pollSeconds) {
            a.onlineMs += now - a.lastPoll;
        }
        a.lastPoll = now;
        long online = a.onlineMs / 1000;
        int state = online >= noIncomeSeconds ? 2 : online >= halfIncomeSeconds ? 1 : 0;
        return "{\"state\":" + state + ",\"rate\":" + pollSeconds + "}";
    }

    private String fcmPage(Map<String, String> p) {
        return page("防沉迷登记", "<form action=\"/web/fcm/submit\" method=\"get\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + html(p.get("token")) + "\"/>"
                + "<p>姓名 <input name=\"real_name\"/></p><p>身份证号 <input name=\"id_number\"/></p>"
                + "<p><button type=\"submit\">提交</button></p></form>" + closeLink(0, "暂不登记"));
    }

    private String fcmSubmit(Map<String, String> p) {
        Account a = byToken.get(p.get("token"));
        if (a == null) return page("防沉迷登记", "<p>登录已失效</p>" + closeLink(0, "返回"));
        if (empty(p.get("real_name")) || !p.getOrDefault("id_number", "").matches("\\d{17}[\\dXx]")) {
            return fcmPage(p).replace("<form", "<p>请填写正确的姓名和身份证号</p><form");
        }
        a.cm = "1";
        return page("防沉迷登记", "<p>登记成功</p><script>location.href='js://close?type=7000';</script>"
                + closeLink(7000, "返回游戏"));
    }

    // ---------------------------------------------------------------- web and stats

    private String userCenter(Map<String, String> p) {
        Account a = byToken.get(p.get("token"));
        if (a == null) return page("用户中心", "<p>请先登录</p>" + closeLink(6001, "登录"));
        return page("用户中心", "<p>账号：" + html(a.name != null ? a.name : a.phone) + "</p><p>UID：" + a.uid
                + "</p><p>实名：" + ("1".equals(a.cm) ? "已登记" : "未登记") + "</p>"
                + closeLink(6000, "退出登录") + closeLink(6001, "切换账号") + closeLink(0, "返回"));
    }

    private String stat(String path, Map<String, String> p, String... required) {
        for (String field : required) {
            if (empty(p.get(field))) return fail(1050, "缺少参数:" + field);
        }
        TreeMap<String, String> sorted = new TreeMap<>(p);
        sorted.remove("sign");
        stats.add(path + " " + sorted);
        System.out.println("stat " + path + " " + sorted);
        return ok("");
    }

    // ---------------------------------------------------------------- helpers

    /** md5 of the sorted k=v pairs without sign, joined by &, with the key appended. */
    static boolean signed(Map<String, String> p, String key) {
        TreeMap<String, String> sorted = new TreeMap<>(p);
        String sign = sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return sign != null && sign.equals(md5(sb.append(key).toString()));
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> p = new HashMap<>();
        if (form == null || form.isEmpty()) return p;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            p.put(k, v);
        }
        for (String field : TWICE_ENCODED) {
            if (p.containsKey(field)) p.put(field, decode(p.get(field)));
        }
        return p;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String ok(String msg) {
        return "{\"code\":0,\"msg\":\"" + msg + "\"}";
    }

    private static String fail(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }

    private static String badSign() {
        return fail(1, "签名错误");
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String closeLink(int type, String text) {
        return "<p><a href=\"js://close?type=" + type + "\">" + text + "</a></p>";
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }
}
