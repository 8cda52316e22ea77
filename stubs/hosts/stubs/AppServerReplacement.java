/*
 * Small working replacement for the app's own server, which cannot be had here. It serves the six
 * addresses of Const on loopback from the data file stubs/server-data.json: it refuses a wrong
 * token, registers or finds users, stores orders, and lists the matches, yesterday's entries and
 * the marquees of its data, in the JSON shapes the tabs read. New orders and users live in memory.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AppServerReplacement {
    private final JSONObject data;
    private final JSONArray users;
    private final JSONArray orders;
    private HttpServer server;

    public AppServerReplacement(JSONObject data) throws JSONException {
        this.data = data;
        this.users = data.getJSONArray("users");
        this.orders = data.getJSONArray("orders");
    }

    /** The contents of stubs/server-data.json. */
    public static JSONObject readDataFile() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), StandardCharsets.UTF_8));
    }

    /** Serves on the loopback port of the given base address, under its path. */
    public void start(String baseUrl) throws IOException {
        URI base = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), base.getPort()), 0);
        server.createContext(base.getPath(), this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        byte[] reply;
        int status = 200;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject result;
            if (!data.getString("token").equals(request.optString("token"))) {
                result = new JSONObject().put("Result", false).put("Message", "Invalid token.");
            } else {
                result = answer(method, request);
            }
            reply = (result == null ? "{}" : new JSONObject().put(method + "Result", result).toString())
                    .getBytes(StandardCharsets.UTF_8);
            if (result == null) status = 404;
        } catch (JSONException e) {
            status = 400;
            reply = ("{\"error\":\"" + e.getMessage().replace("\"", "'") + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(reply);
        }
    }

    private JSONObject answer(String method, JSONObject request) throws JSONException {
        switch (method) {
            case "SaveGoogleLoginGM":
                return saveGoogleLogin(request);
            case "SaveOrderGoogleGM":
                return saveOrder(request);
            case "ListMatchGM":
                return listMatches(request);
            case "ListMatchHistory":
                return listHistory(request);
            case "ListYesterday":
                return ok(data.getString("yesterdayMessage")).put("Datas", data.getJSONArray("yesterday"));
            case "GetMarquee":
                return ok("").put("Marquee", marquee(request.getInt("userAppIndex")));
            default:
                return null;
        }
    }

    private JSONObject saveGoogleLogin(JSONObject request) throws JSONException {
        JSONObject user = findUser(request.optString("deviceId"), request.optString("eMail"));
        if (user == null) {
            user = new JSONObject()
                    .put("UserId", users.length() + 1)
                    .put("Name", request.optString("name"))
                    .put("Surname", "")
                    .put("EMail", request.optString("eMail"))
                    .put("DeviceId", request.optString("deviceId"))
                    .put("IsApprove", true)
                    .put("IsBanned", false)
                    .put("Message", "")
                    .put("ImgUrl", request.optString("imgUrl"));
            users.put(user);
        }
        StringBuilder userAppIds = new StringBuilder(String.valueOf(data.getInt("freeAppId")));
        for (int appId : orderedAppIds(user.getInt("UserId"))) {
            userAppIds.append(',').append(appId);
        }
        JSONObject reply = new JSONObject(user.toString()).put("UserAppIds", userAppIds.toString());
        reply.remove("DeviceId");
        return ok("").put("Data", reply);
    }

    private JSONObject saveOrder(JSONObject request) throws JSONException {
        JSONObject user = findUser(request.optString("deviceId"), request.optString("eMail"));
        if (user == null) {
            return new JSONObject().put("Result", false).put("Message", "Unknown user.");
        }
        orders.put(new JSONObject(request.toString()).put("UserId", user.getInt("UserId")));
        return ok("Order saved.");
    }

    private JSONObject listMatches(JSONObject request) throws JSONException {
        int index = request.getInt("userAppIndex");
        JSONObject reply = ok(data.getJSONObject("messages").optString(String.valueOf(index)))
                .put("Marquee", marquee(index));
        JSONArray matches = new JSONArray();
        if (mayList(index, request.optInt("userId"))) {
            JSONArray all = data.getJSONArray("matches");
            for (int i = 0; i < all.length(); i++) {
                JSONObject match = all.getJSONObject(i);
                if (match.getInt("UserAppIndex") == index && match.isNull("TheBet")) matches.put(match);
            }
        }
        return reply.put("Datas", matches);
    }

    private JSONObject listHistory(JSONObject request) throws JSONException {
        JSONArray decided = new JSONArray();
        JSONArray all = data.getJSONArray("matches");
        for (int i = 0; i < all.length(); i++) {
            if (!all.getJSONObject(i).isNull("TheBet")) decided.put(all.getJSONObject(i));
        }
        return ok("").put("Marquee", marquee(request.getInt("userAppIndex"))).put("Datas", decided);
    }

    /** A paid index is listed only to a user whose orders hold one of its kinds. */
    private boolean mayList(int index, int userId) throws JSONException {
        JSONArray kinds = data.getJSONObject("paidIndexKinds").optJSONArray(String.valueOf(index));
        if (kinds == null) return true;
        for (int appId : orderedAppIds(userId)) {
            for (int k = 0; k < kinds.length(); k++) {
                if (kinds.getInt(k) == appId) return true;
            }
        }
        return false;
    }

    private int[] orderedAppIds(int userId) throws JSONException {
        int[] ids = new int[orders.length()];
        int n = 0;
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getInt("UserId") == userId) ids[n++] = orders.getJSONObject(i).getInt("userAppId");
        }
        return java.util.Arrays.copyOf(ids, n);
    }

    private JSONObject findUser(String deviceId, String eMail) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if ((!deviceId.isEmpty() && deviceId.equals(user.optString("DeviceId")))
                    || (!eMail.isEmpty() && eMail.equals(user.optString("EMail")))) {
                return user;
            }
        }
        return null;
    }

    private String marquee(int index) throws JSONException {
        return data.getJSONObject("marquees").optString(String.valueOf(index));
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("Result", true).put("Message", message);
    }
}
