// Stands in for the back end's event tracker (DataTrackerProvider's base URL + "/track"): takes
// one post, a JSON array of events, keeps it for whoever reads them, and answers code 0; a body
// that is not an array is refused.
package com.norvarel.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TrackEndpoints {

    public static final String TRACK_PATH = "/track";

    /**
     * The posts received, oldest first.
     */
    public static final BlockingQueue<JSONArray> received = new LinkedBlockingQueue<>();

    static void install(BackendServer server) {
        received.clear();
        server.route(TRACK_PATH, TrackEndpoints::track);
    }

    private static void track(HttpExchange exchange) throws IOException {
        try {
            received.add(new JSONArray(new String(BackendServer.body(exchange), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            BackendServer.sendJson(exchange, 400, "{\"code\":400,\"message\":\"not an array of events\"}");
            return;
        }
        BackendServer.sendJson(exchange, 200, "{\"code\":0}");
    }
}
