package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement, on loopback, for the app server and the push-token server that can't be had here.
 * It answers what ServerUtil and PushRegistrar send: the settings of an app code and the nearest
 * store (from data.json beside it), and it keeps the tokens registered with either server.
 */
public class AppServer {
    public final HttpServer server;
    public final JSONObject data;
    /** uid to push token, as registered with the app server. */
    public final Map<String, String> appTokens = new ConcurrentHashMap<String, String>();
    /** push token to uid, as registered with the push server. */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<String, String>();

    public AppServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/app_info", handler(new Answer() {
            public JSONObject answer(Map<String, String> query, String body) throws JSONException {
                return appInfo(query.get("app_code"));
            }
        }));
        server.createContext("/api/v1/mstore", handler(new Answer() {
            public JSONObject answer(Map<String, String> query, String body) throws JSONException {
                return nearestStore(Double.parseDouble(query.get("lon")), Double.parseDouble(query.get("lat")));
            }
        }));
        server.createContext("/api/v1/token", handler(new Answer() {
            public JSONObject answer(Map<String, String> query, String body) throws JSONException {
                Map<String, String> form = parseQuery(body);
                if (form.get("uid") == null || form.get("uid").isEmpty() || form.get("token") == null) {
                    return new JSONObject().put("result", "400");
                }
                appTokens.put(form.get("uid"), form.get("token"));
                return new JSONObject().put("result", "200");
            }
        }));
        server.createContext("/push/v2.0/appkeys/", handler(new Answer() {
            public JSONObject answer(Map<String, String> query, String body) throws JSONException {
                JSONObject request = new JSONObject(body);
                String token = request.optString("token", "");
                if (!token.isEmpty()) {
                    pushTokens.put(token, request.optString("uid", ""));
                }
                return new JSONObject().put("header", new JSONObject().put("isSuccessful", !token.isEmpty())
                        .put("resultCode", token.isEmpty() ? 400 : 0)
                        .put("resultMessage", token.isEmpty() ? "token is missing" : "SUCCESS"));
            }
        }));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public JSONObject appInfo(String appCode) throws JSONException {
        JSONObject app = data.getJSONObject("apps").optJSONObject(String.valueOf(appCode));
        if (app == null) {
            return new JSONObject().put("result", "404").put("message", "unknown app code");
        }
        return new JSONObject(app.toString()).put("result", "200");
    }

    /** The nearest store within store_radius_km, by great-circle distance. */
    public JSONObject nearestStore(double lon, double lat) throws JSONException {
        JSONArray stores = data.getJSONArray("stores");
        JSONObject nearest = null;
        double best = data.getDouble("store_radius_km");
        for (int i = 0; i < stores.length(); i++) {
            JSONObject store = stores.getJSONObject(i);
            double km = distanceKm(lon, lat, store.getDouble("lon"), store.getDouble("lat"));
            if (km <= best) {
                best = km;
                nearest = store;
            }
        }
        if (nearest == null) {
            return new JSONObject().put("result", 404).put("message", "no store nearby");
        }
        return new JSONObject().put("result", 200).put("brand", nearest.getString("brand"))
                .put("store_id", nearest.getString("store_id"));
    }

    static double distanceKm(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return values;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    interface Answer {
        JSONObject answer(Map<String, String> query, String body) throws JSONException;
    }

    static HttpHandler handler(final Answer answer) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                int status = 200;
                String response;
                try {
                    response = answer.answer(parseQuery(exchange.getRequestURI().getRawQuery()),
                            body.toString("UTF-8")).toString();
                } catch (JSONException | RuntimeException e) {
                    status = 400;
                    response = "{\"result\":\"400\",\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
                }
                byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        };
    }
}
