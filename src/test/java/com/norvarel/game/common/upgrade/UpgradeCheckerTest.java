/*
 * Drives UpgradeChecker end to end under Robolectric against a local BackendServer that answers
 * the update check and serves the APK. The tests assert on the dialogs the checker shows, the
 * events its status listener reports and a counter of finished checks. setUp clears FileProvider's
 * cached roots, signs in a user and starts the server with two routes. The check route logs each
 * request's manual flag and Token header into seen before answering. The APK route returns 503
 * while failApk is set. Tests change the static UpdateEndpoints settings, and tearDown puts them
 * back so each test starts from the defaults.
 */
package com.norvarel.game.common.upgrade;

import static com.norvarel.TestWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.norvarel.backend.BackendServer;
import com.norvarel.backend.UpdateEndpoints;
import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.game.common.R;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.qbase.account.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckerTest {

    /**
     * Read once when the class loads, so tearDown can restore the version after a test overwrites
     * it and assertions can name the version the server offers by default.
     */
    private static final String LATEST = UpdateEndpoints.latestVersion;

    private Application app;
    private Activity activity;
    private BackendServer server;
    /**
     * Copy-on-write lists, because the server's handler threads and the listener add entries while
     * the test thread reads them inside await.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final List<String> status = new CopyOnWriteArrayList<>();
    /**
     * Counts calls of the completion callback passed to checkUpgrade. Tests wait for exact values
     * to know how many checks have ended, so a check that ended twice would show up as an extra
     * count.
     */
    private final AtomicInteger finished = new AtomicInteger();
    /**
     * Volatile because the APK route reads it on a server thread while the test thread changes it.
     */
    private volatile boolean failApk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the first test's data folder as its root; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Its token "t1" is what the check route sees in the Token header, as the seen assertions
        // show.
        UserSession.setCurrentUser(JSONUtils.fromJson("{\"userId\":\"u1\",\"token\":\"t1\"}", UserModel.class));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = BackendServer.start();
        server.route(UpdateEndpoints.CHECK_PATH, ex -> {
            // Each entry is the manual query value, a space and the token, for example "0 t1" for
            // an automatic check.
            seen.add(BackendServer.query(ex).get("manual") + " " + ex.getRequestHeaders().getFirst("Token"));
            UpdateEndpoints.check(ex);
        });
        server.route(UpdateEndpoints.APK_PATH, ex -> {
            if (failApk) {
                // An empty 503 body makes the download fail, which the listener records as "failed
                // download".
                BackendServer.send(ex, 503, "text/plain", new byte[0]);
            } else {
                BackendServer.sendFile(ex, UpdateEndpoints.apk(BackendServer.query(ex).get("version")), "application/octet-stream", true);
            }
        });
        // The checker takes its URL from this static field, which lets a test point it at an
        // unrouted path or a closed port.
        UpgradeUrls.UPDATE_URL = server.url(UpdateEndpoints.CHECK_PATH);
        UpgradeChecker.setStatusListener(new UpgradeChecker.UpgradeStatusListener() {
            @Override
            public void onDownloadSuccess(Map<String, Object> downMap) {
                status.add("download");
            }

            @Override
            public void onDownloadFailed(Map<String, Object> downErrorMap) {
                status.add("failed " + downErrorMap.get("type"));
            }

            @Override
            public void onInstallStarted(Map<String, Object> downMap) {
                status.add("install");
            }
        });
    }

    @After
    public void tearDown() {
        // Stopping the server and dropping the listener keeps one test's server and status list
        // from being reached by the next.
        server.stop();
        UpgradeChecker.setStatusListener(null);
        UpdateEndpoints.latestVersion = LATEST;
        // Mode 2 with force and wifi at 0 is the setting under which an available update prompts
        // with a cancellable dialog.
        UpdateEndpoints.displayMode = 2;
        UpdateEndpoints.force = 0;
        UpdateEndpoints.wifi = 0;
    }

    private void check(boolean manual) {
        // Every check goes through the same activity and bumps finished once when the checker
        // reports it done.
        UpgradeChecker.create(activity).checkUpgrade(activity, manual, false, finished::incrementAndGet);
    }

    /**
     * Waits for a dialog of that class other than the previous one, on screen.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T awaitDialog(Class<T> type, Dialog previous) throws InterruptedException {
        // The dialog must have the given class, differ from previous and be on screen. Passing the
        // earlier dialog lets a test wait for a fresh dialog of the same class instead of matching
        // the one already shown.
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so assertions made afterwards see
        // its effects.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void answersWithoutAnUpdateFinishTheCheckAndAManualOneSaysSo() throws Exception {
        // The server reports the installed version name, so there is no update to offer.
        UpdateEndpoints.latestVersion = ApkInstaller.getVersionName();
        check(false);
        await(() -> finished.get() == 1);
        assertNull(ShadowDialog.getLatestDialog());

        check(true);
        LatestVersionDialog latest = awaitDialog(LatestVersionDialog.class, null);
        assertEquals(app.getString(R.string.upgrade_latest_version), text(latest, R.id.tv_title));
        // The manual "latest version" dialog keeps the check open: finished stays at 1 until its
        // button is clicked.
        assertEquals(1, finished.get());
        click(latest, R.id.btn_upgrade);
        assertEquals(2, finished.get());

        // a non-200 answer and a failed connection end the check the same way
        UpgradeUrls.UPDATE_URL = server.url("/app/update/0");
        check(false);
        await(() -> finished.get() == 3);
        // Binding port 0 and closing the socket yields a local port that nothing listens on, so
        // the check's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            UpgradeUrls.UPDATE_URL = "http://127.0.0.1:" + socket.getLocalPort() + UpdateEndpoints.CHECK_PATH;
        }
        check(false);
        await(() -> finished.get() == 4);
        // Only the first two checks reached the routed path, one automatic and one manual. The
        // unrouted path and the closed port add nothing to seen.
        assertEquals("[0 t1, 1 t1]", seen.toString());
    }

    @Test
    public void anUpdatePromptsThenDownloadsVerifiesAndInstalls() throws Exception {
        check(false);
        UpgradeDialog dialog = awaitDialog(UpgradeDialog.class, null);
        assertEquals(LATEST, text(dialog, R.id.tv_title));
        // The size text comes from the APK the server serves for the latest version.
        assertEquals(app.getString(R.string.upgrade_pkg_info_format, LATEST, "300KB"), text(dialog, R.id.tv_pkg));
        assertEquals("from " + ApkInstaller.getVersionName() + " to " + LATEST, text(dialog, R.id.tv_desc));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_upgrade_cancel).getVisibility());
        // A non-forced prompt in mode 2 does not mark the update as pending.
        assertFalse(UpgradeState.isPending());
        assertEquals(0, finished.get());

        click(dialog, R.id.btn_upgrade);
        UpgradeProgressBar bar = (UpgradeProgressBar) dialog.findViewById(R.id.upb_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // finished becomes 1 only after the download and the install start, by which time the bar
        // reads 100 and the dialog is gone.
        await(() -> finished.get() == 1);
        assertEquals(100, bar.getProgress());
        assertFalse(dialog.isShowing());
        assertEquals("[download, install]", status.toString());
        // The install is started as an activity with ACTION_VIEW.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
    }

    @Test
    public void displayModesForcedUpdatesAndTheWifiRule() throws Exception {
        UpdateEndpoints.force = 1;
        UpdateEndpoints.displayMode = 3;
        check(false);
        UpgradeDialog forced = awaitDialog(UpgradeDialog.class, null);
        assertEquals(View.GONE, forced.findViewById(R.id.tv_upgrade_cancel).getVisibility());
        // With force set, the cancel text is hidden and back does not close the dialog, and the
        // update is marked pending.
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        assertTrue(UpgradeState.isPending());
        // Dismissing the forced dialog ends that check.
        forced.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(1, finished.get());

        // mode 1 only marks the update pending
        UpdateEndpoints.force = 0;
        UpdateEndpoints.displayMode = 1;
        check(false);
        await(() -> finished.get() == 2);
        // The latest dialog is still the forced one, so mode 1 showed nothing new.
        assertSame(forced, ShadowDialog.getLatestDialog());
        assertTrue(UpgradeState.isPending());

        // a manual check always prompts, and takes the pending mark away
        check(true);
        // The forced dialog is passed as previous, so only a new UpgradeDialog satisfies the wait.
        UpgradeDialog manual = awaitDialog(UpgradeDialog.class, forced);
        assertFalse(UpgradeState.isPending());
        // Cancelling the manual prompt ends the third check.
        manual.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(3, finished.get());

        // wifi only, and the device is on a mobile network: no prompt
        UpdateEndpoints.wifi = 1;
        UpdateEndpoints.displayMode = 2;
        check(false);
        await(() -> finished.get() == 4);
        // The last dialog is still the manual one, so this check prompted nothing.
        assertSame(manual, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelPreloadsOrInstallsOnExit() throws Exception {
        check(false);
        UpgradeDialog dialog = awaitDialog(UpgradeDialog.class, null);
        // a check with no prompt, made meanwhile, hears the download the cancel starts and still ends once
        UpdateEndpoints.displayMode = 1;
        check(false);
        await(() -> finished.get() == 1);
        // Cancelling the first dialog ends the first check, taking finished from 1 to 2.
        click(dialog, R.id.tv_upgrade_cancel);
        assertEquals(2, finished.get());
        // the preload list allows this network: a silent download, no install
        await(() -> status.size() == 1);
        // The download finishing does not end any check again.
        assertEquals(2, finished.get());
        UpdateEndpoints.displayMode = 2;
        // The preloaded APK lands under the files directory as upgrade/<version>_upgrade.apk.
        assertTrue(new File(app.getFilesDir(), "upgrade/" + LATEST + "_upgrade.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        // moved to the background while downloading: installs when done
        UpdateEndpoints.latestVersion = "1.2.3";
        check(false);
        dialog = awaitDialog(UpgradeDialog.class, dialog);
        // Once the download starts, the cancel text reads "move download to background", checked
        // here before the looper runs.
        dialog.findViewById(R.id.btn_upgrade).performClick();
        assertEquals(app.getString(R.string.upgrade_move_download_background), text(dialog, R.id.tv_upgrade_cancel));
        click(dialog, R.id.tv_upgrade_cancel);
        assertFalse(dialog.isShowing());
        await(() -> status.size() == 3);
        // The first "download" is the earlier preload. The background download is then followed by
        // an install.
        assertEquals("[download, download, install]", status.toString());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void aDownloadErrorOffersARetry() throws Exception {
        UpdateEndpoints.force = 1;
        failApk = true;
        check(false);
        UpgradeDialog dialog = awaitDialog(UpgradeDialog.class, null);
        click(dialog, R.id.btn_upgrade);
        // The failed download closes the upgrade dialog and opens an error dialog. Since the
        // update is forced, the error dialog hides its cancel option.
        UpgradeErrorDialog error = awaitDialog(UpgradeErrorDialog.class, null);
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, error.findViewById(R.id.tv_download_cancel).getVisibility());
        assertEquals("[failed download]", status.toString());

        failApk = false;
        // Retrying after failApk is cleared replaces the error dialog with a new UpgradeDialog
        // that goes straight to its progress bar.
        error.findViewById(R.id.btn_retry).performClick();
        assertFalse(error.isShowing());
        UpgradeDialog retry = (UpgradeDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry != dialog && retry.isShowing());
        assertEquals(LATEST, text(retry, R.id.tv_title));
        assertEquals(View.VISIBLE, retry.findViewById(R.id.upb_progress).getVisibility());
        await(() -> status.size() == 3);
        assertEquals("[failed download, download, install]", status.toString());
        // forced: the dialog stays, now offering the install
        assertTrue(retry.isShowing());
        // Once the download is done, the button is relabelled to confirm installing the downloaded
        // package.
        assertEquals(app.getString(R.string.upgrade_has_pkg_confirm), text(retry, R.id.btn_upgrade));
    }
}
