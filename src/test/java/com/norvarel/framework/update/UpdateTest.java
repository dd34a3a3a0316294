/*
 * Runs UpdateBuilder's check, resumable download, verification and install flow under Robolectric
 * against a local BackendServer whose check and APK routes are set in setUp. The listener made by
 * builder writes each outcome into calls and keeps the checked item in data, while the routes
 * write the check query with its Token header, and each APK Range, into seen. A test starts the
 * check and waits for its entry. It then uses leavePart to plant the first 100000 bytes and a
 * DownloadStore record so that the download resumes with a Range. Finally it starts the download
 * and asserts on both lists, the file, the install intent and the notifications.
 */
package com.norvarel.framework.update;

import static com.norvarel.TestWait.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import com.norvarel.backend.BackendServer;
import com.norvarel.backend.UpdateEndpoints;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.http.basic.DownloadStore;
import com.norvarel.framework.http.model.DownloadInfo;
import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.framework.update.basic.UpdateInitializer;
import com.norvarel.framework.update.listener.UpdateListener;
import com.norvarel.framework.update.update.model.UpdateDataItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private Application app;
    private BackendServer server;
    /**
     * Server-side log: the check's query and Token header, then the Range header of each APK
     * request.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Listener log in call order; the tests wait on its size.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Item from the latest check; leavePart needs it, so the check must finish first.
     */
    private UpdateDataItem data;
    /**
     * Last progress event, read after the download to check that bytes and total both reached the
     * APK length.
     */
    private ProgressUpdateEvent lastProgress;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the first test's data folder as its root; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        App.setApplicationContext(app);
        // Initialized on each test's application before any UpdateBuilder is made.
        UpdateInitializer.init(app);
        server = BackendServer.start();
        server.route(UpdateEndpoints.CHECK_PATH, ex -> {
            seen.add(ex.getRequestURI().getQuery() + " " + ex.getRequestHeaders().getFirst("Token"));
            UpdateEndpoints.check(ex);
        });
        server.route(UpdateEndpoints.APK_PATH, ex -> {
            seen.add(ex.getRequestHeaders().getFirst("Range"));
            // The version query parameter picks the APK bytes; range support lets a resumed
            // download ask for only the rest.
            BackendServer.sendFile(ex, UpdateEndpoints.apk(BackendServer.query(ex).get("version")), "application/octet-stream", true);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UpdateBuilder builder(Map<String, String> params) {
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each call builds a new UpdateBuilder with the same local URL, Token u1, save folder and
        // listener; only the check parameters differ.
        return new UpdateBuilder(app)
                .setUrl(server.url(UpdateEndpoints.CHECK_PATH))
                .setParams(params)
                .setHeaders(Collections.singletonMap("Token", "u1"))
                .setSaveDir(new File(app.getFilesDir(), "upgrade").getPath())
                .setIconRes(android.R.drawable.stat_sys_download)
                .setListener(new UpdateListener() {
                    @Override
                    public void onCheckResult(boolean success, boolean isShowMsg, UpdateDataItem item, String msg, boolean forUpdate) {
                        data = item;
                        // A failed check has no item, so the version is written as null.
                        calls.add("check " + success + " " + isShowMsg + " " + (item == null ? null : item.version));
                    }

                    @Override
                    public void onProgress(ProgressUpdateEvent event) {
                        lastProgress = event;
                    }

                    @Override
                    public void onDownloadComplete(String fileName) {
                        // The notification count is taken at completion: 1 in the full flow, 0
                        // when DownloadNotifier is driven directly.
                        calls.add("complete " + new File(fileName).getName()
                                + " notifications " + shadowOf(notifications).size());
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isSilent, boolean isPrepareInstall) {
                        calls.add("error " + throwable.getClass().getSimpleName() + " " + isSilent + " " + isPrepareInstall);
                    }

                    @Override
                    public void onInstallStarted() {
                        calls.add("install");
                    }
                });
    }

    /**
     * Leaves the first 100000 bytes of a download on disk, as an interrupted run would.
     */
    private void leavePart(UpdateBuilder updater, byte[] part) throws Exception {
        File file = new File(updater.getFilePath());
        // Creates the save folder, which may not exist before the first download.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), part);
        DownloadInfo info = new DownloadInfo(data.url, file.getAbsolutePath());
        // contentLength is the full APK size and readLength is 100000, so the resumed request asks
        // for bytes=100000-.
        info.contentLength = UpdateEndpoints.apk(data.version).length;
        info.readLength = part.length;
        DownloadStore.save(info);
    }

    /**
     * LinkedHashMap keeps insertion order, so the query arrives as platform=1&manual=1, which is
     * what the assertion expects.
     */
    private static Map<String, String> params() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("platform", "1");
        params.put("manual", "1");
        return params;
    }

    @Test
    public void checksThenDownloadsTheRestVerifiesAndInstalls() throws Exception {
        UpdateBuilder updater = builder(params());
        updater.start();
        await(() -> calls.size() == 1);
        byte[] apk = UpdateEndpoints.apk(data.version);
        // These 100000 bytes are the start of the real APK, so the finished file must match it
        // byte for byte.
        leavePart(updater, Arrays.copyOf(apk, 100000));
        // The expected calls end with install, which comes after this mark.
        updater.markInstallOnExit();
        // past the 2 s between progress notifications
        SystemClock.sleep(3000);
        updater.startDownloadNow();
        // Three entries: the check, the completion and the install.
        await(() -> calls.size() == 3);

        String version = UpdateEndpoints.latestVersion;
        assertEquals("[check true true " + version + ", complete " + version + "_upgrade.apk notifications 1, install]", calls.toString());
        // One check with Token u1, then one APK request starting at byte 100000, so only the rest
        // was fetched.
        assertEquals("[platform=1&manual=1 u1, bytes=100000-]", seen.toString());
        assertEquals(apk.length, lastProgress.bytes);
        assertEquals(apk.length, lastProgress.total);
        assertArrayEquals(apk, Files.readAllBytes(new File(updater.getFilePath()).toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install is a VIEW intent typed as an Android package archive.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the finished download takes its notification away
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aRefusedCheckAndABadPackageReachTheListener() throws Exception {
        // With empty params the check fails and reports no item.
        builder(Collections.emptyMap()).start();
        await(() -> calls.size() == 1);
        UpdateBuilder updater = builder(params());
        updater.start();
        await(() -> calls.size() == 2);
        // 100000 zero bytes replace the APK's real start, so the finished file's MD5 does not
        // match.
        leavePart(updater, new byte[100000]);
        updater.markInstallOnExit();
        updater.startDownloadNow();
        await(() -> calls.size() == 3);

        String version = UpdateEndpoints.latestVersion;
        // The error is not silent and comes with isPrepareInstall true, after the install mark.
        assertEquals("[check false true null, check true true " + version + ", error DownloadFileMd5CheckException false true]", calls.toString());
        // The file that failed verification is removed.
        assertFalse(new File(updater.getFilePath()).exists());
    }

    @Test
    public void theDownloadNotifierReportsAFinishedFile() {
        // Called only for its side effect: the listener it sets is read back from the static
        // UpdateBuilder.listener.
        builder(params());
        DownloadNotifier notifier = new DownloadNotifier();
        // The fields are set directly, without any download running.
        notifier.context = app;
        notifier.listener = UpdateBuilder.listener;
        notifier.file = new File(app.getFilesDir(), "words.apk");
        // onSuccess alone reports the completion of words.apk, with no notification posted.
        notifier.onSuccess();

        assertEquals("[complete words.apk notifications 0]", calls.toString());
    }
}
