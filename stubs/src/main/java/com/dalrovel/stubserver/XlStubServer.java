// Stand-in for the SDK maker's servers: the account and pay API (xl_api.php, its redir web pages),
// the V2 SDK init, the event log and the translation service. A local HTTP server on 127.0.0.1
// that answers from what it was sent: the accounts it registered, the orders it opened, the events
// it recorded, and the notice pages (fold) a test gave it with addNotice. It keeps
// no data beyond the process.
package com.dalrovel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class XlStubServer {

    static final String API_PATH = "/api/xl_api.php";
    static final String INIT_PATH = "/sdk/init/";
    static final String LOG_PATH = "/log";
    static final String TRANSLATE_PATH = "/translate";

    // Statuses answered (the SDK shows "(<status>) " + x_rescode_err_<code> for the errors).
    static final String ST_OK = "1";
    static final String ST_ALREADY_CHECKED = "-2";     // pay_check of an order already checked: consume only
    static final String ERR_PARAM = "-10001";          // unknown method or a required parameter missing
    static final String ERR_NAME_TAKEN = "-11001";     // account name already registered
    static final String ERR_WRONG_PASSWORD = "-11031"; // wrong password
    static final String ERR_NO_ACCOUNT = "-11032";     // no such account
    static final String ERR_ALREADY_BOUND = "-11033";  // account mapping of an account that has a name already
    static final String ERR_SOCIAL_TAKEN = "-11034";   // social id linked to another account
    static final String ERR_SESSION = "-11035";        // token is not the account's current one
    static final String ERR_VOID_ORDERS = "-11036";    // login of an account with void orders (re-buy first)
    static final String ERR_NO_ORDER = "-11071";       // no such order (for this account)
    static final String ERR_PRODUCT = "-11072";        // product differs from the one the order was opened for
    static final String ERR_NOT_PAID = "-11073";       // web order checked before it was paid, or with other data
    static final String ERR_REBUY = "-11076";          // re-buy check of an order that is not void

    static final int ORDER_OPEN = 0;
    static final int ORDER_PAID = 1;
    static final int ORDER_CHECKED = 2;
    static final int ORDER_VOID = 3;

    static final String QUOTA = "10000";
    /**
     * The same two products go to every account in iap_list, whatever app is asking, where the
     * maker's server would give the products set up for that app.
     */
    static final String[] PRODUCTS = {"com.example.gem1", "com.example.gem2"}; // the app's store products (iap_list)

    static class Account {
        String m_kId;
        String m_kName = "";
        String m_kPassword;
        String m_kToken = "";
    }

    static class Order {
        String m_kKey;
        String m_kAccountId;
        String m_kServerId;
        String m_kProductId;
        String m_kPayload;
        String m_kPayOrderId = "";
        String m_kReceipt = "";
        int m_nState = ORDER_OPEN;
    }

    private static final Map<Integer, XlStubServer> s_kServers = new HashMap<>();

    private final int m_nPort;
    private final HttpServer m_Server;
    private final Random m_Random = new Random();
    private int m_nNextId = 10001;
    private int m_nNextOrder = 1;

    /**
     * Accounts, orders, events and notices live only in these maps and lists, unlike the maker's
     * servers. They are gone when the process ends, so a test must register any account or open
     * any order it needs on this server first.
     */
    private final Map<String, Account> m_kAccountsById = new HashMap<>();
    private final Map<String, Account> m_kAccountsByName = new HashMap<>();
    private final Map<String, Account> m_kAccountsBySocial = new HashMap<>();
    private final Map<String, Order> m_kOrders = new LinkedHashMap<>();
    private final List<String> m_kEvents = new ArrayList<>();
    private final List<String> m_kMethods = new ArrayList<>();
    private final Map<String, JSONArray> m_kNotices = new HashMap<>();

    /**
     * Starts the server on 127.0.0.1:port, or returns the one already running on that port.
     */
    public static XlStubServer start(int port) {
        synchronized (s_kServers) {
            XlStubServer server = s_kServers.get(port);
            if (server == null) {
                server = new XlStubServer(port);
                s_kServers.put(port, server);
            }
            return server;
        }
    }

    private XlStubServer(int port) {
        m_nPort = port;
        try {
            m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        m_Server.createContext("/", this::handle);
        m_Server.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "XlStubServer-" + port);
            thread.setDaemon(true);
            return thread;
        }));
        m_Server.start();
    }

    public void stop() {
        synchronized (s_kServers) {
            s_kServers.remove(m_nPort, this);
        }
        m_Server.stop(0);
    }

    /** The event-log objects received on /log, one JSON string each, in order. */
    public synchronized List<String> events() {
        return new ArrayList<>(m_kEvents);
    }

    /** The `method` names of the API requests received (without "mobile."), in order. */
    public synchronized List<String> methods() {
        return new ArrayList<>(m_kMethods);
    }

    /** Adds a notice page that `fold` lists for the group (default, patched, logined), after those added before. */
    public synchronized void addNotice(String group, JSONObject page) {
        m_kNotices.computeIfAbsent(group, k -> new JSONArray()).put(page);
    }

    //==================================================================== HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean post = "POST".equalsIgnoreCase(exchange.getRequestMethod());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String reply;
            String type = "application/json; charset=UTF-8";
            int code = 200;
            synchronized (this) {
                if (path.equals(API_PATH)) {
                    // POST bodies are written with DataOutputStream.writeBytes: one byte per char.
                    Map<String, String> params = parseParams(post ? new String(body, StandardCharsets.ISO_8859_1)
                            : exchange.getRequestURI().getRawQuery());
                    String method = params.getOrDefault("method", "");
                    if (method.startsWith("mobile."))
                        method = method.substring("mobile.".length());
                    if (!method.isEmpty())
                        m_kMethods.add(method);
                    if (method.equals("redir")) {
                        reply = XlStubPages.redir(this, params);
                        type = "text/html; charset=UTF-8";
                    } else {
                        reply = api(method, params).toString();
                    }
                } else if (path.startsWith(INIT_PATH)) {
                    synchronized (this) { m_kMethods.add("init"); }
                    reply = init(path.substring(INIT_PATH.length()), exchange.getRequestHeaders().getFirst("Host")).toString();
                } else if (path.equals(LOG_PATH) && post) {
                    reply = log(new String(body, StandardCharsets.UTF_8));
                    if (reply == null) {
                        code = 400;
                        reply = "{\"status\":\"" + ERR_PARAM + "\"}";
                    }
                } else if (path.equals(TRANSLATE_PATH) && post) {
                    reply = translate(parseParams(new String(body, StandardCharsets.ISO_8859_1))).toString();
                } else {
                    code = 404;
                    type = "text/plain; charset=UTF-8";
                    reply = "Not found: " + path;
                }
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * Splits a query or form body. Values are kept as sent (the SDK sends most of them unencoded),
     * the first of a repeated key wins, and "receipt" / "receipt-data" (raw JSON, always last)
     * take the rest of the text.
     */
    static Map<String, String> parseParams(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null)
            return params;
        int start = 0;
        while (start < text.length()) {
            int amp = text.indexOf('&', start);
            int eq = text.indexOf('=', start);
            if (eq != -1 && (amp == -1 || eq < amp)) {
                String key = text.substring(start, eq);
                if (key.equals("receipt") || key.equals("receipt-data"))
                    amp = -1;
                String value = amp == -1 ? text.substring(eq + 1) : text.substring(eq + 1, amp);
                params.putIfAbsent(key, value);
            } else if (amp != start) {
                params.putIfAbsent(amp == -1 ? text.substring(start) : text.substring(start, amp), "");
            }
            if (amp == -1)
                break;
            start = amp + 1;
        }
        return params;
    }

    /** URL-decodes a value the SDK encoded; a value that doesn't decode is returned as it is. */
    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    static JSONObject status(String status) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("status", status);
        return reply;
    }

    String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++)
            builder.append(chars.charAt(m_Random.nextInt(chars.length())));
        return builder.toString();
    }

    //==================================================================== legacy API

    JSONObject api(String method, Map<String, String> p) throws JSONException {
        switch (method) {
            case "create_account":
                return createAccount(p);
            case "create_account_quickly":
                return login(newAccount("", randomText(10)), true);
            case "account_login":
                return accountLogin(p);
            case "social_login":
                return socialLogin(p);
            case "create_account_mapping":
                return accountMapping(p);
            case "social_mapping":
                return socialMapping(p);
            case "fold":
                return new JSONObject().put("default", m_kNotices.getOrDefault("default", new JSONArray()))
                        .put("patched", m_kNotices.getOrDefault("patched", new JSONArray()))
                        .put("logined", m_kNotices.getOrDefault("logined", new JSONArray()));
            case "push_token":
                return pushToken(p);
            case "pay_prepare":
                return payPrepare(p);
            case "pay_success":
                return paySuccess(p);
            case "pay_unfinish":
                return payUnfinish(p);
            case "pay_check":
                return payCheck(p);
            case "order_void_list":
                return orderVoidList(p);
            case "pay_check_return":
                return payCheckReturn(p);
            case "aihelp":
                return aihelp(p);
            case "promotion":
                return promotion(p);
            default:
                return status(ERR_PARAM);
        }
    }

    Account newAccount(String name, String password) {
        Account account = new Account();
        account.m_kId = Integer.toString(m_nNextId++);
        account.m_kName = name;
        account.m_kPassword = password;
        m_kAccountsById.put(account.m_kId, account);
        if (!name.isEmpty())
            m_kAccountsByName.put(name, account);
        return account;
    }

    /** The login reply of all login-type methods; a new session token each time. */
    JSONObject login(Account account, boolean first) throws JSONException {
        JSONArray voidProducts = new JSONArray();
        for (Order order : m_kOrders.values()) {
            if (order.m_nState == ORDER_VOID && order.m_kAccountId.equals(account.m_kId))
                voidProducts.put(order.m_kProductId);
        }
        if (voidProducts.length() > 0) {
            JSONObject data = new JSONObject().put("id", account.m_kId).put("iap_list", voidProducts);
            return status(ERR_VOID_ORDERS).put("data", data.toString());
        }
        account.m_kToken = randomText(16);
        JSONObject data = new JSONObject();
        data.put("id", account.m_kId);
        data.put("account_name", account.m_kName);
        data.put("password", account.m_kPassword);
        data.put("token", account.m_kToken);
        data.put("age_list", "0");
        data.put("default_server", "");
        data.put("retvar", "{}");
        data.put("iap_list", new JSONArray(PRODUCTS));
        data.put("isfirst", first ? 1 : 0);
        return status(ST_OK).put("data", data.toString());
    }

    /** The account named by `id`, checked against `pwd`; null with the error put in error[0]. */
    Account checkAccount(String id, String password, String[] error) {
        Account account = m_kAccountsById.get(id);
        if (account == null) {
            error[0] = ERR_NO_ACCOUNT;
            return null;
        }
        if (!account.m_kPassword.equals(password)) {
            error[0] = ERR_WRONG_PASSWORD;
            return null;
        }
        return account;
    }

    JSONObject createAccount(Map<String, String> p) throws JSONException {
        String name = p.getOrDefault("mid", "");
        String password = p.getOrDefault("pwd", "");
        if (name.isEmpty() || password.isEmpty())
            return status(ERR_PARAM);
        if (m_kAccountsByName.containsKey(name))
            return status(ERR_NAME_TAKEN);
        return login(newAccount(name, password), true);
    }

    JSONObject accountLogin(Map<String, String> p) throws JSONException {
        String name = p.getOrDefault("mid", "");
        String[] error = new String[1];
        Account account;
        if (!name.isEmpty()) {
            account = m_kAccountsByName.get(name);
            account = checkAccount(account == null ? "" : account.m_kId, p.getOrDefault("pwd", ""), error);
        } else {
            account = checkAccount(p.getOrDefault("id", ""), p.getOrDefault("pwd", ""), error);
        }
        return account == null ? status(error[0]) : login(account, false);
    }

    JSONObject socialLogin(Map<String, String> p) throws JSONException {
        String provider = p.getOrDefault("provider", "");
        String socialId = p.getOrDefault("fbid", "");
        if (provider.isEmpty() || socialId.isEmpty())
            return status(ERR_PARAM);
        String key = provider + ":" + socialId;
        Account account = m_kAccountsBySocial.get(key);
        boolean first = account == null;
        if (first) {
            account = newAccount("", randomText(10));
            m_kAccountsBySocial.put(key, account);
        }
        return login(account, first);
    }

    JSONObject accountMapping(Map<String, String> p) throws JSONException {
        String[] error = new String[1];
        Account account = checkAccount(p.getOrDefault("id", ""), p.getOrDefault("pwd", ""), error);
        if (account == null)
            return status(error[0]);
        String name = p.getOrDefault("mid", "");
        String password = p.getOrDefault("new_pwd", "");
        if (name.isEmpty() || password.isEmpty())
            return status(ERR_PARAM);
        if (!account.m_kName.isEmpty())
            return status(ERR_ALREADY_BOUND);
        if (m_kAccountsByName.containsKey(name))
            return status(ERR_NAME_TAKEN);
        account.m_kName = name;
        account.m_kPassword = password;
        m_kAccountsByName.put(name, account);
        return login(account, false);
    }

    JSONObject socialMapping(Map<String, String> p) throws JSONException {
        String[] error = new String[1];
        Account account = checkAccount(p.getOrDefault("id", ""), p.getOrDefault("pwd", ""), error);
        if (account == null)
            return status(error[0]);
        String provider = p.getOrDefault("provider", "");
        String socialId = p.getOrDefault("socialid", "");
        if (provider.isEmpty() || socialId.isEmpty())
            return status(ERR_PARAM);
        String key = provider + ":" + socialId;
        Account linked = m_kAccountsBySocial.get(key);
        if (linked != null && linked != account)
            return status(ERR_SOCIAL_TAKEN);
        m_kAccountsBySocial.put(key, account);
        return login(account, linked == null);
    }

    JSONObject pushToken(Map<String, String> p) throws JSONException {
        String accountId = p.getOrDefault("aid", "");
        if (!m_kAccountsById.containsKey(accountId))
            return status(ERR_NO_ACCOUNT);
        return status(ST_OK);
    }

    //==================================================================== pay

    JSONObject payPrepare(Map<String, String> p) throws JSONException {
        String accountId = p.getOrDefault("id", "");
        if (!m_kAccountsById.containsKey(accountId))
            return status(ERR_NO_ACCOUNT);
        String productId = p.getOrDefault("productId", "");
        if (productId.isEmpty())
            return status(ERR_PARAM);
        Order order = new Order();
        order.m_kKey = "XO" + (m_nNextOrder++) + randomText(6);
        order.m_kAccountId = accountId;
        order.m_kServerId = p.getOrDefault("sid", "");
        order.m_kProductId = productId;
        order.m_kPayload = p.getOrDefault("payload", "");
        m_kOrders.put(order.m_kKey, order);
        return status(ST_OK).put("order_key", order.m_kKey).put("quota", QUOTA).put("age_list", "0");
    }

    /** The order `key` of account `accountId`, or null. */
    Order order(String key, String accountId) {
        Order order = m_kOrders.get(key);
        return order != null && order.m_kAccountId.equals(accountId) ? order : null;
    }

    static JSONObject receipt(Order order) throws JSONException {
        return new JSONObject().put("productid", order.m_kProductId).put("xlpay_orderid", order.m_kPayOrderId)
                .put("order_key", order.m_kKey).put("payload", order.m_kPayload).put("receipt", order.m_kReceipt);
    }

    JSONObject paySuccess(Map<String, String> p) throws JSONException {
        Order order = order(p.getOrDefault("orderkey", ""), p.getOrDefault("id", ""));
        if (order == null)
            return status(ERR_NO_ORDER);
        if (order.m_nState == ORDER_OPEN)
            return status(ERR_NOT_PAID);
        if (order.m_nState == ORDER_PAID)
            order.m_nState = ORDER_CHECKED;
        return status(ST_OK).put("order_key", order.m_kKey);
    }

    /** The oldest web-paid order of this account and server that was not checked yet. */
    JSONObject payUnfinish(Map<String, String> p) throws JSONException {
        String accountId = p.getOrDefault("aid", "");
        String serverId = p.getOrDefault("sid", "");
        for (Order order : m_kOrders.values()) {
            if (order.m_nState == ORDER_PAID && order.m_kAccountId.equals(accountId)
                    && order.m_kServerId.equals(serverId))
                return receipt(order).put("status", ST_OK);
        }
        return status(ERR_NO_ORDER);
    }

    JSONObject payCheck(Map<String, String> p) throws JSONException {
        String productId = p.getOrDefault("productId", "");
        String payload = p.getOrDefault("payload", "");
        Order order = order(p.getOrDefault("order_key", ""), p.getOrDefault("id", ""));
        if (order == null)
            return status(ERR_NO_ORDER);
        if (order.m_nState == ORDER_CHECKED)
            return status(ST_ALREADY_CHECKED).put("product_id", productId).put("payload", payload);
        if (order.m_nState == ORDER_VOID)
            return status(ERR_PRODUCT);
        boolean google = "1".equals(p.get("mode")) || "google".equals(p.get("payment"));
        if (!order.m_kProductId.equals(productId)) {
            // A store purchase of another product than the one prepared: left for re-buy.
            if (google)
                order.m_nState = ORDER_VOID;
            return status(ERR_PRODUCT);
        }
        if (google) {
            order.m_kPayOrderId = p.getOrDefault("orderId", "");
            order.m_kReceipt = p.getOrDefault("receipt", "");
        } else if (order.m_nState != ORDER_PAID || !order.m_kPayOrderId.equals(p.get("orderId"))
                || !order.m_kReceipt.equals(p.get("receipt-data"))) {
            return status(ERR_NOT_PAID);
        }
        order.m_nState = ORDER_CHECKED;
        return status(ST_OK).put("product_id", productId).put("payload", payload);
    }

    JSONObject orderVoidList(Map<String, String> p) throws JSONException {
        String accountId = p.getOrDefault("aid", "");
        if (!m_kAccountsById.containsKey(accountId))
            return status(ERR_NO_ACCOUNT);
        JSONArray items = new JSONArray();
        for (Order order : m_kOrders.values()) {
            if (order.m_nState == ORDER_VOID && order.m_kAccountId.equals(accountId))
                items.put(new JSONObject().put("orderid", order.m_kKey).put("name", order.m_kProductId)
                        .put("product_id", order.m_kProductId));
        }
        return status(ST_OK).put("nums", Integer.toString(items.length())).put("items", items);
    }

    /** Re-buy of a void order (orderId_org = its key from order_void_list). */
    JSONObject payCheckReturn(Map<String, String> p) throws JSONException {
        String productId = p.getOrDefault("productId", "");
        Order order = order(p.getOrDefault("orderId_org", ""), p.getOrDefault("id", ""));
        if (order == null || order.m_nState != ORDER_VOID || !order.m_kProductId.equals(productId))
            return status(ERR_REBUY);
        order.m_kPayOrderId = p.getOrDefault("orderId", "");
        order.m_kReceipt = p.getOrDefault("receipt", "");
        order.m_nState = ORDER_CHECKED;
        return status(ST_OK).put("product_id", productId).put("payload", p.getOrDefault("payload", ""));
    }

    //==================================================================== other services

    JSONObject aihelp(Map<String, String> p) throws JSONException {
        Account account = m_kAccountsById.get(p.getOrDefault("xluserid", ""));
        if (account == null)
            return new JSONObject().put("status", Integer.parseInt(ERR_NO_ACCOUNT));
        JSONObject metadata = new JSONObject().put("elva-tags", new JSONArray()
                .put(account.m_kName.isEmpty() ? "guest" : "member").put(p.getOrDefault("platform", "")));
        return new JSONObject().put("status", 1)
                .put("aihelp-config", new JSONObject().put("elva-custom-metadata", metadata));
    }

    JSONObject promotion(Map<String, String> p) throws JSONException {
        String error = null;
        Account account = m_kAccountsById.get(p.getOrDefault("aid", ""));
        if (p.getOrDefault("eventid", "").isEmpty())
            error = ERR_PARAM;
        else if (account == null)
            error = ERR_NO_ACCOUNT;
        else if (account.m_kToken.isEmpty() || !account.m_kToken.equals(p.get("token")))
            error = ERR_SESSION;
        return new JSONObject().put("status", Integer.parseInt(error == null ? ST_OK : error));
    }

    /** V2 init: points the SDK at this server's API and log, by the host it was reached on. */
    JSONObject init(String appid, String host) throws JSONException {
        JSONObject reply = new JSONObject();
        if (appid.isEmpty() || appid.contains("/"))
            return reply;
        String base = "http://" + (host != null ? host : "127.0.0.1:" + m_nPort);
        return reply.put("loginurl", base + API_PATH).put("xlogurl", base + LOG_PATH);
    }

    /** Records each log object of a batch (JSON array) or a single object; null if it isn't JSON. */
    String log(String body) throws JSONException {
        List<String> received = new ArrayList<>();
        try {
            String text = body.trim();
            if (text.startsWith("[")) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++)
                    received.add(array.getJSONObject(i).toString());
            } else {
                received.add(new JSONObject(text).toString());
            }
        } catch (Exception e) {
            return null;
        }
        m_kEvents.addAll(received);
        return new JSONObject().put("status", 1).put("count", received.size()).toString();
    }

    /** Answers the text back, marked with the target language. */
    JSONObject translate(Map<String, String> p) throws JSONException {
        String lang = p.getOrDefault("lang", "");
        String content = decode(p.getOrDefault("content", ""));
        if (lang.isEmpty() || content.isEmpty())
            return new JSONObject().put("status", Integer.parseInt(ERR_PARAM));
        return new JSONObject().put("status", 1).put("content", "[" + lang + "] " + content);
    }
}
