package com.norvarel.game.words.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.AdView;
import com.norvarel.backend.BackendServer;
import com.norvarel.backend.GameEndpoints;
import com.norvarel.backend.LoginEndpoints;
import com.norvarel.backend.UpdateEndpoints;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.game.common.upgrade.UpgradeUrls;
import com.norvarel.game.words.R;
import com.norvarel.game.words.main.MainActivity;
import com.norvarel.game.words.ui.runtime.QRuntimeWebFragment;
import com.norvarel.game.words.view.ADSplashView;
import com.norvarel.open.biz.login.ui.activity.JFLoginActivity;
import com.norvarel.open.qbase.account.UserSession;
import com.norvarel.open.qbase.qapp.QAppLocaleBridge;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.web.bridge.BaseBridgeManager;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives LauncherActivity end to end against a local BackendServer. setUp points the upgrade and
 * OAuth URLs at the server, makes the installed version the latest and fakes telephony state.
 * Tests launch the launcher, poll for the intent it starts, build the activity that intent names
 * and call the page's JS bridge. The PageScripts shadow records every script evaluated into any
 * web view: call() searches that list for callback answers, and pageAdCalls() turns it into ad
 * handler calls. Static flags on GameEndpoints and the GAME_RUNTIME meta-data steer which host and
 * outcome the launcher picks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherActivityTest.PageScripts.class)
