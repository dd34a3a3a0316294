/*
 * Exercises the HTTP layer under Robolectric against a local BackendServer that setUp starts and
 * tearDown stops for every test. One test sends a 100000-byte upload through a client derived from
 * HttpClientFactory and a GET through OkHttpUtils, then checks the headers the server saw and the
 * upload progress. Another drives RequestUtils downloads and records the callback order, including
 * the 404 path and EventBus unregistration. The last writes a DNS config into shared preferences,
 * clears DnsResolver's static state by reflection and resolves a test host through a local
 * DnsServer.
 */
package com.norvarel.framework.http;

import static com.norvarel.TestWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvarel.backend.BackendServer;
import com.norvarel.backend.DnsServer;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.framework.http.basic.HttpClientFactory;
import com.norvarel.framework.http.basic.HttpConfig;
import com.norvarel.framework.http.callback.EventCallback;
import com.norvarel.framework.http.callback.HttpCallback;
import com.norvarel.framework.http.dns.DnsResolver;
import com.norvarel.framework.http.interceptor.ProgressInterceptor;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.framework.http.napi.HttpClient;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.framework.http.okhttp.OkHttpUtils;
import com.norvarel.framework.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set in setUp so that every test's framework calls find an application context; the
        // server is new for each test, so routes registered by one test are not present in the
        // next.
        App.setApplicationContext(app);
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestsCarryTheUserAgentAndUploadsReportProgress() throws Exception {
        // Copy-on-write list because the route handler appends from a server thread while the test
        // thread reads; each entry is "User-Agent|Cookie", and string concatenation writes the
        // literal null when a header is absent.
        List<String> seen = new CopyOnWriteArrayList<>();
        server.route("/echo", ex -> {
            seen.add(ex.getRequestHeaders().getFirst("User-Agent") + "|" + ex.getRequestHeaders().getFirst("Cookie"));
            // Replies with the length of the received body, so the 100000-byte POST yields
            // {"size":100000} and the bodiless GET yields {"size":0}.
            BackendServer.sendJson(ex, 200, "{\"size\":" + BackendServer.body(ex).length + "}");
        });
        List<ProgressUpdateEvent> upload = new CopyOnWriteArrayList<>();
        // Derives a client from the factory's through newBuilder, which keeps the factory client's
        // interceptors and settings and appends the progress interceptor; its onProgress events
        // collect in upload.
        OkHttpClient client = HttpClientFactory.getInstance().getClient().newBuilder()
                .addInterceptor(new ProgressInterceptor(new HttpCallback() {
                    @Override
                    public void onProgress(ProgressUpdateEvent t) {
                        upload.add(t);
                    }
                })).build();
        // HttpConfig is a shared singleton, so the flag is off only around this one call and is
        // turned back on in the finally block, even when the assertion fails.
        HttpConfig.getInstance().carryCookie = false;
        // The Cookie header is set explicitly so that the server-side record can show whether it
        // survived.
        Request request = new Request.Builder().url(server.url("/echo")).header("Cookie", "a=1")
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), new byte[100000])).build();
        try (Response response = client.newCall(request).execute()) {
            assertEquals("{\"size\":100000}", response.body().string());
        } finally {
            HttpConfig.getInstance().carryCookie = true;
        }
        // One-element array so the anonymous callback can hand back its result; it stays null
        // until onResponse or onError runs, which is what the await below polls for.
        String[] text = new String[1];
        OkHttpUtils.get().url(server.url("/echo")).build().execute(new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                text[0] = (String) response;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                text[0] = e.toString();
            }
        });
        // Polls until the GET has answered and the newest upload event is marked done; the list
        // only grows, so reading its last element twice sees the same or a later event.
        await(() -> text[0] != null && !upload.isEmpty() && upload.get(upload.size() - 1).done);

        assertEquals("{\"size\":0}", text[0]);
        // The final upload event counts every body byte: 100000.
        assertEquals(100000, upload.get(upload.size() - 1).bytes);
        // Exactly two hits on /echo: the POST and the GET.
        assertEquals(2, seen.size());
        // Each entry must show an okhttp user agent with os and version segments, and null after
        // the bar, so no Cookie reached the server on either request.
        for (String headers : seen) {
            // the Cookie of the first request was stripped, as carryCookie was off
            assertTrue(headers, headers.matches(".*okhttp/3\\.14\\.9;os/.*;version/1\\.2\\.1\\.000\\.0220\\.1638;.*\\|null"));
        }
    }

    @Test
    public void downloadCallbacksHearProgressThenSuccessOrFailure() throws Exception {
        // The fixed seed gives the same 200000 bytes on every run.
        byte[] data = new byte[200000];
        new Random(2).nextBytes(data);
        // The last argument turns on range support for the served file.
        server.route("/file", ex -> BackendServer.sendFile(ex, data, "application/octet-stream", true));
        List<String> calls = new CopyOnWriteArrayList<>();
        File file = new File(app.getCacheDir(), "file.bin");
        new RequestUtils.Builder(server.url("/file")).callback(new EventCallback() {
            @Override
            public void onProgress(ProgressUpdateEvent t) {
                // Only the final progress event is recorded, so the number of intermediate events
                // cannot change the list.
                if (t.done) {
                    calls.add("progress " + t.bytes);
                }
            }

            @Override
            public void onSuccess(Object t) {
                // Keeps the base class's success handling before the file size is recorded.
                super.onSuccess(t);
                calls.add("success " + ((File) t).length());
            }

            @Override
            public void onCompleted() {
                calls.add("completed");
            }
        }).download(file);
        // Waits for the first download to finish before starting the second, so the two callback
        // sequences cannot interleave in calls.
        await(() -> calls.contains("completed"));
        // No route exists for /missing, so the server answers 404 and the HttpCallback gets
        // onFailed and then onCompleted.
        new RequestUtils.Builder(server.url("/missing")).callback(new HttpCallback() {
            @Override
            public void onFailed(APIStatus t) {
                calls.add("failed " + t.code + " " + t.getThrowableMsg());
            }

            @Override
            public void onCompleted() {
                calls.add("completed");
            }
        }).download(new File(app.getCacheDir(), "missing.bin"));
        // Five entries: three from the file download and two from the failed one.
        await(() -> calls.size() == 5);

        assertEquals("[progress 200000, success 200000, completed, failed 404 HTTP 404 Not Found, completed]", calls.toString());
        // an EventCallback leaves the event bus when its download fails, too
        EventCallback failing = new EventCallback() {
            @Override
            public void onCompleted() {
                calls.add("completed");
            }
        };
        // A third download, again of a missing path, with an EventCallback that overrides only
        // onCompleted.
        new RequestUtils.Builder(server.url("/missing")).callback(failing).download(new File(app.getCacheDir(), "missing.bin"));
        // The sixth entry means the failing download's onCompleted has run, so the registration
        // check below comes after it.
        await(() -> calls.size() == 6);
        assertFalse(EventBus.getDefault().isRegistered(failing));
    }

    @Test
    public void hostsResolveThroughTheDnsServersTheConfigNames() throws Exception {
        server.route("/hello", ex -> BackendServer.sendJson(ex, 200, "{\"hello\":1}"));
        SpUtils.putValue(app, "key_dns_configs", "{\"enabled\":true,\"hosts\":[\"127.0.0.1\"]}");
        // Clears the singleton and its cached config so that the stored config takes effect.
        resetDnsResolver();
        // try-with-resources closes the DnsServer when the block ends, even after a failed
        // assertion.
        try (DnsServer ignored = new DnsServer()) {
            DnsResolver resolver = DnsResolver.getInstance(app);
            assertTrue(resolver.isEnabled());
            assertEquals("127.0.0.1", resolver.getIpByHost("backend.test"));
            String port = server.url("").replaceAll(".*:", "");
            // Requests by host name, so the call gets its reply only if HttpClient resolves
            // backend.test to the loopback address the resolver returned above.
            assertEquals("{\"hello\":1}", HttpClient.getInstance().request(Method.Get, "http://backend.test:" + port + "/hello", null, null));
        } finally {
            // Resets again so that later tests do not reuse this test's resolver instance.
            resetDnsResolver();
        }
    }

    /**
     * Nulls the static fields instance, config and manager by reflection; a null target works only
     * for static fields, and getDeclaredField throws if any of the names is absent.
     */
    private static void resetDnsResolver() throws Exception {
        for (String name : new String[]{"instance", "config", "manager"}) {
            Field field = DnsResolver.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
