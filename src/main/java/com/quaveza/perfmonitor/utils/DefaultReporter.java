package com.quaveza.perfmonitor.utils;

import android.util.Log;

import com.quaveza.perfmonitor.data.PerfRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts each record as JSON ({tag, key, type, content}) to the log server, one at a time in the
 * order submitted. It uses its own OkHttpClient, so the reports are not traced themselves.
 */
public class DefaultReporter {
    private static final String TAG = "QPerf.DefaultReporter";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The log server's report endpoint; tests and the start runner point it at the stand-in server.
     */
    public static String reportUrl = "https://test-logserver.example/qperf/report";

    private final OkHttpClient client = new OkHttpClient();
    /**
     * The single worker keeps records in submission order. A slow post delays every post after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void report(PerfRecord record) {
        final JSONObject body = new JSONObject();
        try {
            body.put("tag", record.getTag());
            body.put("key", record.getKey());
            body.put("type", record.getType());
            body.put("content", record.getContent());
        } catch (JSONException e) {
            // A record that cannot be turned into JSON is dropped without a log.
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .url(reportUrl)
                        .post(RequestBody.create(JSON, body.toString()))
                        .build();
                // try-with-resources closes the response and frees its connection. A rejected or
                // failed post is only logged and is never retried, so that record is lost.
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        Log.w(TAG, "report rejected: " + response.code());
                    }
                } catch (IOException e) {
                    Log.w(TAG, "report failed: " + e);
                }
            }
        });
    }
}