public class LauncherActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * UpdateEndpoints.latestVersion is static and survives between tests, so setUp saves it here
     * and tearDown puts it back.
     */
    private String latest;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // Both URLs are static fields that the app reads, so the launch talks to this test's
        // server.
        UpgradeUrls.UPDATE_URL = server.url(UpdateEndpoints.CHECK_PATH);
        QAppLocaleBridge.OAUTH_URL = server.url(LoginEndpoints.OAUTH_PATH);
        // this version is the latest: the upgrade check finishes without a prompt
        latest = UpdateEndpoints.latestVersion;
        UpdateEndpoints.latestVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // A SIM operator and line number for the telephony shadow, plus READ_PHONE_STATE, so the
        // launch can read phone state without a permission failure.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("46001");
        shadowOf(telephony).setLine1Number("13800138000");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The recorded list is static, so scripts from an earlier test are dropped before this one
        // starts.
        PageScripts.evaluated.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        UpdateEndpoints.latestVersion = latest;
    }

    @Test
    public void launchOpensTheGamePage_andARevokedTokenSignsInAgain() throws Exception {
        Activity launcher = launch();
        // waitForStart consumes the started intent. A later getNextStartedActivity on the same
        // launcher sees only intents started after this one.
        Intent page = waitForStart(launcher);
        assertEquals(X5WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Only the prefix is compared, because the game URL carries a query after its path.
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
        // Checks that the host has an ad listener set.
        assertNotNull(host.getAdListener());

        // the back end no longer honours this player's tokens: 10001 clears the session, login opens
        GameEndpoints.revoke(uid);
        Intent login = waitForStart(launch());
        assertEquals(JFLoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(UserSession.isLoggedIn());
        // the first launch entered once, though config, upgrade and resume each asked it to
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void aLaunchLeftWhileItSignsInOpensTheGameOnReturn() throws Exception {
        // The controller is kept rather than the activity, so the test can pause the launcher
        // partway through its work and resume it later.
        ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class, new Intent(app, LauncherActivity.class)).setup();
        // Polls up to 200 idle rounds, each with at least 50 ms of real sleep, until sign-in
        // completes.
        for (int i = 0; i < 200 && !UserSession.isLoggedIn(); i++) {
            idle();
        }
        controller.pause();
        // Still paused, the launcher finishes fetching and stores game_url, but it must not start
        // the page while in the background.
        for (int i = 0; i < 200 && SpUtils.getString(app, "game_url", null) == null; i++) {
            idle();
        }
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Resuming with the stored URL starts the game host.
        controller.resume();
        assertEquals(X5WebViewActivity.class.getName(), waitForStart(controller.get()).getComponent().getClassName());
    }

    @Test
    public void errorPanelShowsTheCode_andRetryRunsAgain() throws Exception {
        // Makes the game endpoint fail, so the launcher shows its error panel with the server's
        // 503 status in the text.
        GameEndpoints.unavailable = true;
        Activity launcher = launch();
        View panel = launcher.findViewById(R.id.error_rl);
        for (int i = 0; i < 200 && panel.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The code comes from the server's response status and is shown in the error text.
        assertTrue(((TextView) launcher.findViewById(R.id.error_tv)).getText().toString().contains("503"));

        GameEndpoints.unavailable = false;
        // Retry runs the launch sequence again in the same activity. With the endpoint restored,
        // it starts the page and finishes the launcher.
        launcher.findViewById(R.id.retry_tv).performClick();
        Intent page = waitForStart(launcher);
        assertEquals(X5WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // the retry asks again for the signed-in player, and so it does after a failed game token
        assertEquals(UserSession.getUserId(), page.getStringExtra("uid"));
        // This time only the game token request fails. The retry afterwards must still carry the
        // session's uid.
        GameEndpoints.tokenUnavailable = true;
        launcher = launch();
        for (int i = 0; i < 200 && launcher.findViewById(R.id.error_rl).getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        GameEndpoints.tokenUnavailable = false;
        launcher.findViewById(R.id.retry_tv).performClick();
        assertEquals(UserSession.getUserId(), waitForStart(launcher).getStringExtra("uid"));
    }

    @Test
    public void theConfigAndGameRuntimeChooseTheHost() throws Exception {
        // GAME_RUNTIME other than x5: the system web view hosts the page
        useGameRuntime("system");
        // The meta-data is set before launch, so the launcher reads "system" and starts
        // WebViewActivity.
        Intent page = waitForStart(launch());
        WebViewActivity host = open(page);
        assertEquals(WebViewActivity.class, host.getClass());
        QRuntimeWebFragment fragment = (QRuntimeWebFragment) host.page;
        // The launcher's task_id reaches the fragment's arguments, and the fragment loads the
        // started URL.
        assertEquals("words", fragment.getArguments().getString("task_id"));
        assertEquals(page.getStringExtra(Const.WEBVIEW_URL), fragment.getWebView().getUrl());

        // the config's useMainActivity: the page opens above the tabs, which the page drives
        GameEndpoints.useMainActivity = true;
        page = waitForStart(launch());
        MainActivity main = open(page);
        assertEquals(MainActivity.class, main.getClass());
        // Under MainActivity the page is again a GameX5Fragment, which takes the same extras as
        // its arguments.
        GameX5Fragment x5 = (GameX5Fragment) main.page;
        assertEquals(page.getStringExtra("uid"), x5.getArguments().getString("uid"));
        assertEquals(page.getStringExtra(Const.WEBVIEW_URL), x5.getWebView().getUrl());
        WebView view = pageView(main);
        // The bridge hides the tabs. getBottomTabsVisible then answers with the same state in
        // payload.status.
        call(view, "setBottomTabsVisible", "{\"status\":false}");
        assertEquals(View.GONE, main.findViewById(R.id.main_tabs).getVisibility());
        assertFalse(call(view, "getBottomTabsVisible", "null").getJSONObject("payload").getBoolean("status"));
        // Switching to the "mine" tab hides the game container. goToGamePage from the page shows
        // it again and selects the first tab.
        main.switchTabByFlag("mine");
        assertEquals(View.GONE, main.findViewById(R.id.game_container).getVisibility());
        call(view, "goToGamePage", "null");
        assertEquals(View.VISIBLE, main.findViewById(R.id.game_container).getVisibility());
        assertTrue(((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0).isSelected());
        // finishPage is static, so it finishes the open MainActivity without a reference to it.
        MainActivity.finishPage();
        assertTrue(main.isFinishing());
    }

    @Test
    public void splashAdShowsItsProgressAndSkipThenHides_andThePageHidesIt() throws Exception {
        Intent page = waitForStart(launch());
        // frames come only as the test advances the clock, so the splash's animations do not run it on
        ShadowChoreographer.setPaused(true);
        WebViewActivity host = open(page);
        ADSplashView splash = (ADSplashView) host.findViewById(R.id.game_splash);
        // One second on the looper clock shows the splash, whose ad view's first child carries the
        // text "Ad".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals("Ad", ((TextView) ((ViewGroup) splash.findViewById(R.id.ad_splash_view)).getChildAt(0)).getText());
        // the splash times its progress and minimum show time by the wall clock
        Thread.sleep(1000);
        // After one second of real time and 300 ms of looper time, the bar's width lies strictly
        // between zero and the full 280 dp.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        View progress = splash.findViewById(R.id.ad_splash_progress);
        int full = DensityUtil.dp2px(280);
        assertTrue(progress.getLayoutParams().width > 0 && progress.getLayoutParams().width < full);
        // the ad closes: the bar fills, skip shows, and the splash goes
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_splash_close).getVisibility());
        assertEquals(full, progress.getLayoutParams().width);

        // the page hides it as soon as it is ready
        host = open(page);
        splash = (ADSplashView) host.findViewById(R.id.game_splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        call(pageView(host), "hideSplashView", "null");
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void pageAdsAnswerThePageThroughEachHost() throws Exception {
        // a banner in the X5 host: its container is the page fragment's
        WebViewActivity host = open(waitForStart(launch()));
        WebView view = pageView(host);
        ViewGroup banner = (ViewGroup) host.findViewById(R.id.game_ad_banner);
        call(view, "loadPanolinAd", "{\"adType\":\"banner\",\"codeId\":\"901\"}");
        ShadowLooper.idleMainLooper();
        // Clicking the banner's first child produces the click callback. hidePanolinAd then
        // empties the container.
        banner.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        call(view, "hidePanolinAd", "{\"adType\":\"banner\",\"codeId\":\"901\"}");
        assertEquals(0, banner.getChildCount());
        // pageAdCalls also clears the list, so the reward checks below see only their own calls.
        assertEquals("[onGotPanolinAd banner, onShowPanolinAd banner, onClickPanolinAd banner]", pageAdCalls().toString());

        // a reward video in the system web view host, watched to the end
        useGameRuntime("system");
        host = open(waitForStart(launch()));
        view = pageView(host);
        call(view, "loadPanolinAd", "{\"adType\":\"reward\",\"codeId\":\"902\"}");
        ShadowLooper.idleMainLooper();
        // Fifteen looper seconds play the reward video to its end before the close view is
        // clicked. The close then reports reward true.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((AdView) content.getChildAt(0)).getCloseView().performClick();
        ShadowLooper.idleMainLooper();
        // An empty codeId makes the load fail, and the page is called with the error handler and
        // its errcode.
        call(view, "loadPanolinAd", "{\"adType\":\"reward\",\"codeId\":\"\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("[onGotPanolinAd reward, onShowPanolinAd reward, onClosePanolinAd reward true, onErrorPanolinAd reward 40001]",
                pageAdCalls().toString());
    }

    /**
     * Records every script native code evaluates in a page; Robolectric's web view keeps only the last.
     */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        /**
         * Shared by every WebView in the test and kept in evaluation order.
         */
        static final List<String> evaluated = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before delegating, so the base shadow still tracks the last script for
            // getLastEvaluatedJavascript.
            evaluated.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** The ad handlers the page was called with: "handler ad_type [reward|errcode]". */
    private static List<String> pageAdCalls() throws Exception {
        List<String> calls = new ArrayList<>();
        for (String script : PageScripts.evaluated) {
            // "onNativeCall(" is 13 characters long, so start + 13 is the first character of the
            // JSON argument. The last ')' closes that argument.
            int start = script.lastIndexOf("onNativeCall(");
            if (start >= 0 && script.contains("PanolinAd")) {
                JSONObject message = new JSONObject(script.substring(start + 13, script.lastIndexOf(')')));
                // The first element of data is itself a JSON string, so it is parsed a second
                // time. For example, a close yields "onClosePanolinAd reward true".
                JSONObject data = new JSONObject(message.getJSONArray("data").getString(0));
                calls.add(message.getString("handlerName") + " " + data.getString("ad_type")
                        + (data.has("reward") ? " " + data.get("reward") : "")
                        + (data.has("errcode") ? " " + data.get("errcode") : ""));
            }
        }
        // Cleared so that each call returns only the ad calls made since the previous one.
        PageScripts.evaluated.clear();
        return calls;
    }

    /** Calls an API as the page does; the answer the bridge evaluates back (null for none). */
    private static JSONObject call(WebView page, String method, String data) throws Exception {
        // The bridge object the page reaches under BRIDGE_NAME, taken from the shadow's registered
        // JS interfaces.
        BaseBridgeManager bridge = (BaseBridgeManager) shadowOf(page).getJavascriptInterface(BaseBridgeManager.BRIDGE_NAME);
        // Adding the current script count makes callback names unique even when the same method is
        // called twice, e.g. "cb_loadPanolinAd3" when three scripts are recorded.
        String callback = "cb_" + method + PageScripts.evaluated.size();
        // The bridge accepts the call at once with {"code":0}. The real answer arrives later as a
        // script evaluated into the page, after the looper idles.
        assertEquals("{\"code\":0}", bridge.call(method, "{\"data\":" + data + ",\"callback\":\"" + callback + "\"}"));
        ShadowLooper.idleMainLooper();
        // Searches from the newest script backwards, so the answer for this callback name is
        // found.
        for (int i = PageScripts.evaluated.size() - 1; i >= 0; i--) {
            String script = PageScripts.evaluated.get(i);
            if (script.startsWith("window[\"" + callback + "\"]")) {
                // The text between "](" and the last ')' is the argument. For
                // window["cb_x0"]({"payload":{}}) that is {"payload":{}}, and a literal null
                // becomes null.
                String answer = script.substring(script.indexOf("](") + 2, script.lastIndexOf(')'));
                return answer.equals("null") ? null : new JSONObject(answer);
            }
        }
        throw new AssertionError(method + " did not answer");
    }

    private static WebView pageView(WebViewActivity host) {
        // The X5 fragment's web view hands out an Android WebView through getView(), and this cast
        // relies on that. The system fragment returns its WebView directly.
        if (host.page instanceof GameX5Fragment) {
            return (WebView) ((GameX5Fragment) host.page).getWebView().getView();
        }
        return ((QRuntimeWebFragment) host.page).getWebView();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent page) throws Exception {
        // The activity class is loaded from the intent's component name. The unchecked cast trusts
        // the caller's T to match it.
        T host = Robolectric.buildActivity((Class<T>) Class.forName(page.getComponent().getClassName()), page).setup().get();
        ShadowLooper.idleMainLooper();
        return host;
    }

    private void useGameRuntime(String runtime) throws Exception {
        // Writes GAME_RUNTIME into the app's meta-data in the shadow package manager. Only
        // launches after this call read it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("GAME_RUNTIME", runtime);
    }

    private Activity launch() {
        // Each call builds and sets up a new launcher. Tests that call it twice get two
        // independent activities.
        return Robolectric.buildActivity(LauncherActivity.class, new Intent(app, LauncherActivity.class)).setup().get();
    }

    private Intent waitForStart(Activity from) throws InterruptedException {
        // 200 rounds of idle(), each with at least 50 ms of real sleep, give the launcher about
        // ten seconds before the test fails.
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
        // The real sleep gives work off the main thread, such as server requests, time to finish.
        // The looper advance after it runs anything that work or delayed posts queued.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
