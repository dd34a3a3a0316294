/*
 * Turns a method, URL, headers and name-value parameters into an OkHttp request through build,
 * then either runs it on the calling thread or enqueues it. Every form starts from the shared
 * client; the Configure form derives a copy with its own timeouts. Asynchronous answers are posted
 * to the main thread with the HTTP code and body text, whatever the status.
 */
package com.norvarel.framework.http.napi;

import android.os.Handler;
import android.os.Looper;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.http.basic.HttpClientFactory;
import com.norvarel.framework.http.napi.handler.ResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain requests through the shared OkHttpClient. A GET sends its parameters in the query, a
 * POST as a form. The asynchronous forms answer the ResponseHandler on the main thread.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    private OkHttpClient client() {
        return HttpClientFactory.getInstance().getClient();
    }

    /**
     * A null handler still sends the request but discards the answer.
     */
    public void request(Method method, String url, Map<String, String> headers,
                        List<NameValueUtils.NameValuePair> params, ResponseHandler handler) {
        enqueue(new HttpRequest(method, url), build(method, url, headers, params, null), handler);
    }

    /**
     * Waits for the answer and gives its body text; any status but 2xx throws.
     */
    public String request(Method method, String url, Map<String, String> headers,
                          List<NameValueUtils.NameValuePair> params) throws IOException {
        // try-with-resources closes the response, and its body, after the text is read or the
        // exception is thrown.
        try (Response response = client().newCall(build(method, url, headers, params, null)).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body().string();
        }
    }

    /**
     * Waits for the answer and gives it open, to be read as a stream, with the timeouts and
     * basic parameters of the configure.
     */
    public HttpResponse request(Method method, String url, Map<String, String> headers,
                                List<NameValueUtils.NameValuePair> params, Configure configure) throws IOException {
        // newBuilder shares the shared client's connection pool and dispatcher, while these
        // timeouts apply only to this call.
        OkHttpClient client = client().newBuilder()
                .connectTimeout(configure.connectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(configure.readTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(configure.writeTimeout(), TimeUnit.MILLISECONDS)
                .build();
        // Caller parameters come first, then the basic ones; both are copied into a new list, so
        // neither input list is changed.
        List<NameValueUtils.NameValuePair> all = new ArrayList<>();
        if (params != null) {
            all.addAll(params);
        }
        if (configure.basicParams() != null) {
            all.addAll(configure.basicParams());
        }
        // Handed over open and unchecked, so a non-2xx status does not throw; the caller reads
        // code() and must close it.
        return new HttpResponse(client.newCall(build(method, url, headers, all, null)).execute());
    }

    /**
     * POSTs the parameters as a form, with the user's token in the Token header.
     */
    public void request(String url, Map<String, String> params, String token, ResponseHandler handler) {
        List<NameValueUtils.NameValuePair> list = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                list.add(new NameValueUtils.NameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        // Built as an ordinary form POST, then rebuilt to add the Token header; a null token sends
        // none.
        Request.Builder builder = build(Method.Post, url, null, list, null).newBuilder();
        if (token != null) {
            builder.header("Token", token);
        }
        enqueue(new HttpRequest(Method.Post, url), builder.build(), handler);
    }

    /**
     * POSTs the content as JSON.
     */
    public void post(String url, Map<String, String> headers, String content, ResponseHandler handler) {
        // A null content is sent as an empty JSON body rather than failing.
        RequestBody body = RequestBody.create(JSON, content == null ? "" : content);
        enqueue(new HttpRequest(Method.Post, url), build(Method.Post, url, headers, null, body), handler);
    }

    private static Request build(Method method, String url, Map<String, String> headers,
                                 List<NameValueUtils.NameValuePair> params, RequestBody body) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Entries with a null name or value are dropped; header replaces any earlier value
                // for the same name.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        if (method == Method.Get) {
            // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse; the
            // parameters are encoded and appended after any query already in the URL.
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (NameValueUtils.NameValuePair pair : params) {
                    query.addQueryParameter(pair.getName(), pair.getValue());
                }
            }
            return builder.url(query.build()).get().build();
        }
        if (body == null) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (NameValueUtils.NameValuePair pair : params) {
                    // In a form, a pair with a null value is left out entirely rather than sent
                    // empty.
                    if (pair.getValue() != null) {
                        form.add(pair.getName(), pair.getValue());
                    }
                }
            }
            body = form.build();
        }
        // A caller-supplied body, such as the JSON one, replaces the form, and params are then
        // ignored.
        return builder.url(url).post(body).build();
    }

    private void enqueue(final HttpRequest request, Request okRequest, final ResponseHandler handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        client().newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (handler == null) {
                    return;
                }
                // A cancelled call also arrives as a failure; isCanceled tells the two apart so
                // the handler hears onCancel instead.
                if (call.isCanceled()) {
                    main.post(() -> handler.onCancel(request));
                } else {
                    main.post(() -> handler.onFailed(request, e.getMessage(), e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final int code = response.code();
                    // The whole body is read as text here, off the main thread; any status,
                    // including 4xx and 5xx, goes to onSuccess with its code.
                    final String text = response.body().string();
                    if (handler != null) {
                        main.post(() -> handler.onSuccess(request, code, text));
                    }
                } catch (IOException e) {
                    // A read error goes through the same failure path, so the handler hears
                    // onFailed or onCancel.
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
