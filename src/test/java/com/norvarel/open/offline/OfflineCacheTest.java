/*
 * Drives the offline page cache end to end under Robolectric, against a local BackendServer that
 * serves the modules listed in the static OfflineEndpoints.modules list. Each test clears the
 * cache singletons by reflection and starts the app again through QApp.init or OfflineConfigSync.
 * It then polls with await until files, CacheManager entries or stored preferences reach the
 * expected state. A replacement tracker provider turns each posted batch into "channel status"
 * strings in events, so the test can check that the download, unzip, delete and web view steps
 * were reported. The last test covers H5LocalDownloader and H5LocalInterceptor, which serve a
 * folder of their own.
 */
package com.norvarel.open.offline;

import static com.norvarel.TestWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.norvarel.backend.BackendServer;
import com.norvarel.backend.OfflineEndpoints;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.framework.core.utils.FileUtil;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.game.words.OfflineConfigSync;
import com.norvarel.open.h5cache.CacheManager;
import com.norvarel.open.offline.data.CacheEntry;
import com.norvarel.open.offline.tracker.OfflineStatsReporter;
import com.norvarel.open.qbase.datatracker.BaseDataTrackerProvider;
import com.norvarel.platform.datatracker.DataTracker;
import com.norvarel.platform.datatracker.HttpRequestCallback;
import com.norvarel.platform.datatracker.IDataTrackerProvider;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.QWebView;
import com.norvarel.qu.open.QX5WebView;
import com.norvarel.qu.open.web.offline.H5LocalDownloadTask;
import com.norvarel.qu.open.web.offline.H5LocalDownloader;
import com.norvarel.qu.open.web.offline.H5LocalInterceptor;
import com.norvarel.qu.open.web.offline.H5LocalManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

    /**
     * Cache key of the words module: host plus path, with no scheme. It is also the relative
     * folder passed to resolvePath and the SpUtils key for the bundled zip's record.
     */
    private static final String WORDS = "game.example/words";
    private static final String PAGE = "https://game.example/words/index.html";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled from the tracker's postString and read by await in the test thread, so a
     * copy-on-write list is used and needs no locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Clears what the app's own start or an earlier test left in the singletons before this
        // test initialises them again.
        reset();
        App.setApplicationContext(app);
        DataTracker.init(app);
        // events the app's start queued wait on a looper of an earlier test
        ((List<?>) ReflectionHelpers.getStaticField(DataTracker.class, "queue")).clear();
        // Captures events instead of sending them. Each element of a posted JSON array becomes
        // "channel status", so {"channel":"download","status":1} becomes "download 1". A body that
        // is not a JSON array turns into an IllegalStateException.
        ServiceManager.register(IDataTrackerProvider.class, new BaseDataTrackerProvider() {
            public String getTrackerUrl() { return "http://127.0.0.1/track"; }
            public void postString(String url, Map<String, String> headers, String content, HttpRequestCallback callback) {
                try {
                    JSONArray batch = new JSONArray(content);
                    for (int i = 0; i < batch.length(); i++) {
                        events.add(batch.getJSONObject(i).optString("channel") + " " + batch.getJSONObject(i).opt("status"));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // The module list is static and shared with the back end, so modules added by an earlier
        // test would otherwise be served again.
        OfflineEndpoints.modules.clear();
        backend = BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        // Runs again after the test so that later test classes do not inherit singletons bound to
        // this test's application and back end.
        reset();
    }

    /** The cache singletons live for the process; each test starts the app afresh. */
    private static void reset() throws Exception {
        set(H5CacheManager.class, "instance", null);
        set(H5CacheManager.class, "initialized", false);
        set(CacheManager.class, "instance", null);
        set(CacheManager.class, "initialized", false);
        set(OfflineStatsReporter.class, "instance", null);
    }

    /**
     * Writes a static field by reflection, so the target object is null. Boolean values such as
     * false are boxed here and unboxed by Field.set for primitive fields.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Starts the app with the new web cache enabled and at most 100 cached entries. inside is
     * passed to the offline config; the interception test sets it to true and also expects the
     * bundled copy of the words page to be served.
     */
    private void start(boolean inside) {
        QApp.IProviderConfig provider = new QApp.IProviderConfig();
        provider.newWebCacheEnable = true;
        QApp.init(app, null, provider, new OfflineConfig.OfflineConfigBuilder(app).setMaxCount(100).setInside(inside).build());
    }

    private static CacheEntry entry(String key) {
        return CacheManager.getInstance().getEntry(key);
    }

    /**
     * Null-tolerant, so await keeps polling while the entry does not exist yet. It is true only
     * for a downloaded entry at exactly the given version.
     */
    private static boolean at(String key, long version) {
        CacheEntry entry = entry(key);
        return entry != null && entry.isDownloaded() && entry.getVersion() == version;
    }

    private String read(String rel) throws Exception {
        // The delimiter \A matches only at the start of input, so next() returns the whole file as
        // one token. An empty file would throw NoSuchElementException.
        try (Scanner scanner = new Scanner(new File(H5CacheManager.resolvePath(app, rel))).useDelimiter("\\A")) {
            return scanner.next();
        }
    }

    /** What the web view asks its client for a resource. */
    private static WebResourceRequest request(String url) {
        // A main-frame GET with no redirect, no gesture and empty headers. Only the URL changes
        // between calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void startFetchesTheModulesDownloadsThemAndActsOnTheAnswers() throws Exception {
        // Served as module 1 at version 2; the page text "module 1 version 2" and the zip name
        // m1_2.zip both echo these numbers.
        OfflineEndpoints.Module words = new OfflineEndpoints.Module(1, "game.example", "/words", 2);
        OfflineEndpoints.Module quiz = new OfflineEndpoints.Module(2, "game.example", "/quiz", 1);
        OfflineEndpoints.modules.add(words);
        OfflineEndpoints.modules.add(quiz);
        start(false);
        // Both modules download in the background, so the test waits until each entry reports the
        // expected version.
        await(() -> at(WORDS, 2) && at("game.example/quiz", 1));
        assertEquals("<html><body>module 1 version 2</body></html>", read(WORDS + "/index.html"));
        // A module preference is saved as JSON that names the module's host.
        assertTrue(app.getSharedPreferences("h5_local_cache_shared_preference", 0)
                .getString("h5_local_module_cache_version_2", "").contains("\"host\":\"game.example\""));

        // a new version replaces the old zip; a removed module goes; a zip with the wrong md5 is
        // dropped and its module asked for again only an hour later
        words.version = 3;
        quiz.version = 2;
        quiz.status = quiz.answer = "remove";
        OfflineEndpoints.Module bad = new OfflineEndpoints.Module(3, "game.example", "/bad", 1);
        bad.badMd5 = true;
        OfflineEndpoints.modules.add(bad);
        // Runs a second update round against the changed module list.
        H5CacheManager.getInstance().checkUpdate();
        // The bad module's entry stays, with its update time pushed forward, while the quiz entry
        // is removed completely.
        await(() -> at(WORDS, 3) && entry("game.example/quiz") == null && entry("game.example/bad").getUpdateTime() > 0);
        assertEquals("<html><body>module 1 version 3</body></html>", read(WORDS + "/index.html"));
        // After words moves to version 3, the zip of version 2 must be gone.
        assertFalse(new File(H5CacheManager.resolvePath(app, WORDS + "/m1_2.zip")).exists());
        assertFalse(new File(H5CacheManager.resolvePath(app, "game.example/quiz")).exists());
        // The failed md5 check leaves the bad module at version 0, meaning not downloaded.
        assertEquals(0, entry("game.example/bad").getVersion());
        // The next ask should be about an hour away. 3,500,000 ms is 100 s short of 3,600,000,
        // which leaves room for the time the test itself takes.
        assertTrue(entry("game.example/bad").getUpdateTime() > System.currentTimeMillis() + 3500_000L);
        // The rejected zip may be deleted after the entry is updated, so the test waits for it.
        await(() -> !new File(H5CacheManager.resolvePath(app, "game.example/bad/m3_1.zip")).exists());

        // a module the back end takes offline has its files deleted
        words.version = 4;
        // The back end now answers "offline" for words, which should remove its whole folder.
        words.answer = "offline";
        H5CacheManager.getInstance().checkUpdate();
        await(() -> !new File(H5CacheManager.resolvePath(app, WORDS)).exists());

        // every step was reported
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        await(() -> events.containsAll(Arrays.asList("download 0", "download 1", "download 2", "unzip 1", "delete 1")));
    }

    @Test
    public void bundledZipIsExtractedOncePerMd5() throws Exception {
        // Bundled pages are extracted under "inside/" followed by the module key.
        File page = new File(H5CacheManager.resolvePath(app, "inside/" + WORDS + "/index.html"));
        OfflineConfigSync.syncOfflineConfigs(app);
        // the md5 is stored once the extraction is done
        await(() -> SpUtils.getString(app, WORDS, "").contains("fb11b47cd60b3858361790da7f5e55ba"));
        assertTrue(page.exists());
        assertTrue(new File(page.getParentFile(), "performance.js").exists());

        // the same md5 is not extracted again; another one is
        FileUtil.deleteDirectory(page.getParent(), true);
        OfflineConfigSync.syncOfflineConfigs(app);
        Thread.sleep(300);
        assertFalse(page.exists());
        // Overwrites the stored record with one that no longer holds the extracted zip's md5, so
        // the next sync extracts the zip again.
        SpUtils.putValue(app, WORDS, "{\"a\":\"" + WORDS + "\",\"b\":\"old\",\"c\":\"words_offline.zip\"}");
        OfflineConfigSync.syncOfflineConfigs(app);
        await(page::exists);
    }

    @Test
    public void cachedPagesAreServedToBothWebViewsAndReportedOthersGoToTheNetwork() throws Exception {
        String quiz = "https://game.example/quiz/index.html";
        OfflineEndpoints.modules.add(new OfflineEndpoints.Module(1, "game.example", "/quiz", 1));
        // inside is true so that the bundled words page is served next to the downloaded quiz
        // module.
        start(true);
        OfflineConfigSync.syncOfflineConfigs(app);
        // Waits for both the downloaded quiz module and the extracted bundled page before any
        // request is made.
        await(() -> at("game.example/quiz", 1) && new File(H5CacheManager.resolvePath(app, "inside/" + WORDS + "/index.html")).exists());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QWebView page = new QWebView(activity);
        // The QWebView is attached to a live activity; the X5 view's underlying WebView is taken
        // from getView.
        activity.setContentView(page);
        WebView x5Page = (WebView) new QX5WebView(activity).getView();

        for (WebView view : new WebView[]{page, x5Page}) {
            // The query string does not stop the cached file from matching the request.
            WebResourceResponse response = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request(quiz + "?from=test"));
            assertEquals("text/html", response.getMimeType());
            // Cached answers are marked with a Load-Type header of "offline".
            assertEquals("offline", response.getResponseHeaders().get("Load-Type"));
            assertEquals("<html><body>module 1 version 1</body></html>", new Scanner(response.getData()).useDelimiter("\\A").next());
            // the bundled copy ("inside") of a page with no module; not cached at all: network
            assertNotNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request(PAGE)));
            assertNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request("https://game.example/quiz/none.html")));
            assertNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request("https://other.example/index.html")));
        }

        // a cached page gets performance.js once loaded, and its load is reported
        shadowOf(page).getWebViewClient().onPageStarted(page, quiz, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, quiz);
        await(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("performance.timing"));
        // Moves the main looper ahead 60 s so the queued webview events are flushed to the
        // capturing provider.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        await(() -> events.containsAll(Arrays.asList("webview 1", "webview 2")));
    }

    @Test
    public void localDownloaderAndInterceptorServeTheirFolder() throws Exception {
        H5LocalDownloadTask task = new H5LocalDownloadTask();
        // The zip comes from the back end as module 5, version 1, and is saved in the folder
        // H5LocalManager derives for "/local".
        task.url = backend.url(OfflineEndpoints.ZIP_PATH + "?id=5&version=1");
        task.savePath = H5LocalManager.getSavePath(app, "/local");
        task.zipFileName = "local.zip";
        H5LocalDownloader.get().download(task);
        // Done only when the zip is unpacked and the zip file itself has been removed.
        await(() -> new File(task.savePath, "js/app.js").exists() && !new File(task.savePath, "local.zip").exists());

        // Any host maps to the folder by path. The response sets a cache lifetime of 10800 s,
        // which is 3 hours.
        assertEquals("public,max-age=10800", H5LocalInterceptor.intercept(app, "https://any.example/local/index.html").getResponseHeaders().get("Cache-Control"));
        assertEquals("text/html", H5LocalInterceptor.interceptX5(app, "https://any.example/local/index.html").getMimeType());
        // A path with no file in the folder returns null, which leaves the request to the network.
        assertNull(H5LocalInterceptor.intercept(app, "https://any.example/local/none.html"));
    }
}
