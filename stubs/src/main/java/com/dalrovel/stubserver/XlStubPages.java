// Stand-in for the SDK maker's web pages (method redir of the account API): one small HTML page per
// target, made from the request. The payment page shows the order opened by pay_prepare; paying is not
// available (it answers unpaid), and Cancel hands an error to the SDK web view's JS object `xlgame`
// (getOrderError).
package com.dalrovel.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class XlStubPages {

    static String redir(XlStubServer server, Map<String, String> p) throws JSONException {
        String target = p.getOrDefault("target", "");
        switch (target) {
            case "payment":
                return payment(server, p);
            case "login_apple_1":
            case "login_twitter":
                return page("Sign in", "<p>Sign-in through " + escape(target)
                        + " is not available on this server.</p>" + CLOSE_LINK);
            default:
                return page(target, "<h1>" + escape(target) + "</h1>"
                        + "<p>Account " + escape(p.getOrDefault("aid", ""))
                        + ", server " + escape(p.getOrDefault("sid", ""))
                        + ", character " + escape(p.getOrDefault("cid", ""))
                        + " " + escape(XlStubServer.decode(p.getOrDefault("char_name", "")))
                        + ", level " + escape(p.getOrDefault("charlevel", "")) + "</p>" + CLOSE_LINK);
        }
    }

    /** The page of an open order: it can't be paid here; Cancel reports an error to the SDK. */
    static String payment(XlStubServer server, Map<String, String> p) throws JSONException {
        String key = p.getOrDefault("order_key", "");
        String accountId = p.getOrDefault("aid", "");
        XlStubServer.Order order = server.order(key, accountId);
        if (order == null)
            return callPage("Payment", "No order " + key + " for account " + accountId + ".", "getOrderError",
                    new JSONObject().put("errmsg", "No order " + key));
        if (order.m_nState != XlStubServer.ORDER_OPEN)
            return callPage("Payment", "Order " + key + " is paid already.", "getOrderError",
                    new JSONObject().put("errmsg", "Order " + key + " is paid already"));
        String cancel = new JSONObject().put("errmsg", "Payment cancelled").put("order_key", key).toString();
        return page("Payment", "<h1>Payment</h1>"
                + "<p>" + escape(order.m_kProductId) + " " + escape(XlStubServer.decode(p.getOrDefault("productname", "")))
                + "</p><p>Order " + escape(key) + "</p>"
                + "<p>Paying is not available here.</p>"
                + "<p><button onclick=\"cancelPay()\">Cancel</button></p>"
                + "<script>function cancelPay() { if (window.xlgame) xlgame.getOrderError("
                + JSONObject.quote(cancel) + "); }</script>");
    }

    static final String CLOSE_LINK = "<p><a href=\"jsapi://close\">Close</a></p>";

    static String callPage(String title, String text, String function, JSONObject data) {
        return page(title, "<p>" + escape(text) + "</p><script>if (window.xlgame) xlgame." + function + "("
                + JSONObject.quote(data.toString()) + ");</script>");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body>" + body + "</body></html>";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
