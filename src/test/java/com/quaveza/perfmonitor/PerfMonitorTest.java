/*
 * Starts the performance monitor as the app would, sends an OkHttp call through the app's client
 * to a local BackendServer, and checks the Trace_Net record the reporter posts back; a second test
 * checks the sampling rate of PerfConfig and which traced calls NetTraceManager passes on to the
 * reporter. Monitor state is process-wide (singletons, a static report URL, a call counter), so
 * the tests reset it by reflection, and tearDown clears the config, the reporter, the PerfMonitor
 * instance and the trace monitor's main-looper hooks.
 */
package com.quaveza.perfmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.view.Choreographer;

import com.norvarel.backend.BackendServer;
import com.norvarel.backend.PerfEndpoints;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.framework.core.utils.ProcessUtil;
import com.norvarel.framework.http.basic.HttpClientFactory;
import com.norvarel.open.qbase.perfconfig.PerfConfig;
import com.quaveza.perfmonitor.data.PerfRecord;
import com.quaveza.perfmonitor.net.config.NetConfig;
import com.quaveza.perfmonitor.net.model.OkHttpData;
import com.quaveza.perfmonitor.net.okhttp3.PerfEventListener;
import com.quaveza.perfmonitor.net.trace.NetTraceManager;
import com.quaveza.perfmonitor.trace.TraceMonitor;
import com.quaveza.perfmonitor.trace.config.TraceConfig;
import com.quaveza.perfmonitor.utils.DefaultReporter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class PerfMonitorTest {

    private Application app;
    private TraceMonitor traceMonitor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Makes the Robolectric application the app-wide context before any monitor code runs.
        App.setApplicationContext(app);
    }

    @After
    public void tearDown() throws Exception {
        // the monitor is process-wide: stop tracing and watching for the tests that follow
        NetTraceManager.getInstance().setConfig(null);
        PerfMonitor.setReporter(null);
        // sInstance is reset through reflection so the next test's PerfMonitor.init starts with no
        // instance.
        Field instance = PerfMonitor.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        if (traceMonitor != null) {
            Looper.getMainLooper().setMessageLogging(null);
            Choreographer.getInstance().removeFrameCallback(traceMonitor);
        }
    }

    @Test
    public void startedMonitorReportsTheAppsCallsToTheBackEnd() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            // Reports go to the test server's report path; received is cleared so the poll below
            // sees only this test's record.
            DefaultReporter.reportUrl = server.url(PerfEndpoints.REPORT_PATH);
            PerfEndpoints.received.clear();
            // call ids count from process start, where the first 30 calls are always reported
            Field callIds = PerfEventListener.PERFFACTORY.getClass().getDeclaredField("callIds");
            callIds.setAccessible(true);
            ((AtomicLong) callIds.get(PerfEventListener.PERFFACTORY)).set(0);

            // as MultiDexApplication.initPerfMonitor does, with a sample limit that always passes
            PerfConfig perfConfig = new PerfConfig(ProcessUtil.getProcessName(app), ApkInstaller.getVersionName(), 10000, null);
            PerfMonitor.Builder builder = new PerfMonitor.Builder(app);
            NetTraceManager netTraceManager = NetTraceManager.getInstance();
            netTraceManager.setConfig(new NetConfig(perfConfig, false));
            builder.addModule(netTraceManager);
            traceMonitor = new TraceMonitor(new TraceConfig.Builder().setPerfConfig(perfConfig).setEnabled(perfConfig.isEnabled())
                    .setSupported(perfConfig.isSupported()).setActive(perfConfig.isActive()).setDebugMode(false).build());
            builder.addModule(traceMonitor);
            // init gets the monitor built with both modules, then the reporter is set and trace
            // monitoring starts; isInitialized confirms that init took effect.
            PerfMonitor.init(builder.build());
            PerfMonitor.setReporter(new DefaultReporter());
            traceMonitor.start();
            assertTrue(PerfMonitor.isInitialized());

            Request request = new Request.Builder().url(server.url("/perf/missing?q=1")).build();
            try (Response response = HttpClientFactory.getInstance().getClient().newCall(request).execute()) {
                assertEquals("not found", response.body().string());
            }

            // Waits up to ten seconds for the record, since it reaches the server asynchronously.
            JSONObject record = PerfEndpoints.received.poll(10, TimeUnit.SECONDS);
            assertNotNull(record);
            assertEquals("Trace_Net", record.getString("tag"));
            JSONObject content = record.getJSONObject("content");
            assertEquals("127.0.0.1/perf/missing", content.getString("url"));
            assertEquals(404, content.getInt("code"));
            // 9 is the byte length of the body "not found".
            assertEquals(9, content.getLong("responseBodySize"));
            assertTrue(content.getLong("callEnd") >= content.getLong("responseHeadersEnd"));
            assertEquals(app.getPackageName(), content.getString("process"));
            // process must be the app's package name and version the version name the test build
            // reports.
            assertEquals("1.2.1.000.0220.1638", content.getString("version"));
            assertTrue(content.has("network_type"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void samplingAndHostExclusionDecideWhatIsReported() {
        // PerfConfig draws once per instance: a limit of 0 falls back to 1000, about 10% on
        int on = 0;
        for (int i = 0; i < 2000; i++) {
            // A new PerfConfig each time, so each pass is a fresh draw; NetTraceManager's enabled
            // state must match the config's clicfg_qperf_trace_switch flag.
            PerfConfig config = new PerfConfig("p", "v", 0, null);
            NetTraceManager.getInstance().setConfig(new NetConfig(config, false));
            boolean netOn = NetTraceManager.getInstance().isEnabled();
            assertEquals(netOn, config.getBoolean(IDynamicConfig.ExptEnum.clicfg_qperf_trace_switch.name(), false));
            on += netOn ? 1 : 0;
        }
        // 2000 draws at about 10% give about 200; 120 to 280 allows for chance, and the count is
        // the failure message.
        assertTrue(String.valueOf(on), on > 120 && on < 280);

        final List<String> reported = new ArrayList<>();
        // This reporter records url@process instead of sending, so the list shows which traces got
        // through; @p comes from the last config set in the loop, whose process name is p.
        PerfMonitor.setReporter(new DefaultReporter() {
            @Override
            public void report(PerfRecord record) {
                reported.add(record.getContent().optString("url") + "@" + record.getContent().optString("process"));
            }
        });
        // the first calls always; later ones unless the host is a log server, then 51 in 10001
        trace(3, "ddd.example", 9000);
        // Of the four traces only call 3 and call 31 are reported: call 30 is dropped, and call 32
        // from the same host as 31 is dropped with random id 51, so the cut falls between 50 and
        // 51.
        trace(30, "ddd.example", 0);
        trace(31, "127.0.0.1", 50);
        trace(32, "127.0.0.1", 51);
        assertEquals("[ddd.example/3@p, 127.0.0.1/31@p]", reported.toString());
    }

    /**
     * Builds a trace with only call id, host, url host/callId and random id set, and hands it to
     * NetTraceManager directly, without any OkHttp call.
     */
    private static void trace(long callId, String host, long randomId) {
        OkHttpData data = new OkHttpData();
        data.callId = callId;
        data.host = host;
        data.url = host + "/" + callId;
        data.randomId = randomId;
        NetTraceManager.getInstance().onTrace(data);
    }
}
