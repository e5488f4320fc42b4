// Stand-in for the SDK's server, which can't be had here: a small HTTP server on this machine that
// keeps accounts, roles, binds and orders in memory and answers the SDK's form posts from what it
// is sent. Its own sign-in for a bind plays the platform's. Start: java sdkserver.SdkServer [port]
package sdkserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SdkServer {

    public static class Account {
        public final String uid;
        public final String token = UUID.randomUUID().toString();
        public final Map<String, String> binds = new HashMap<>();
        public final Map<String, Map<String, String>> roles = new HashMap<>();
        public String gameUid;

        Account(String uid) {
            this.uid = uid;
        }
    }

    public static class Order {
        public final String uid;
        public final String goodsId;
        public boolean verified;

        Order(String uid, String goodsId) {
            this.uid = uid;
            this.goodsId = goodsId;
        }
    }

    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Set<String> purchases = new HashSet<>();
    private final HttpServer http;

    public SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SDK server stand-in at " + server.url());
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        JSONObject answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), params);
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> params) {
        JSONObject data = new JSONObject();
        if (path.equals("/v1/system/init")) {
            return params.containsKey("productCode") ? ok(data) : error("400", "productCode is missing");
        }
        if (path.equals("/v1/auth/freeLogin")) {
            String deviceId = params.get("deviceId");
            if (deviceId == null) {
                return error("400", "deviceId is missing");
            }
            String uid = devices.computeIfAbsent(deviceId, id -> String.valueOf(10001 + devices.size()));
            Account account = accounts.computeIfAbsent(uid, Account::new);
            data.put("uid", uid);
            data.put("token", account.token);
            data.put("openType", "guest");
            data.put("isGuest", account.binds.isEmpty());
            data.put("binds", account.binds);
            return ok(data);
        }
        Account account = accounts.get(params.get("uid"));
        if (account == null || !account.token.equals(params.get("token"))) {
            return error("401", "unknown user");
        }
        switch (path) {
            case "/v1/user/submitRoleInfo":
                account.roles.put(params.get("roleId"), params);
                return ok(data);
            case "/v1/user/bindUser":
                account.gameUid = params.get("gameUid");
                return ok(data);
            case "/v1/user/bindThird": {
                String platform = params.get("platform");
                if (!"facebook".equals(platform) && !"google".equals(platform)) {
                    return error("400", "unknown platform");
                }
                // The platform's sign-in: the device's user signs in as an account named after it.
                String name = platform + " user " + account.uid;
                account.binds.put(platform, name);
                data.put("name", name);
                return ok(data);
            }
            case "/v1/auth/createOrder": {
                String orderNo = "QG" + (100001 + orders.size());
                orders.put(orderNo, new Order(account.uid, params.get("goodsId")));
                data.put("orderNo", orderNo);
                return ok(data);
            }
            case "/v1/user/postOnestoreVerify":
                for (Order order : orders.values()) {
                    if (!order.verified && order.uid.equals(account.uid) && order.goodsId.equals(params.get("goodsId"))) {
                        if (!purchases.add(params.get("purchaseId"))) {
                            return error("409", "purchase already verified");
                        }
                        order.verified = true;
                        data.put("purchaseId", params.get("purchaseId"));
                        return ok(data);
                    }
                }
                return error("404", "no order for this purchase");
            default:
                return error("404", "unknown path " + path);
        }
    }

    private static JSONObject ok(JSONObject data) {
        JSONObject answer = new JSONObject();
        answer.put("result", true);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject error(String id, String message) {
        JSONObject error = new JSONObject();
        error.put("id", id);
        error.put("message", message);
        JSONObject answer = new JSONObject();
        answer.put("result", false);
        answer.put("error", error);
        return answer;
    }
}
