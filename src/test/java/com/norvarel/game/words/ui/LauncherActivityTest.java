package com.norvarel.game.words.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.norvarel.backend.BackendServer;
import com.norvarel.backend.GameEndpoints;
import com.norvarel.backend.UpdateEndpoints;
import com.norvarel.game.common.upgrade.UpgradeUrls;
import com.norvarel.game.words.R;
import com.norvarel.open.biz.login.ui.activity.JFLoginActivity;
import com.norvarel.open.qbase.account.UserSession;
import com.norvarel.qu.open.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private String latest;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        UpgradeUrls.UPDATE_URL = server.url(UpdateEndpoints.CHECK_PATH);
        // this version is the latest: the upgrade check finishes without a prompt
        latest = UpdateEndpoints.latestVersion;
        UpdateEndpoints.latestVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("46001");
        shadowOf(telephony).setLine1Number("13800138000");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
        UpdateEndpoints.latestVersion = latest;
    }

    @Test
    public void launchOpensTheGamePage_andARevokedTokenSignsInAgain() throws Exception {
        Intent page = waitForStart(launch());
        assertEquals(X5WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(Const.WEBVIEW_URL).startsWith(server.url(GameEndpoints.PAGE_PATH)));
        // the game URL's query arrives as extras, the page opens full screen
        String uid = page.getStringExtra("uid");
        assertEquals(UserSession.getUserId(), uid);
        assertEquals("1", page.getStringExtra("full_screen"));

        // the host hands the extras to the game fragment, which loads the page
        X5WebViewActivity host = Robolectric.buildActivity(X5WebViewActivity.class, page).setup().get();
        ShadowLooper.idleMainLooper();
        GameX5Fragment fragment = (GameX5Fragment) host.page;
        assertEquals(page.getStringExtra(Const.WEBVIEW_URL), fragment.getArguments().getString(Const.WEBVIEW_URL));
        assertEquals(page.getStringExtra(Const.WEBVIEW_URL), fragment.getWebView().getUrl());
        assertNotNull(host.getAdListener());

        // the back end no longer honours this player's tokens: 10001 clears the session, login opens
        GameEndpoints.revoke(uid);
        Intent login = waitForStart(launch());
        assertEquals(JFLoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void errorPanelShowsTheCode_andRetryRunsAgain() throws Exception {
        GameEndpoints.unavailable = true;
        Activity launcher = launch();
        View panel = launcher.findViewById(R.id.error_rl);
        for (int i = 0; i < 200 && panel.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(((TextView) launcher.findViewById(R.id.error_tv)).getText().toString().contains("503"));

        GameEndpoints.unavailable = false;
        launcher.findViewById(R.id.retry_tv).performClick();
        Intent page = waitForStart(launcher);
        assertEquals(X5WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    private Activity launch() {
        return Robolectric.buildActivity(LauncherActivity.class, new Intent(app, LauncherActivity.class)).setup().get();
    }

    private Intent waitForStart(Activity from) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle();
        }
        throw new AssertionError("no activity started");
    }

    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
