// Stand-in for the SDK's account and order server (sign-in and billing service), for tests and the example host; keeps everything in memory.
package com.lordarex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AccountServer {

    private static final String API_PREFIX = "/easily-plus-server/mobile";
    private static final String PARAMS_FILE = "src/main/res/raw/x_params";
    private static final int XCOIN_RATIO = 10;
    /** The WeChat pay key handed out with the init data: a secret, to be kept out of the device log. */
    public static final String WX_API_KEY = "0123456789abcdef0123456789abcdef";
    private static final String EXPIRED = "登录已过期，请重新登录";

    private static final class Account {
        final String userId;
        String userName, password, phone;
        int coins;

        Account(String userId, String userName, String password, String phone) {
            this.userId = userId;
            this.userName = userName;
            this.password = password;
            this.phone = phone;
        }
    }

    private static final class Order {
        boolean paid;
    }

    /** Thrown by an API operation to answer with a status other than 200. */
    private static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String msg) { super(msg); this.status = status; }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int nextUserId = 10001;
    private long nextOrderNo = 1;
    private String lastOrderId;

    private AccountServer(HttpServer server) { this.server = server; }

    public static AccountServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AccountServer s = new AccountServer(http);
        http.createContext("/easily-plus-server", s::handleApi);
        http.createContext("/wxh5/pay", s::handleWxPayPage);
        http.createContext("/m_usercenter.html", s::handleUserCenterPage);
        http.createContext("/", ex -> send(ex, 404, "text/plain; charset=utf-8", "Not Found"));
        http.setExecutor(s.executor);
        http.start();
        return s;
    }

    public static AccountServer startFromParams() throws IOException {
        Properties props = new Properties();
        try (Reader r = Files.newBufferedReader(Path.of(PARAMS_FILE), StandardCharsets.UTF_8)) {
            props.load(r);
        }
        String baseUrl = props.getProperty("baseUrl");
        if (baseUrl == null) throw new IOException("No baseUrl in " + PARAMS_FILE);
        int port = URI.create(baseUrl.trim()).getPort();
        if (port < 0) throw new IOException("No port in baseUrl " + baseUrl);
        return start(port);
    }

    public static void main(String[] args) throws IOException {
        AccountServer s = startFromParams();
        System.out.println("Account server stand-in listening on http://127.0.0.1:" + s.port());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) o.paid = true;
    }

    public synchronized void setCoins(String userName, int coins) {
        Account a = findByNameOrPhone(userName);
        if (a != null) a.coins = coins;
    }

    // ---- HTTP plumbing ----

    private void handleApi(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            String op = path.startsWith(API_PREFIX) ? path.substring(API_PREFIX.length()) : "";
            reply = answer(op, parseForm(body), ex.getRequestHeaders().getFirst("token"));
        } catch (RuntimeException e) {
            reply = json("status", 500, "msg", "服务器错误：" + e);
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString());
    }

    private synchronized JSONObject answer(String op, Map<String, String> p, String token) {
        try {
            JSONObject data = switch (op) {
                case "/init" -> init(p);
                case "/login/loginPwd" -> loginPwd(p);
                case "/login/loginToken", "/login/refreshToken" -> loginToken(p);
                case "/register/register" -> register(p);
                case "/register/registerOnekey" -> registerOnekey();
                case "/sms/sendSms" -> sendSms(p);
                case "/user/forgetPassword" -> forgetPassword(p);
                case "/user/bindPhone" -> bindPhone(p, token);
                case "/order/createOrder" -> createOrder(p, token);
                case "/order/queryOrder" -> queryOrder(p, token);
                default -> throw new ApiError(404, "未知接口");
            };
            JSONObject reply = json("status", 200, "msg", "成功");
            return data == null ? reply : put(reply, "data", data);
        } catch (ApiError e) {
            return json("status", e.status, "msg", e.getMessage());
        }
    }

    /** Stand-in for WeChat's H5 pay page: the button reports back to the SDK's web view. */
    private void handleWxPayPage(HttpExchange ex) throws IOException {
        String orderId = escape(queryParam(ex, "orderId"));
        sendPage(ex, "微信支付", "<p>微信支付（模拟） 订单 " + orderId + "</p>"
                + "<button onclick=\"platform.wxPayResult()\">完成支付</button>");
    }

    private void handleUserCenterPage(HttpExchange ex) throws IOException {
        sendPage(ex, "用户中心", "<h1>用户中心</h1><p>uid: " + escape(queryParam(ex, "uid")) + "</p>");
    }

    private static String queryParam(HttpExchange ex, String name) {
        return parseForm(ex.getRequestURI().getRawQuery()).getOrDefault(name, "");
    }

    private static void sendPage(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body>" + body + "</body></html>");
    }

    private static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** Builds a JSONObject from key/value pairs; hides the checked JSONException of Android's org.json. */
    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    // ---- API operations (called with the lock held) ----

    private JSONObject init(Map<String, String> p) {
        if (p.getOrDefault("gameAppId", "").isEmpty()) throw new ApiError(400, "缺少gameAppId");
        JSONObject payConfig = json("isAliSandbox", true, "wxAppID", "wx00000000stub", "wxParterID", "1900000001",
                "wxApiKey", WX_API_KEY, "contractQQ", "10000", "wxReferUrl", "127.0.0.1",
                "userCenterUrl", "", "singleGame", false, "weixinPayOpenState", true, "alipayPayOpenState", true,
                "unionPayOpenState", false, "xcoinOpenState", true, "xcoinName", "X币", "xcoinRatio", XCOIN_RATIO);
        return json("verifyRequired", false, "floatViewEnabled", true, "sdkLoginOnly", false,
                "serviceInfo", "http://127.0.0.1:" + port() + ";400-000-0000;10000", "payConfig", payConfig);
    }

    private JSONObject loginPwd(Map<String, String> p) {
        Account a = findByNameOrPhone(p.getOrDefault("userName", ""));
        if (a == null) throw new ApiError(404, "账号不存在");
        if (a.password == null || !a.password.equals(p.get("password"))) throw new ApiError(401, "密码错误");
        return loginData(a);
    }

    private JSONObject loginToken(Map<String, String> p) {
        String userId = tokens.get(p.getOrDefault("accessToken", ""));
        if (userId == null || !userId.equals(p.get("userId"))) throw new ApiError(401, EXPIRED);
        return loginData(accounts.get(userId));
    }

    private JSONObject register(Map<String, String> p) {
        String way = p.getOrDefault("registerWay", "");
        if (way.equals("normal")) {
            String userName = p.getOrDefault("userName", "");
            String password = p.getOrDefault("password", "");
            if (userName.isEmpty() || password.isEmpty()) throw new ApiError(400, "用户名和密码不能为空");
            if (findByNameOrPhone(userName) != null) throw new ApiError(409, "用户名已存在");
            return loginData(createAccount(userName, password, null));
        }
        if (way.equals("phone")) {
            String phone = p.getOrDefault("phone", "");
            checkCode(phone, p.get("verifyCode"));
            if (findByNameOrPhone(phone) != null) throw new ApiError(409, "手机号已注册");
            return loginData(createAccount(phone, null, phone));
        }
        throw new ApiError(400, "不支持的注册方式");
    }

    private JSONObject registerOnekey() {
        String userName;
        do {
            userName = "u" + String.format("%08d", random.nextInt(100_000_000));
        } while (findByNameOrPhone(userName) != null);
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) password.append(chars.charAt(random.nextInt(chars.length())));
        Account a = createAccount(userName, password.toString(), null);
        return put(put(loginData(a), "password", a.password), "vip", "0");
    }

    private JSONObject sendSms(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (phone.isEmpty()) throw new ApiError(400, "手机号不能为空");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[SMS to " + phone + "] code " + code);
        return null;
    }

    private JSONObject forgetPassword(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        Account a = phone.isEmpty() ? null
                : accounts.values().stream().filter(x -> phone.equals(x.phone)).findFirst().orElse(null);
        if (a == null) throw new ApiError(404, "手机号未注册");
        checkCode(phone, p.get("verifyCode"));
        String newPassword = p.getOrDefault("newPassword", "");
        if (newPassword.isEmpty()) throw new ApiError(400, "新密码不能为空");
        a.password = newPassword;
        return loginData(a);
    }

    private JSONObject bindPhone(Map<String, String> p, String token) {
        Account a = accountOf(token, 401, EXPIRED);
        String phone = p.getOrDefault("phone", "");
        checkCode(phone, p.get("verifyCode"));
        Account owner = findByNameOrPhone(phone);
        if (owner != null && owner != a) throw new ApiError(409, "手机号已绑定");
        a.phone = phone;
        return null;
    }

    private JSONObject createOrder(Map<String, String> p, String token) {
        Account a = accountOf(token, 2, "登录已失效");
        String payType = p.getOrDefault("payType", "");
        if (!Set.of("0", "1", "6").contains(payType)) throw new ApiError(400, "不支持的支付方式");
        int price;
        try {
            price = Integer.parseInt(p.getOrDefault("orderPrice", "").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "金额错误");
        }
        String orderId = "O" + nextOrderNo++;
        Order order = new Order();
        orders.put(orderId, order);
        lastOrderId = orderId;
        return switch (payType) {
            case "0" -> {
                int need = (int) Math.ceil(XCOIN_RATIO * price / 100.0);
                if (a.coins < need) throw new ApiError(402, "余额不足");
                a.coins -= need;
                order.paid = true;
                yield json("orderId", orderId, "coinLeft", a.coins);
            }
            case "1" -> json("orderId", orderId, "orderInfo", "app_id=stub&out_trade_no=" + orderId
                    + "&total_amount=" + BigDecimal.valueOf(price, 2).toPlainString());
            default -> json("orderId", orderId, "orderInfo", orderId,
                    "orderExtra", "http://127.0.0.1:" + port() + "/wxh5/pay?orderId=" + orderId);
        };
    }

    private JSONObject queryOrder(Map<String, String> p, String token) {
        accountOf(token, 2, "登录已失效");
        String orderId = p.getOrDefault("orderId", "");
        Order o = orders.get(orderId);
        if (o == null) throw new ApiError(404, "订单不存在");
        return json("orderId", orderId, "transid", "T" + orderId, "orderStatus", o.paid ? 3 : 1);
    }

    // ---- helpers (lock held) ----

    private Account findByNameOrPhone(String name) {
        if (name == null || name.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (name.equals(a.userName) || name.equals(a.phone)) return a;
        }
        return null;
    }

    private Account createAccount(String userName, String password, String phone) {
        Account a = new Account(String.valueOf(nextUserId++), userName, password, phone);
        accounts.put(a.userId, a);
        return a;
    }

    private Account accountOf(String token, int status, String msg) {
        String userId = token == null ? null : tokens.get(token);
        if (userId == null) throw new ApiError(status, msg);
        return accounts.get(userId);
    }

    private void checkCode(String phone, String code) {
        String expected = smsCodes.get(phone);
        if (expected == null || !expected.equals(code)) throw new ApiError(403, "验证码错误");
    }

    private JSONObject loginData(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.userId);
        return json("userId", a.userId, "userName", a.userName, "accessToken", token,
                "loginTime", System.currentTimeMillis(), "coins", a.coins);
    }
}
