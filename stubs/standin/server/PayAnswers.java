// Stands in for the game server's recharge side and for the pay gateways, which are not part of
// this project: the product list (CUserRechargeListReq), the recharge history (CUserRechargeHisReq),
// pre-recharge orders (CUserPreRecharge), and over HTTP the login reply's payurl (payType=1 creates
// an order and answers the fields the app's channel reads; payType=2 confirms it), the web
// gateways' form APIs (/sdk_transform/wx_wap_api, /sdk_transform/wap_api, /interface/default.aspx),
// their pay page (/gateway/pay), MOL's pay page (/gateway/mol) and the sj pay SDK's server
// (/sdk/order/create, /sdk/order/submit, /sdk/order/query, /sdk/page/pay/h5Pay.html).
// Google Play's purchase result (CUserRechargeOver) credits a pay-id-1 pre-recharge order.
// Every gateway answers unpaid: an order is confirmed (balance credited, history written) only
// once its gateway reports it paid, which only a test can make happen (it sets Order.gatewayPaid).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.torrizo.hilolive.protocol.Protocol;

import static standin.server.HttpStandIn.body;
import static standin.server.HttpStandIn.json;
import static standin.server.HttpStandIn.map;
import static standin.server.HttpStandIn.send;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PayAnswers {

    /** One order, made by the payurl (payType=1) or a pre-recharge. */
    public static class Order {
        public final String orderNo;
        public final int uid;
        public final int productId;
        public final int payId;
        public final String channel;
        /** The gateway took the money (only a test sets this). */
        public volatile boolean gatewayPaid;
        /** The server credited it. */
        public volatile boolean completed;
        /** How many confirms (payurl payType=2) the app sent for it. */
        public final AtomicInteger confirms = new AtomicInteger();

        Order(String orderNo, int uid, int productId, int payId, String channel) {
            this.orderNo = orderNo;
            this.uid = uid;
            this.productId = productId;
            this.payId = payId;
            this.channel = channel;
        }
    }

    private static final Map<State, PayAnswers> BY_STATE = Collections.synchronizedMap(new HashMap<State, PayAnswers>());

    private final State state;
    private final AtomicInteger nextOrder = new AtomicInteger(1);
    private final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
    private final Map<Integer, List<Protocol.ChargeRecord>> history = new HashMap<Integer, List<Protocol.ChargeRecord>>();
    private volatile List<Protocol.ChargeProduct> products = new ArrayList<Protocol.ChargeProduct>();
    private volatile List<Integer> payIds = new ArrayList<Integer>();
    /** The paths asked of the HTTP stand-in here, in order (method, path and query). */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    PayAnswers(ServerStandIn server, State state) {
        this.state = state;
        BY_STATE.put(state, this);
        // The catalog the server offers until an operator (or a test) sets another.
        setCatalog(new int[]{4, 8},
                product(101, 0, 0, 600, 0, 6, "CNY", 6),
                product(102, 0, 0, 3000, 300, 30, "CNY", 30),
                product(103, 0, 0, 9800, 1200, 98, "CNY", 98));
        server.on(Protocol.CUserRechargeListReq.class, (session, req) -> session.send(Protocol.CUserRechargeListRes.newBuilder()
                .addAllProducts(products).addAllPayids(payIds).setRescode(201).build()));
        server.on(Protocol.CUserRechargeHisReq.class, this::rechargeHistory);
        server.on(Protocol.CUserPreRecharge.class, this::preRecharge);
        server.on(Protocol.CUserRechargeOver.class, this::rechargeOver);
    }

    /** The recharge side of this server. */
    public static PayAnswers of(ServerStandIn server) {
        return BY_STATE.get(server.state());
    }

    public static Protocol.ChargeProduct product(int productId, int payId, int channelId, long diamond, int sendValue,
                                                 int amount, String currency, int exp) {
        return Protocol.ChargeProduct.newBuilder().setProductid(productId).setPayid(payId).setChannelid(channelId)
                .setDiamond(diamond).setSendvalue(sendValue).setAmount(amount).setCurrency(currency).setExpnum(exp).build();
    }

    /** Sets the pay ids and products the recharge list offers. */
    public void setCatalog(int[] ids, Protocol.ChargeProduct... list) {
        List<Integer> idList = new ArrayList<Integer>();
        for (int id : ids) {
            idList.add(id);
        }
        payIds = idList;
        products = new ArrayList<Protocol.ChargeProduct>(java.util.Arrays.asList(list));
    }

    /** When set, the payurl's confirm fails and prints an error page instead of its JSON. */
    public volatile boolean confirmBroken;

    /** An order the server made for the uid's product and pay id (as the payurl's payType=1 does). */
    public Order addOrder(String orderNo, int uid, int productId, int payId) {
        Order order = new Order(orderNo, uid, productId, payId, null);
        orders.put(orderNo, order);
        return order;
    }

    public Order order(String orderNo) {
        return orders.get(orderNo);
    }

    public List<Order> orders() {
        synchronized (orders) {
            return new ArrayList<Order>(orders.values());
        }
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** Adds a recharge to the uid's history as the server's records would hold it (newest first). */
    public void addHistory(int uid, int time, int amount, int diamond) {
        synchronized (history) {
            List<Protocol.ChargeRecord> list = history.computeIfAbsent(uid, k -> new ArrayList<Protocol.ChargeRecord>());
            list.add(0, Protocol.ChargeRecord.newBuilder().setChargetime(time).setAmount(amount).setDiamond(diamond).build());
        }
    }

    private Protocol.ChargeProduct productById(int id) {
        for (Protocol.ChargeProduct p : products) {
            if (p.getProductid() == id) {
                return p;
            }
        }
        return null;
    }

    // ---- TCP ----

    private void rechargeHistory(Session session, Protocol.CUserRechargeHisReq req) {
        Protocol.CUserRechargeHisRes.Builder res = Protocol.CUserRechargeHisRes.newBuilder();
        synchronized (history) {
            List<Protocol.ChargeRecord> list = history.getOrDefault(session.uid, new ArrayList<Protocol.ChargeRecord>());
            int from = Math.max(0, req.getPageno()) * Math.max(0, req.getPagesize());
            int to = Math.min(list.size(), from + Math.max(0, req.getPagesize()));
            res.setCount(list.size());
            if (from < to) {
                res.addAllRecords(list.subList(from, to));
            }
        }
        session.send(res.build());
    }

    /** A pre-recharge order under the id the client made; 201 when the product exists for that pay id. */
    private void preRecharge(Session session, Protocol.CUserPreRecharge req) {
        Protocol.ChargeProduct product = productById(req.getProductid());
        boolean ok = product != null && product.getPayid() == req.getPayid() && !req.getOrderid().isEmpty()
                && !orders.containsKey(req.getOrderid());
        if (ok) {
            orders.put(req.getOrderid(), new Order(req.getOrderid(), session.uid, req.getProductid(), req.getPayid(), req.getChannel()));
        }
        session.send(Protocol.CUserPreRechargeRes.newBuilder().setOrderid(req.getOrderid()).setRescode(ok ? 201 : 400).build());
    }

    /**
     * Google Play's purchase of a pre-recharge order: 201 with the new total for the user's own
     * pay-id-1 order of that product once it is paid (credited once); 400 for an order that isn't
     * the user's, 402 while unpaid, 202 once completed. The stand-in can't ask Google about the
     * token, so only a test marks the order paid.
     */
    private void rechargeOver(Session session, Protocol.CUserRechargeOver req) {
        State.Account account = state.account(session.uid);
        Order order = order(req.getOrderid());
        int code;
        if (account == null || order == null || order.uid != session.uid || order.payId != 1 || order.productId != req.getProductid()) {
            code = 400;
        } else {
            synchronized (order) {
                code = order.completed ? 202 : !order.gatewayPaid ? 402 : 201;
                if (code == 201) {
                    credit(account, order);
                }
            }
        }
        Protocol.CUserRechargeOverRes.Builder res = Protocol.CUserRechargeOverRes.newBuilder().setUid(req.getUid())
                .setSeqid(req.getSeqid()).setRescode(code);
        if (code == 201) {
            synchronized (state) {
                res.setDiamondtotal(account.info.getDiamond());
            }
        }
        session.send(res.build());
    }

    /** Credits the order's diamonds, exp and history to the account (the caller holds the order's lock). */
    private void credit(State.Account account, Order order) {
        Protocol.ChargeProduct product = productById(order.productId);
        synchronized (state) {
            account.info.setDiamond(account.info.getDiamond() + product.getDiamond() + product.getSendvalue());
            state.addExp(account, product.getExpnum());
        }
        addHistory(account.uid, (int) (System.currentTimeMillis() / 1000), product.getAmount(),
                (int) (product.getDiamond() + product.getSendvalue()));
        order.completed = true;
    }

    // ---- HTTP ----

    /** Answers the recharge and gateway paths; false for any other path. */
    static boolean answer(State state, HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        PayAnswers pay = BY_STATE.get(state);
        return pay != null && pay.http(exchange, path, query);
    }

    private boolean http(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String base = "http://" + exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
        if (path.equals("/page/pay")) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if ("2".equals(query.get("payType"))) {
                confirm(exchange, query);
            } else {
                createOrder(exchange, query, base);
            }
        } else if (path.equals("/sdk_transform/wx_wap_api") || path.equals("/sdk_transform/wap_api")) {
            Map<String, String> form = form(exchange);
            requests.add("POST " + path + " " + form);
            Order order = order(form.getOrDefault("order_no", ""));
            json(exchange, order == null ? map("status", 1, "pay_url", "")
                    : map("status", 0, "pay_url", base + "/gateway/pay?order=" + order.orderNo));
        } else if (path.equals("/interface/default.aspx")) {
            Map<String, String> form = form(exchange);
            requests.add("POST " + path + " " + form);
            Order order = order(form.getOrDefault("partnerOrderId", ""));
            text(exchange, order == null ? "error" : "<a href=\"" + base + "/gateway/pay?order=" + order.orderNo + "\">pay</a>");
        } else if (path.equals("/gateway/pay") || path.equals("/gateway/mol")) {
            Order order = order(query.getOrDefault("order", ""));
            html(exchange, "Gateway", order == null ? "No such order." : "Order " + order.orderNo
                    + (order.gatewayPaid ? ": paid." : ": not paid. This gateway takes no payment."));
        } else if (path.equals("/sdk/page/pay/h5Pay.html")) {
            Map<String, String> form = form(exchange);
            requests.add("POST " + path + " " + form);
            html(exchange, "Pay", "Order " + form.get("bussOrderNum") + ": not paid. This gateway takes no payment.");
        } else if (path.startsWith("/sdk/order/")) {
            Map<String, String> form = form(exchange);
            requests.add("POST " + path + " " + form);
            sdkOrder(exchange, path.substring("/sdk/order/".length()), form);
        } else {
            return false;
        }
        return true;
    }

    /** payType=1: a new order for the user's product and pay id, with the fields that pay id's channel reads. */
    private void createOrder(HttpExchange exchange, Map<String, String> q, String base) throws IOException {
        State.Account account = state.accountByCookie(q.get("cookie"));
        Protocol.ChargeProduct product = productById(parseInt(q.get("productId")));
        int payId = parseInt(q.get("payId"));
        if (account == null || !String.valueOf(account.uid).equals(q.get("uid")) || product == null || !payIds.contains(payId)) {
            json(exchange, map("status", "400"));
            return;
        }
        Order pre = order(q.getOrDefault("orderId", ""));
        if (payId == 3 && pre != null && pre.uid == account.uid) {
            // MOL's pay page for a pre-recharge order.
            html(exchange, "MOL", "Order " + pre.orderNo + " (" + pre.channel + "): not paid. This gateway takes no payment.");
            return;
        }
        String no = "HL" + System.currentTimeMillis() + "-" + nextOrder.getAndIncrement();
        orders.put(no, new Order(no, account.uid, product.getProductid(), payId, null));
        String amount = String.valueOf(product.getAmount());
        String subject = (product.getDiamond() + product.getSendvalue()) + " diamonds";
        String notify = base + "/gateway/notify";
        if (payId == 4) {
            json(exchange, map("status", "200", "key", "k", "body", subject, "total_fee", amount, "para_id", "1",
                    "app_id", "1", "order_no", no, "notify_url", notify, "attach", "", "type", q.get("typeId"),
                    "mch_create_ip", "127.0.0.1", "mch_app_ip", "hilolive", "mch_app_name", "HiloLive",
                    "child_para_id", "1", "sign", "s", "callback_url", base + "/gateway/pay?order=" + no));
        } else if (payId == 6) {
            json(exchange, map("status", "200", "partner_id", "1", "key", "k", "app_id", "1", "money", amount,
                    "price_point_desc", subject, "qn", "1", "out_trade_no", no,
                    "return_url", URLEncoder.encode(notify, "UTF-8")));
        } else if (payId == 7) {
            json(exchange, map("status", "200", "partnerId", "1", "amount", amount, "partnerOrderId", no, "versionNo", "1",
                    "gatewayId", "1", "notifyUrl", notify, "returnUrl", base + "/gateway/pay?order=" + no, "remark", "",
                    "userName", String.valueOf(account.uid), "itemName", subject, "itemDesc", subject, "sign", "s"));
        } else if (payId == 8) {
            json(exchange, map("status", "200", "appKey", "hilolive", "payMoney", amount, "bussOrderNum", no,
                    "orderName", subject, "notifyUrl", notify, "sign", "s"));
        } else {
            json(exchange, map("status", "400"));
        }
    }

    /**
     * payType=2: 200 with the new balance once the order's gateway reported it paid (credited
     * once; later confirms of a completed order answer 202), 400 while it is unpaid, 300 for an
     * order the server doesn't know; always with the user's uid, diamond, exp and level.
     */
    private void confirm(HttpExchange exchange, Map<String, String> q) throws IOException {
        State.Account account = state.accountByCookie(q.get("cookie"));
        if (account == null || !String.valueOf(account.uid).equals(q.get("uid"))) {
            json(exchange, map("uid", 0, "diamond", 0, "exp", 0, "level", 0, "status", 401));
            return;
        }
        Order order = order(q.getOrDefault("orderId", ""));
        if (confirmBroken) {
            if (order != null) {
                order.confirms.incrementAndGet();
            }
            text(exchange, "<html><body>Internal error</body></html>");
            return;
        }
        int status;
        if (order == null || order.uid != account.uid) {
            status = 300;
        } else {
            order.confirms.incrementAndGet();
            synchronized (order) {
                if (order.completed) {
                    status = 202;
                } else if (!order.gatewayPaid) {
                    status = 400;
                } else {
                    credit(account, order);
                    status = 200;
                }
            }
        }
        synchronized (state) {
            json(exchange, map("uid", account.uid, "diamond", account.info.getDiamond(), "exp", account.info.getExp(),
                    "level", account.info.getLevel(), "status", status));
        }
    }

    /** The sj pay server: create (bags and banks for the signed order), submit, query (1 paid, 3 unpaid). */
    private void sdkOrder(HttpExchange exchange, String call, Map<String, String> form) throws IOException {
        if (call.equals("create")) {
            Map<String, String> sign = form(form.getOrDefault("paySign", ""));
            Order order = order(sign.getOrDefault("bussOrderNum", ""));
            if (order == null) {
                send(exchange, 400, "text/plain", new byte[0]);
                return;
            }
            // Amount and title are the server's own order's; each row pays the whole amount (no discount).
            Protocol.ChargeProduct product = productById(order.productId);
            double payAmount = product.getAmount();
            Map<String, Object> data = map("orderNo", order.orderNo, "amount", String.valueOf(product.getAmount()),
                    "orderTitle", (product.getDiamond() + product.getSendvalue()) + " diamonds", "maxFavorableAmount", "0",
                    "bagList", java.util.Arrays.asList(
                            map("id", 1, "name", "Wallet", "code", "wallet", "iconUrl", "", "description", "Pay from the wallet",
                                    "available", true, "cancelled", false, "payAmount", payAmount, "perOrderLimit", 0.0,
                                    "favorableAmount", 0.0, "discount", 0.0),
                            map("id", 2, "name", "Points", "code", "points", "iconUrl", "", "description", "Pay with points",
                                    "available", true, "cancelled", false, "payAmount", payAmount, "perOrderLimit", 0.0,
                                    "favorableAmount", 0.0, "discount", 0.0)),
                    "bankList", java.util.Arrays.asList(
                            map("id", 11, "name", "Bank A", "code", "bank_a", "iconUrl", "", "description", "Debit card",
                                    "available", true, "cancelled", false, "payAmount", payAmount, "perOrderLimit", 0.0,
                                    "favorableAmount", 0.0, "discount", 0.0),
                            map("id", 12, "name", "Bank B", "code", "bank_b", "iconUrl", "", "description", "Credit card",
                                    "available", true, "cancelled", false, "payAmount", payAmount, "perOrderLimit", 0.0,
                                    "favorableAmount", 0.0, "discount", 0.0)));
            json(exchange, map("data", data));
        } else if (call.equals("submit")) {
            Order order = order(form.getOrDefault("token", ""));
            if (order == null) {
                send(exchange, 400, "text/plain", new byte[0]);
                return;
            }
            // The chosen bank pays through its WeChat page.
            json(exchange, map("order", map("paySign", "bussOrderNum=" + order.orderNo + "&bankId=" + form.get("bankId"),
                    "wechatInfo", "bank:" + form.get("bankId"))));
        } else if (call.equals("query")) {
            Order order = order(form.getOrDefault("orderNo", ""));
            json(exchange, map("data", map("info", map("status", order == null ? 2 : order.gatewayPaid ? 1 : 3))));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return form(new String(body(exchange), StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return map;
    }

    private void text(HttpExchange exchange, String text) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void html(HttpExchange exchange, String title, String body) throws IOException {
        text(exchange, "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>" + body + "</p></body></html>");
    }
}
