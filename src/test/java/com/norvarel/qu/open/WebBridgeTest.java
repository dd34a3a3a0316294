/*
 * Robolectric tests that drive the app's JavaScript bridge the way a web page would. send wraps
 * the page's data in a JSON envelope with a fresh callback name and calls the interface registered
 * under BaseBridgeManager.BRIDGE_NAME. answer idles the main looper, waits for the script
 * evaluated into that callback and parses its argument, and call chains the two. setUp gives every
 * test one QWebViewActivity with its system WebView, plus a QX5WebView on the same activity whose
 * view is also a WebView, so most tests can check both pages. Tests that install static listeners
 * on the X5 wrappers clear them before returning.
 */
package com.norvarel.qu.open;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvarel.backend.BackendServer;
import com.norvarel.backend.LoginEndpoints;
import com.norvarel.game.words.ui.X5WebViewActivity;
import com.norvarel.open.biz.login.ui.activity.JFBindTelActivity;
import com.norvarel.open.biz.login.ui.activity.JFLoginActivity;
import com.norvarel.open.qbase.account.UserSession;
import com.norvarel.open.qbase.qapp.QAppLocaleBridge;
import com.norvarel.qu.open.basic.interfaces.IPageLifeCycleListener;
import com.norvarel.qu.open.basic.interfaces.IWebChromeClientListener;
import com.norvarel.qu.open.basic.wrapper.X5WebChromeClientWrapper;
import com.norvarel.qu.open.basic.wrapper.X5WebClientWrapper;
import com.norvarel.qu.open.utlis.LocationUtils;
import com.norvarel.qu.open.web.bridge.BaseBridgeManager;
import com.tencent.mm.opensdk.WeChat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.norvarel.TestWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    private QWebViewActivity activity;
    private WebView systemPage;
    /**
     * Built on the already set-up activity; its getView result is cast to WebView so the tests can
     * reach its Robolectric shadow just as for the system page.
     */
    private QX5WebView x5WebView;
    private WebView x5Page;

    @Before
    public void setUp() {
        // the app's start (GameApplication) has set up QApp with its QAppLocaleBridge and
        // registered the handlers
        Intent intent = new Intent().putExtra(Const.WEBVIEW_URL, "https://127.0.0.1/page.html");
        // setup() runs create, start and resume, so the activity's webView field is filled in
        // before it is read below.
        activity = Robolectric.buildActivity(QWebViewActivity.class, intent).setup().get();
        systemPage = activity.webView;
        x5WebView = new QX5WebView(activity);
        x5Page = (WebView) x5WebView.getView();
    }

    /** Calls an API as the page does; gives the name of the page's callback. */
    public static String send(WebView page, String method, String data) {
        // The Java object the page would reach by this name; casting lets the test call it
        // directly instead of through JavaScript.
        BaseBridgeManager bridge = (BaseBridgeManager) shadowOf(page).getJavascriptInterface(BaseBridgeManager.BRIDGE_NAME);
        // The nanoTime suffix makes every callback name unique, even for two calls of the same
        // API, so answer cannot mistake an earlier script for this call's answer.
        String callback = "cb_" + method + System.nanoTime();
        // data is spliced in as raw JSON text, so callers pass "null", a quoted string such as
        // "\"qq\"", or an object. The returned {"code":0} only acknowledges the call; the real
        // answer arrives later as evaluated JavaScript.
        assertEquals("{\"code\":0}", bridge.call(method, "{\"data\":" + data + ",\"callback\":\"" + callback + "\"}"));
        return callback;
    }

    /** The answer the bridge evaluates back into the page's callback, waiting up to 10 s. */
    public static JSONObject answer(WebView page, String callback) throws Exception {
        String prefix = "window[\"" + callback + "\"]";
        // what the call posts to the main thread runs before the answer is read
        ShadowLooper.idleMainLooper();
        // String.valueOf turns a missing script into "null", so polling before anything has been
        // evaluated cannot throw.
        await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith(prefix));
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // Repeated as an assertion with the script as its message, so a timeout reports what was
        // evaluated last.
        assertTrue(script, script.startsWith(prefix));
        // Takes the text between the first "](" and the last ")". For
        // window["cb_x1"]({"errcode":0}) this yields {"errcode":0}.
        return new JSONObject(script.substring(script.indexOf("](") + 2, script.lastIndexOf(')')));
    }

    /**
     * Only for APIs that answer without further user action. Tests that must act between the
     * request and the answer, such as a permission result or a login screen, call send and answer
     * separately.
     */
    public static JSONObject call(WebView page, String method, String data) throws Exception {
        return answer(page, send(page, method, data));
    }

    @Test
    public void basicApiAnswersInBothWebViews() throws Exception {
        for (WebView page : new WebView[]{systemPage, x5Page}) {
            JSONObject version = call(page, "getNativeBridgeVersion", "null");
            assertEquals(0, version.getInt("errcode"));
            assertEquals(Const.NATIVE_BRIDGE_VERSION, version.getJSONObject("payload").getString("version"));
            // checkAppExist accepts either a bare package string or an object with packageName;
            // the app's own package reports true.
            assertTrue(call(page, "checkAppExist", "\"com.norvarel.game.words\"").getBoolean("payload"));
            assertFalse(call(page, "checkAppExist", "{\"packageName\":\"no.such.app\"}").getBoolean("payload"));
            assertEquals("com.norvarel.game.words", call(page, "getAppInfo", "null").getJSONObject("payload").getString("packageId"));
            assertEquals("Android", call(page, "getSystemInfo", "null").getJSONObject("payload").getString("os"));
        }
        assertFalse(call(x5Page, "doQDataEncrypt", "{\"a\":1}").getJSONObject("payload").getString("encrypt").isEmpty());
        BaseBridgeManager bridge = (BaseBridgeManager) shadowOf(systemPage).getJavascriptInterface(BaseBridgeManager.BRIDGE_NAME);
        // An unknown API is refused synchronously with code -1. This envelope carries no callback
        // at all, so nothing is evaluated into the page.
        assertEquals("{\"code\":-1}", bridge.call("noSuchApi", "{}"));
        // a synchronous API answers at once; the download it starts can then be aborted
        JSONObject download = new JSONObject(bridge.call("downloadFile", "{\"data\":{\"url\":\"http://127.0.0.1/a.apk\",\"install\":\"0\"}}"));
        // A synchronous API puts its answer in the return value itself, under data.payload, rather
        // than in a callback.
        String id = download.getJSONObject("data").getJSONObject("payload").getString("downloadId");
        JSONObject abort = call(systemPage, "downloadFileAsync", "{\"action\":\"abort\",\"downloadId\":\"" + id + "\"}");
        assertEquals(0, abort.getInt("errcode"));
        // The second abort of the same id fails, so a successful abort forgets the download.
        assertEquals(-1, call(systemPage, "downloadFileAsync", "{\"action\":\"abort\",\"downloadId\":\"" + id + "\"}").getInt("errcode"));
        // the host's user info without a token: its error moves to the envelope
        JSONObject user = call(systemPage, "getUserInfo", "null");
        assertEquals(-1, user.getInt("errcode"));
        assertFalse(user.getJSONObject("payload").has("errorInfo"));
    }

    @Test
    public void positionWaitsForThePermission() throws Exception {
        // No location permission has been granted yet, so this request is left waiting.
        String waiting = send(systemPage, "getCurrentPosition", "null");
        ShadowLooper.idleMainLooper();
        // Even after the main looper is idle, no script names the waiting callback.
        assertFalse(String.valueOf(shadowOf(systemPage).getLastEvaluatedJavascript()).contains(waiting));
        // A denial delivered with LocationUtils' request code releases the waiting request, which
        // is then answered with an error.
        activity.onRequestPermissionsResult(LocationUtils.REQUEST_LOCATION_PERMISSION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject denied = answer(systemPage, waiting);
        assertEquals("location permission denied", denied.getString("errmsg"));

        // With the permission granted and a GPS fix available as the last known location, the X5
        // page's request is answered at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.5);
        location.setTime(1000);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        JSONObject position = call(x5Page, "getCurrentPosition", "null");
        // The latitude arrives as the string "31.5", not as a number.
        assertEquals("31.5", position.getJSONObject("payload").getJSONObject("coordInfo").getString("lat"));
    }

    @Test
    public void stepCounterApiCountsTodaysSteps() throws Exception {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The step counter must be registered with the shadow manager before the first call;
        // getStepCount then reports countSensor "1".
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensorManager).addSensor(sensor);
        JSONObject first = call(systemPage, "getStepCount", "null").getJSONObject("payload");
        assertEquals("1", first.getString("countSensor"));
        // the first reading of the day is the baseline
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{5000}).build());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{5300}).build());
        // 5300 minus the baseline of 5000 gives 300. The events were sent before the X5 page
        // asked, and it still reports them, so the count is not kept per page.
        assertEquals(300, call(x5Page, "getStepCount", "null").getJSONObject("payload").getInt("todayStepCount"));
        // after a reboot the counter starts again from 0
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{40}).build());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{90}).build());
        // The reading dropped below the old baseline, and today's count becomes the raw 90 rather
        // than adding to the earlier 300.
        assertEquals(90, call(x5Page, "getStepCount", "null").getJSONObject("payload").getInt("todayStepCount"));
    }

    @Test
    public void uiApiOpensStylesAndClosesPages() throws Exception {
        // mode 2 opens a further QWebViewActivity with FLAG_ACTIVITY_MULTIPLE_TASK set.
        assertEquals(0, call(systemPage, "openWebView", "{\"url\":\"https://127.0.0.1/other.html\",\"mode\":2}").getInt("errcode"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(QWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://127.0.0.1/other.html", opened.getStringExtra(Const.WEBVIEW_URL));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) != 0);
        // the X5 engine opens the app's own X5 page
        call(systemPage, "openWebView", "{\"url\":\"https://127.0.0.1/x5.html\",\"engine\":2}");
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://127.0.0.1/x5.html", opened.getStringExtra(Const.WEBVIEW_URL));

        View toolbar = activity.findViewById(R.id.q_toolbar_layout);
        call(systemPage, "hideNavigationBar", "null");
        assertEquals(View.GONE, toolbar.getVisibility());
        call(systemPage, "showNavigationBar", "null");
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        call(systemPage, "setNavigationBarColor", "{\"foreColor\":\"#FF0000\",\"backgroundColor\":\"#00FF00\"}");
        // The backgroundColor "#00FF00" becomes the opaque 0xFF00FF00 toolbar background;
        // foreColor is not checked here.
        assertEquals(0xFF00FF00, ((ColorDrawable) toolbar.getBackground()).getColor());

        // schemeUrl becomes the started intent's data, and each option becomes a string extra.
        assertEquals(0, call(systemPage, "openNativePage", "{\"schemeUrl\":\"qruntime://game\",\"options\":{\"id\":7}}").getInt("errcode"));
        Intent nativePage = shadowOf(activity).getNextStartedActivity();
        assertEquals("qruntime://game", nativePage.getDataString());
        // The number 7 from the options arrives as the string "7.0".
        assertEquals("7.0", nativePage.getStringExtra("id"));

        call(systemPage, "closeWebView", "null");
        // closeWebView finishes the hosting activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hostApisAnswerThroughTheAppsBridge() throws Exception {
        // A local backend; the static OAUTH_URL is pointed at it so getQAppOAuth talks to this
        // server.
        BackendServer server = BackendServer.start();
        QAppLocaleBridge.OAUTH_URL = server.url(LoginEndpoints.OAUTH_PATH);
        try {
            // signed out: no WeChat account to read, nothing to log out, no page token
            JSONObject wx = call(systemPage, "getWxInfo", "null");
            // Signed out, getWxInfo answers errcode 2 and this errmsg, and errorInfo is not left
            // inside the payload.
            assertEquals(2, wx.getInt("errcode"));
            assertEquals("获取微信信息失败", wx.getString("errmsg"));
            assertFalse(wx.getJSONObject("payload").has("errorInfo"));
            // With nobody signed in, logout answers payload code 1.
            assertEquals(1, call(x5Page, "logout", "null").getJSONObject("payload").getInt("code"));
            assertFalse(call(systemPage, "getQAppOAuth", "{\"scope\":\"user_info\"}").getJSONObject("payload").has("token"));

            // the page's login opens the login screen, where the user signs in with WeChat
            String login = send(x5Page, "login", "null");
            // The screen is built from the intent the login call started, so it carries whatever
            // that call put into it.
            ActivityController<JFLoginActivity> screen = Robolectric.buildActivity(JFLoginActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup();
            // newIntent hands the screen a WeChat code that LoginEndpoints.wxConsent makes for
            // user Ann; the screen signs in with it and the waiting login is then answered with
            // code 0.
            screen.newIntent(new Intent(activity, JFLoginActivity.class).putExtra("wechat_code", LoginEndpoints.wxConsent("wx-page", "Ann")));
            assertEquals(0, answer(x5Page, login).getJSONObject("payload").getInt("code"));
            screen.pause().stop().destroy();
            String token = UserSession.getCurrentUser().getToken();
            assertFalse(token.isEmpty());
            // getOauthToken answers the token as the payload itself, while getAppOAuth nests it
            // under payload.token.
            assertEquals(token, call(systemPage, "getOauthToken", "null").getString("payload"));
            assertEquals(token, call(systemPage, "getAppOAuth", "null").getJSONObject("payload").getString("token"));
            // getQAppOAuth yields a token of its own from the OAuth server, checked only for being
            // non-empty.
            assertFalse(call(systemPage, "getQAppOAuth", "{\"scope\":\"user_info\"}").getJSONObject("payload").getString("token").isEmpty());
            // an OAuth server answering with no JSON: the page is answered, with no token
            QAppLocaleBridge.OAUTH_URL = server.url("/no-such-path");
            assertFalse(call(systemPage, "getQAppOAuth", "{\"scope\":\"user_info\"}").getJSONObject("payload").has("token"));
            // The "qq" type is answered with code 1.
            assertEquals(1, call(systemPage, "socialLogin", "\"qq\"").getJSONObject("payload").getInt("code"));
            // with no code, WeChat asks its user (Ann, who consented above) and the page is signed in
            assertEquals(0, call(systemPage, "socialLogin", "{\"type\":\"weixin\"}").getJSONObject("payload").getInt("code"));
            // The X5 page now reads the nickname of the WeChat user who signed in.
            assertEquals("Ann", call(x5Page, "getWxInfo", "null").getJSONObject("payload").getString("nickName"));
            // the user backs out of WeChat: the page hears of it
            WeChat.setChoice(WeChat.ERR_USER_CANCEL);
            assertEquals(1, call(systemPage, "socialLogin", "{\"type\":\"weixin\"}").getJSONObject("payload").getInt("code"));
            WeChat.setChoice(WeChat.ERR_OK);
            // the page's bind: the user binds a phone with the code it gets
            String bind = send(systemPage, "bindPhone", "null");
            // bindPhone starts the phone binding screen and waits for its result.
            Intent bindScreen = shadowOf(activity).getNextStartedActivity();
            assertEquals(JFBindTelActivity.class.getName(), bindScreen.getComponent().getClassName());
            ActivityController<JFBindTelActivity> telScreen = Robolectric.buildActivity(JFBindTelActivity.class, bindScreen).setup();
            JFBindTelActivity tel = telScreen.get();
            ((TextView) tel.findViewById(R.id.ll_phone)).setText("13900000030");
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            tel.findViewById(R.id.tv_get_captcha).performClick();
            // Waits until the backend has recorded an SMS for that number.
            await(() -> LoginEndpoints.lastSms("13900000030") != null);
            // The pattern keeps the first run of four digits, which must be the first digits in
            // the text. For example "Your code is 4821." becomes "4821".
            String code = LoginEndpoints.lastSms("13900000030").replaceAll("\\D*(\\d{4}).*", "$1");
            int[] boxes = {R.id.edt_input_1, R.id.edt_input_2, R.id.edt_input_3, R.id.edt_input_4};
            // One digit goes into each box. No button is clicked afterwards, and the page's bind
            // is then answered with code 0.
            for (int i = 0; i < 4; i++) {
                ((TextView) tel.findViewById(boxes[i])).setText(code.substring(i, i + 1));
            }
            assertEquals(0, answer(systemPage, bind).getJSONObject("payload").getInt("code"));
            telScreen.pause().stop().destroy();
            // Calling the app bridge's login directly, while signed in, still starts the login
            // screen.
            QApp.get().getLocaleBridge().login(activity);
            assertEquals(JFLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            assertEquals(0, call(x5Page, "logout", "null").getJSONObject("payload").getInt("code"));
            assertFalse(UserSession.isLoggedIn());
            // After logout the token answer has no payload at all.
            assertFalse(call(systemPage, "getOauthToken", "null").has("payload"));
        } finally {
            // In finally, so a failing assertion does not leave the backend running.
            server.stop();
        }
    }

    @Test
    public void nativeCallsAndPageEventsReachBothSides() throws Exception {
        List<Object> values = new ArrayList<>();
        // The system page's handler gets one argument, "1"; the X5 page's gets null arguments.
        // Each value the page later returns is appended to values.
        activity.webView.callHandler("switchScreenLocked", new String[]{"1"}, values::add);
        x5WebView.callHandler("webviewShow", (Object[]) null, values::add);
        for (WebView page : new WebView[]{systemPage, x5Page}) {
            String script = shadowOf(page).getLastEvaluatedJavascript();
            // Each native call is evaluated as onNativeCall(<json>). The 13 characters of
            // "onNativeCall(" are skipped, and the text is read up to the last ")".
            JSONObject message = new JSONObject(script.substring(script.indexOf("onNativeCall(") + 13, script.lastIndexOf(')')));
            // Null arguments reach the page as an empty array.
            assertEquals(page == systemPage ? "[\"1\"]" : "[]", message.getJSONArray("data").toString());
            BaseBridgeManager bridge = (BaseBridgeManager) shadowOf(page).getJavascriptInterface(BaseBridgeManager.BRIDGE_NAME);
            // The page replies through returnValue, using the callbackId it was given. Echoing
            // handlerName makes values show which call each reply resolved.
            bridge.returnValue("{\"id\":" + message.getInt("callbackId") + ",\"data\":\"" + message.getString("handlerName") + "\"}");
        }
        // The order follows the loop: the system page replies first.
        assertEquals("[switchScreenLocked, webviewShow]", values.toString());

        shadowOf(systemPage).getWebChromeClient().onReceivedTitle(systemPage, "Title");
        // A title the page reports becomes the toolbar title.
        assertEquals("Title", ((TextView) activity.findViewById(R.id.q_toolbar_title)).getText().toString());
        shadowOf(systemPage).getWebViewClient().onPageFinished(systemPage, "https://127.0.0.1/page.html");
        // A finished page load hides the progress bar.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_web_progress).getVisibility());

        List<String> events = new ArrayList<>();
        // The listener is static on X5WebClientWrapper, so it catches events from every X5 page
        // and must be cleared below.
        X5WebClientWrapper.setPageLifeCycleListener(new IPageLifeCycleListener() {
            // Records whether the view passed is the QX5WebView wrapper rather than its inner
            // WebView.
            public void pageStart(View webView, String url, Bitmap favicon) { events.add("start " + (webView == x5WebView)); }
            public void pageFinish(View webView, String url) { events.add("finish " + url); }
            public void pageError(View webView, String url) { events.add("error " + url); }
            public boolean shouldOverrideUrlLoading(View webView, String url) { return url.startsWith("weixin"); }
        });
        shadowOf(x5Page).getWebViewClient().onPageStarted(x5Page, "https://127.0.0.1/x5.html", null);
        shadowOf(x5Page).getWebViewClient().onPageFinished(x5Page, "https://127.0.0.1/x5.html");
        // The client returns what the listener decides, here true for a weixin URL.
        assertTrue(shadowOf(x5Page).getWebViewClient().shouldOverrideUrlLoading(x5Page, "weixin://pay"));
        X5WebChromeClientWrapper.setWebChromeClientListener(new IWebChromeClientListener() {
            public void onTitleChanged(String title) { events.add("title " + title); }
            public void onProgressChanged(int progress) { events.add("progress " + progress); }
        });
        shadowOf(x5Page).getWebChromeClient().onReceivedTitle(x5Page, "X5");
        shadowOf(x5Page).getWebChromeClient().onProgressChanged(x5Page, 40);
        // Page start, finish, title and progress reach the listeners in the order they happened.
        assertEquals("[start true, finish https://127.0.0.1/x5.html, title X5, progress 40]", events.toString());
        // Both listeners are reset to null so later tests don't receive these events.
        X5WebClientWrapper.setPageLifeCycleListener(null);
        X5WebChromeClientWrapper.setWebChromeClientListener(null);
    }
}
