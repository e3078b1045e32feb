/*
 * Stand-in for the ObveFen API server, which can't be had here: a small working replacement with
 * only the calls the SDK makes. It runs in-process on a free loopback port, keeps its state in
 * memory, seeded from stubs/server/seed.json (where "{server}" stands for its own URL), and records
 * what it is sent so that a run can read it back.
 */
package com.obvefen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ApiServer {
    public final String url;
    public final JSONArray messages;
    public final JSONArray receipts;
    public final JSONArray orders;
    public final JSONArray content;
    public final JSONObject geofences;

    /** What the SDK sent: action bodies, device tokens, receipt upload bodies, tracking paths. */
    public final List<JSONObject> actions = Collections.synchronizedList(new ArrayList<>());
    public final List<String> deviceTokens = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<>());
    public final List<String> trackingHits = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;

    public ApiServer() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        JSONObject data = new JSONObject(seed.replace("{server}", url));
        messages = data.getJSONArray("messages");
        receipts = data.getJSONArray("receipts");
        orders = data.getJSONArray("orders");
        content = data.getJSONArray("content");
        geofences = data.getJSONObject("geofences");
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(1);
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object answer;
        try {
            answer = answer(method, path, exchange.getRequestURI().getQuery(), text.isEmpty() ? null : new JSONObject(text));
        } catch (JSONException e) {
            answer = null;
        }

        byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The answer to one call, or null for an unknown call. */
    private Object answer(String method, String path, String query, JSONObject body) throws JSONException {
        switch (method + " " + path) {
            case "GET messages":
                return new JSONObject().put("messages", messages);
            case "GET user_activities":
                return new JSONObject().put("receipts", receipts).put("orders", orders);
            case "POST receipts":
                uploads.add(body);
                JSONObject receipt = new JSONObject().put("id", "r" + (receipts.length() + 1))
                        .put("name", body.opt("title")).put("campaign_id", body.opt("campaign_id"))
                        .put("group_id", body.opt("group_id")).put("state", "pending");
                receipts.put(receipt);
                return receipt;
            case "POST actions":
                actions.add(body);
                return new JSONObject();
            case "POST device_token":
                deviceTokens.add(body.getString("token"));
                return new JSONObject();
            case "GET content":
                return new JSONObject().put("content", tagged(query.substring("tags=".length()).split(",")));
            case "GET geofences":
                return geofences;
        }

        if (method.equals("PUT") && path.startsWith("orders/")) {
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (order.getString("id").equals(path.substring("orders/".length()))) {
                    return order.put("state", body.get("state")).put("event_meta_data", body.opt("event_meta_data"));
                }
            }
        } else if (method.equals("GET") && path.startsWith("track/")) {
            trackingHits.add(path);
            return new JSONObject();
        }
        return null;
    }

    private JSONArray tagged(String[] tags) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < content.length(); i++) {
            JSONArray itemTags = content.getJSONObject(i).getJSONArray("tags");
            for (int j = 0; j < itemTags.length(); j++) {
                if (Arrays.asList(tags).contains(itemTags.getString(j))) {
                    items.put(content.getJSONObject(i));
                    break;
                }
            }
        }
        return items;
    }
}
