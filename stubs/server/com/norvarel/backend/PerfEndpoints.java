// Stands in for the perf log server's report endpoint: takes one record as JSON
// ({tag, key, type, content}), keeps it for whoever reads the log, and answers with its tag;
// a body without a tag or content is refused.
package com.norvarel.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PerfEndpoints {

    public static final String REPORT_PATH = "/qperf/report";

    /**
     * The records received, oldest first.
     */
    public static final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

    static void install(BackendServer server) {
        server.route(REPORT_PATH, PerfEndpoints::report);
    }

    private static void report(HttpExchange exchange) throws IOException {
        JSONObject record;
        try {
            record = new JSONObject(new String(BackendServer.body(exchange), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            record = new JSONObject();
        }
        if (!record.has("tag") || record.optJSONObject("content") == null) {
            BackendServer.sendJson(exchange, 400, "{\"code\":400,\"message\":\"tag or content missing\"}");
            return;
        }
        received.add(record);
        BackendServer.sendJson(exchange, 200, "{\"code\":0,\"tag\":" + JSONObject.quote(record.optString("tag")) + "}");
    }
}
