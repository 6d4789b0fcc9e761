// Stand-in for the game's roles server: not the real server. An HTTP server on this machine that
// keeps the roles reported to it in memory, answers a query with that user's roles as JSON, and
// refuses a request whose sign does not match the app key it was started with.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RolesServer {

    /** The port the SDK's server address names. */
    public static final int PORT = 38424;
    /** The code answered, with the message "sign error", when the sign does not match. */
    public static final int SIGN_ERROR = 1001;

    private static RolesServer running;

    /** Reported roles by "gameId/opId/userId/serverId/roleId", in the order first reported. */
    public final Map<String, JSONObject> roles = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private final HttpServer server;
    private volatile String appKey;

    private RolesServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/roles/query", exchange -> answer(exchange, true));
        server.createContext("/roles/report", exchange -> answer(exchange, false));
        server.start();
    }

    /** Starts the server, or gives the one running in this JVM the app key to check. */
    public static synchronized RolesServer start(int port, String appKey) throws IOException {
        if (running == null) {
            running = new RolesServer(port);
        }
        running.appKey = appKey;
        return running;
    }

    /** Stops the running server; its roles are dropped. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private void answer(HttpExchange exchange, boolean query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("msg", "ok");
        if (!sign(params).equals(params.get("sign"))) {
            answer.put("code", SIGN_ERROR);
            answer.put("msg", "sign error");
        } else if (query) {
            JSONArray found = new JSONArray();
            synchronized (roles) {
                for (JSONObject role : roles.values()) {
                    if (params.get("gameId").equals(role.getString("gameId")) && params.get("opId").equals(role.getString("opId"))
                            && params.get("userId").equals(role.getString("userId"))) {
                        found.add(role);
                    }
                }
            }
            answer.put("roles", found);
        } else {
            String json = new String(Base64.getDecoder().decode(params.get("roles")), StandardCharsets.UTF_8);
            for (Object item : JSON.parseArray(json)) {
                JSONObject role = (JSONObject) item;
                String key = role.getString("gameId") + "/" + role.getString("opId") + "/" + role.getString("userId")
                        + "/" + role.getString("serverId") + "/" + role.getString("roleId");
                JSONObject old = roles.get(key);
                // Only a created role carries its creation time; a later report keeps it.
                if (old != null && role.getLongValue("createTime") == 0) {
                    role.put("createTime", old.get("createTime"));
                }
                roles.put(key, role);
            }
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** MD5 (lowercase hex) of the "name=value" pairs but sign, sorted, joined by '&', then the app key. */
    private String sign(Map<String, String> params) {
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("sign")) {
                pairs.add(e.getKey() + "=" + e.getValue());
            }
        }
        Collections.sort(pairs);
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((String.join("&", pairs) + appKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
