/*
 * Stand-in for the app's backend (not served): a small loopback HTTP server for the four paths
 * of CommonHttpConsts, answering in the JsonBean form {"ret":..., "msg":..., "data":...}.
 */
package com.cyvirel.tms.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.cyvirel.tms.http.CommonHttpConsts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every path needs a non-empty Authorization header (the user's token); without it the reply is
 * ret 401. Success is ret 200. It keeps, per token, the in-transit bill it was given and the
 * trajectories (addTrajectory {"tracks":[...]}) and events (saveBatch {"eventRecord":[...]})
 * posted to it.
 * <p>
 * Run: java -cp target/classes:fastjson.jar com.cyvirel.tms.server.TmsStubServer [port] [token=wayBillCode ...]
 */
public class TmsStubServer {

    public static final int OK = 200;
    public static final int UNAUTHORIZED = 401;
    public static final int BAD_REQUEST = 400;

    private final HttpServer server;
    private final Map<String, String> inTransitBills = new HashMap<>();
    private final Map<String, List<JSONObject>> trajectories = new HashMap<>();
    private final Map<String, List<JSONObject>> events = new HashMap<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();

    public TmsStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        TmsStubServer stub = new TmsStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            stub.putInTransitBill(pair[0], pair.length > 1 ? pair[1] : null);
        }
        stub.start();
        System.out.println("TmsStubServer listening on " + stub.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The host to give EAConfigs, e.g. http://127.0.0.1:8080 (no trailing slash).
     */
    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + port();
    }

    /**
     * Sets the token's in-transit bill; null means the token has none.
     */
    public synchronized void putInTransitBill(String token, String wayBillCode) {
        if (wayBillCode == null) {
            inTransitBills.remove(token);
        } else {
            inTransitBills.put(token, wayBillCode);
        }
    }

    /**
     * The track items posted to addTrajectory with this token, oldest first.
     */
    public synchronized List<JSONObject> trajectories(String token) {
        return new ArrayList<>(trajectories.getOrDefault(token, new ArrayList<>()));
    }

    /**
     * The event items posted to saveBatch with this token, oldest first.
     */
    public synchronized List<JSONObject> events(String token) {
        return new ArrayList<>(events.getOrDefault(token, new ArrayList<>()));
    }

    /**
     * How many requests reached this path (authorised or not).
     */
    public synchronized int requestCount(String path) {
        return requestCounts.getOrDefault(path, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject reply;
        synchronized (this) {
            requestCounts.merge(path, 1, Integer::sum);
            reply = answer(path, token, body);
        }
        int status = reply == null ? 404 : 200;
        if (reply == null) {
            reply = bean(404, "no such path: " + path, null);
        }
        byte[] bytes = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The reply for a known path, or null for an unknown one.
     */
    private JSONObject answer(String path, String token, String body) {
        boolean known = path.equals(CommonHttpConsts.GetUserDetail)
                || path.equals(CommonHttpConsts.DriverInTransitBillCode)
                || path.equals(CommonHttpConsts.AddTrajectory)
                || path.equals(CommonHttpConsts.SaveBatch);
        if (!known) {
            return null;
        }
        if (token == null || token.isEmpty()) {
            return bean(UNAUTHORIZED, "未登录：缺少 Authorization", null);
        }
        JSONObject data = new JSONObject();
        switch (path) {
            case CommonHttpConsts.GetUserDetail:
                data.put("token", token);
                return bean(OK, "success", data);
            case CommonHttpConsts.DriverInTransitBillCode: {
                String bill = inTransitBills.get(token);
                if (bill == null) {
                    return bean(OK, "没有在途运单", null);
                }
                data.put("wayBillCode", bill);
                return bean(OK, "success", data);
            }
            case CommonHttpConsts.AddTrajectory: {
                JSONArray tracks = items(body, "tracks");
                if (tracks == null) {
                    return bean(BAD_REQUEST, "缺少 tracks", null);
                }
                keep(trajectories, token, tracks);
                data.put("wayBillCode", inTransitBills.get(token));
                data.put("count", tracks.size());
                return bean(OK, "success", data);
            }
            default: {
                JSONArray records = items(body, "eventRecord");
                if (records == null) {
                    return bean(BAD_REQUEST, "缺少 eventRecord", null);
                }
                keep(events, token, records);
                data.put("count", records.size());
                return bean(OK, "success", data);
            }
        }
    }

    private static JSONArray items(String body, String key) {
        try {
            JSONObject json = JSON.parseObject(body);
            return json == null ? null : json.getJSONArray(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void keep(Map<String, List<JSONObject>> store, String token, JSONArray items) {
        List<JSONObject> list = store.computeIfAbsent(token, k -> new ArrayList<>());
        for (int i = 0; i < items.size(); i++) {
            list.add(items.getJSONObject(i));
        }
    }

    private static JSONObject bean(int ret, String msg, JSONObject data) {
        JSONObject bean = new JSONObject();
        bean.put("ret", ret);
        bean.put("msg", msg);
        bean.put("data", data);
        return bean;
    }
}
