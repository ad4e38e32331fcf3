/*
 * Serves every path on one loopback HttpServer, handing each request body as JSON to answer and
 * sending its reply with status 200; handle is synchronized, so requests run one at a time over
 * the shared token, code and mobile maps. Calls must follow the flow: passport/login gives the
 * openid and token that login needs, whose uid and token then serve order and bindcheck; authcode
 * must precede bind.
 */
package com.belsano.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the platform server: in memory, on a free local port; JSON in and out, code 0 is
 * success. Billing answers unpaid unless a test sets it paid; authcode prints the code (no SMS).
 */
public class PlatformServer implements HttpHandler {
    private final HttpServer server;
    //openid or uid -> token, mobile -> code, uid -> bound mobile
    private final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), mobiles = new HashMap<>();
    private boolean paid;

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    //revokes every token given out
    public synchronized void revokeTokens() {
        tokens.clear();
    }

    //the code "sent" to a mobile
    public synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring(1), new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"))).toString();
        } catch (Exception e) {
            answer = "{\"code\":1}";
        }
        exchange.sendResponseHeaders(200, 0);
        exchange.getResponseBody().write(answer.getBytes("UTF-8"));
        exchange.close();
    }

    private JSONObject answer(String path, JSONObject in) throws Exception {
        String uid = in.optString("uid"), mobile = in.optString("mobile"), token = in.optString("token");
        switch (path) {
            case "passport/login": //a stable openid per device, a fresh token each time
                String openid = UUID.nameUUIDFromBytes(in.getString("deviceId").getBytes("UTF-8")).toString();
                tokens.put(openid, UUID.randomUUID().toString());
                return reply(null).put("openid", openid).put("token", tokens.get(openid));
            case "login":
                openid = in.getString("openid");
                if (!token.equals(tokens.get(openid))) {
                    return reply("token invalid");
                }
                uid = String.valueOf(10000 + (openid.hashCode() & 0xffffff));
                tokens.put(uid, UUID.randomUUID().toString());
                return reply(null).put("uid", uid).put("token", tokens.get(uid));
            case "order":
                if (!token.equals(tokens.get(uid))) {
                    return reply("token invalid");
                }
                return reply(null).put("sdkOrderId", UUID.randomUUID().toString()).put("sdkGoodsId", in.getString("goodsId")).put("sdkOrderAmount", in.getString("amount"));
            case "passport/pay":
                return reply(paid ? null : "unpaid");
            case "authcode":
                if (!mobile.matches("\\d{11}")) {
                    return reply("mobile invalid");
                }
                codes.put(mobile, String.format("%06d", new Random().nextInt(1000000)));
                System.out.println("[PlatformServer] SMS to " + mobile + ": " + codes.get(mobile));
                return reply(null);
            case "bind":
                if (!in.getString("code").equals(codes.get(mobile))) {
                    return reply("code invalid");
                }
                mobiles.put(uid, mobile);
                return reply(null);
            case "bindcheck":
                return token.equals(tokens.get(uid)) && mobiles.containsKey(uid) ? reply(null).put("mobile", mobiles.get(uid)) : reply("not bound");
            default:
                return reply("unknown path");
        }
    }

    //code 0 when msg is null, else 1
    private static JSONObject reply(String msg) throws Exception {
        return new JSONObject().put("code", msg == null ? 0 : 1).put("msg", msg);
    }
}
