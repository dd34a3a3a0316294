// Stands in for the game back end. Requests are forms; answers are {code, message, data}.
// /game/config gives the app config for an app key (the splash ad settings, useMainActivity);
// /game/token issues a game token for an open id; /game/info gives, for a token it issued, the game
// page's URL on this server (its query names the player), else 10001; /game/page is that page.
// revoke(openId) stops honouring that player's tokens; unavailable makes /game/info answer 503,
// tokenUnavailable /game/token.
package com.norvarel.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GameEndpoints {

    public static final String PAGE_PATH = "/game/page";

    /** the config's useMainActivity */
    public static volatile boolean useMainActivity = false;

    /** while set, /game/info answers 503 */
    public static volatile boolean unavailable = false;

    /** while set, /game/token answers 503 */
    public static volatile boolean tokenUnavailable = false;

    private static final Gson gson = new Gson();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Set<String> revoked = new HashSet<>();

    static void install(BackendServer server) {
        synchronized (GameEndpoints.class) {
            tokens.clear();
            revoked.clear();
        }
        useMainActivity = false;
        unavailable = false;
        tokenUnavailable = false;
        server.route("/game/config", exchange -> {
            String appKey = form(exchange).get("app_key");
            if (appKey == null || appKey.isEmpty()) {
                answer(exchange, 400, "app key missing", null);
                return;
            }
            Map<String, Object> ad = new LinkedHashMap<>();
            ad.put("skipTime", 3000);
            ad.put("minShowTime", 1000);
            ad.put("loadTime", 2000);
            ad.put("gameId", Integer.toHexString(appKey.hashCode()));
            ad.put("adAppId", "app-" + appKey);
            ad.put("adCodeId", "splash-" + appKey);
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("adConfig", ad);
            config.put("useMainActivity", useMainActivity);
            answer(exchange, 0, "", config);
        });
        server.route("/game/token", exchange -> {
            String openId = form(exchange).get("open_id");
            if (openId == null || openId.isEmpty()) {
                answer(exchange, 400, "open id missing", null);
                return;
            }
            if (tokenUnavailable) {
                answer(exchange, 503, "game service unavailable", null);
                return;
            }
            String token = UUID.randomUUID().toString();
            synchronized (GameEndpoints.class) {
                tokens.put(token, openId);
            }
            answer(exchange, 0, "", java.util.Collections.singletonMap("gToken", token));
        });
        server.route("/game/info", exchange -> {
            String token = form(exchange).get("g_token");
            String openId;
            synchronized (GameEndpoints.class) {
                openId = tokens.get(token);
                if (revoked.contains(openId)) {
                    openId = null;
                }
            }
            if (unavailable) {
                answer(exchange, 503, "game service unavailable", null);
            } else if (openId == null) {
                answer(exchange, 10001, "game token invalid", null);
            } else {
                String url = server.url(PAGE_PATH) + "?uid=" + URLEncoder.encode(openId, "UTF-8") + "&task_id=words";
                answer(exchange, 0, "", java.util.Collections.singletonMap("url", url));
            }
        });
        server.route(PAGE_PATH, exchange -> {
            String uid = String.valueOf(BackendServer.query(exchange).get("uid"));
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Words</title></head>"
                    + "<body><h1>Words</h1><p id=\"player\">" + uid.replaceAll("[^\\w-]", "") + "</p></body></html>";
            BackendServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    /**
     * Tokens issued to this open id, before and after, are no longer honoured.
     */
    public static synchronized void revoke(String openId) {
        revoked.add(openId);
    }

    private static void answer(HttpExchange exchange, int code, String message, Object data) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("data", data);
        BackendServer.sendJson(exchange, 200, gson.toJson(answer));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(BackendServer.body(exchange), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
