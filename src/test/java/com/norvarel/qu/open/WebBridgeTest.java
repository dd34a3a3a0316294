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

import com.norvarel.framework.core.callback.Callback;
import com.norvarel.framework.core.common.App;
import com.norvarel.open.qbase.qapp.QAppApi;
import com.norvarel.qu.open.api.BasicApi;
import com.norvarel.qu.open.api.BindPhoneApi;
import com.norvarel.qu.open.api.GetOauthTokenApi;
import com.norvarel.qu.open.api.GetWxInfoApi;
import com.norvarel.qu.open.api.LoginApi;
import com.norvarel.qu.open.api.ShareApi;
import com.norvarel.qu.open.api.UIApi;
import com.norvarel.qu.open.api.model.ApiRequest;
import com.norvarel.qu.open.api.model.ApiResponse;
import com.norvarel.qu.open.basic.interfaces.IPageLifeCycleListener;
import com.norvarel.qu.open.basic.wrapper.X5WebClientWrapper;
import com.norvarel.qu.open.stepcounter.api.StepCounterApi;
import com.norvarel.qu.open.web.HybridContext;
import com.norvarel.qu.open.web.bridge.BaseBridgeManager;
import com.norvarel.qu.open.web.bridge.JSApiResolver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    private QWebViewActivity activity;
    private WebView systemPage;
    private QX5WebView x5WebView;
    private WebView x5Page;

    @Before
    public void setUp() {
        // what the app does at start: its bridge (which registers QAppApi), then the qu.open handlers
        App.setApplicationContext(RuntimeEnvironment.getApplication());
        JSApiResolver.registerApiHandler(QAppApi.class);
        QApp.init(RuntimeEnvironment.getApplication(), new HostBridge(), new QApp.IProviderConfig(), null);
        QApp.setEncryptPackageName("com.norvarel.game.words");
        JSApiResolver.registerApiHandler(GetOauthTokenApi.class);
        JSApiResolver.registerApiHandler(BasicApi.class);
        JSApiResolver.registerApiHandler(BindPhoneApi.class);
        JSApiResolver.registerApiHandler(GetWxInfoApi.class);
        JSApiResolver.registerApiHandler(LoginApi.class);
        JSApiResolver.registerApiHandler(ShareApi.class);
        JSApiResolver.registerApiHandler(UIApi.class);
        JSApiResolver.registerApiHandler(StepCounterApi.class);

        Intent intent = new Intent().putExtra(Const.WEBVIEW_URL, "https://127.0.0.1/page.html");
        activity = Robolectric.buildActivity(QWebViewActivity.class, intent).setup().get();
        systemPage = activity.webView;
        x5WebView = new QX5WebView(activity);
        x5Page = (WebView) x5WebView.getView();
    }

    /** Calls an API as the page does; the answer the bridge evaluates back, or null if none. */
    private static JSONObject call(WebView page, String method, String data) throws Exception {
        BaseBridgeManager bridge = (BaseBridgeManager) shadowOf(page).getJavascriptInterface(BaseBridgeManager.BRIDGE_NAME);
        String callback = "cb_" + method + System.nanoTime();
        assertEquals("{\"code\":0}", bridge.call(method, "{\"data\":" + data + ",\"callback\":\"" + callback + "\"}"));
        ShadowLooper.idleMainLooper();
        String script = shadowOf(page).getLastEvaluatedJavascript();
        if (script == null || !script.startsWith("window[\"" + callback + "\"]")) {
            return null;
        }
        return new JSONObject(script.substring(script.indexOf("](") + 2, script.lastIndexOf(')')));
    }

    @Test
    public void basicApiAnswersInBothWebViews() throws Exception {
        for (WebView page : new WebView[]{systemPage, x5Page}) {
            JSONObject version = call(page, "getNativeBridgeVersion", "null");
            assertEquals(0, version.getInt("errcode"));
            assertEquals(Const.NATIVE_BRIDGE_VERSION, version.getJSONObject("payload").getString("version"));
            assertTrue(call(page, "checkAppExist", "\"com.norvarel.game.words\"").getBoolean("payload"));
            assertFalse(call(page, "checkAppExist", "{\"packageName\":\"no.such.app\"}").getBoolean("payload"));
            assertEquals("com.norvarel.game.words", call(page, "getAppInfo", "null").getJSONObject("payload").getString("packageId"));
            assertEquals("Android", call(page, "getSystemInfo", "null").getJSONObject("payload").getString("os"));
        }
        assertFalse(call(x5Page, "doQDataEncrypt", "{\"a\":1}").getJSONObject("payload").getString("encrypt").isEmpty());
        BaseBridgeManager bridge = (BaseBridgeManager) shadowOf(systemPage).getJavascriptInterface(BaseBridgeManager.BRIDGE_NAME);
        assertEquals("{\"code\":-1}", bridge.call("noSuchApi", "{}"));
        // a synchronous API answers at once; the download it starts can then be aborted
        JSONObject download = new JSONObject(bridge.call("downloadFile", "{\"data\":{\"url\":\"http://127.0.0.1/a.apk\",\"install\":\"0\"}}"));
        String id = download.getJSONObject("data").getJSONObject("payload").getString("downloadId");
        JSONObject abort = call(systemPage, "downloadFileAsync", "{\"action\":\"abort\",\"downloadId\":\"" + id + "\"}");
        assertEquals(0, abort.getInt("errcode"));
        assertEquals(-1, call(systemPage, "downloadFileAsync", "{\"action\":\"abort\",\"downloadId\":\"" + id + "\"}").getInt("errcode"));
        // the host's user info without a token: its error moves to the envelope
        JSONObject user = call(systemPage, "getUserInfo", "null");
        assertEquals(-1, user.getInt("errcode"));
        assertFalse(user.getJSONObject("payload").has("errorInfo"));
    }

    @Test
    public void positionWaitsForThePermission() throws Exception {
        assertNull(call(systemPage, "getCurrentPosition", "null"));
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        String script = shadowOf(systemPage).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("\"errcode\":1,\"errmsg\":\"location permission denied\""));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.5);
        location.setTime(1000);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        JSONObject position = call(x5Page, "getCurrentPosition", "null");
        assertEquals("31.5", position.getJSONObject("payload").getJSONObject("coordInfo").getString("lat"));
    }

    @Test
    public void stepCounterApiCountsTodaysSteps() throws Exception {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensorManager).addSensor(sensor);
        JSONObject first = call(systemPage, "getStepCount", "null").getJSONObject("payload");
        assertEquals("1", first.getString("countSensor"));
        // the first reading of the day is the baseline
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{5000}).build());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{5300}).build());
        assertEquals(300, call(x5Page, "getStepCount", "null").getJSONObject("payload").getInt("todayStepCount"));
        // after a reboot the counter starts again from 0
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{40}).build());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{90}).build());
        assertEquals(90, call(x5Page, "getStepCount", "null").getJSONObject("payload").getInt("todayStepCount"));
    }

    @Test
    public void uiApiOpensStylesAndClosesPages() throws Exception {
        assertEquals(0, call(systemPage, "openWebView", "{\"url\":\"https://127.0.0.1/other.html\",\"mode\":2}").getInt("errcode"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(QWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://127.0.0.1/other.html", opened.getStringExtra(Const.WEBVIEW_URL));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) != 0);

        View toolbar = activity.findViewById(R.id.q_toolbar_layout);
        call(systemPage, "hideNavigationBar", "null");
        assertEquals(View.GONE, toolbar.getVisibility());
        call(systemPage, "showNavigationBar", "null");
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        call(systemPage, "setNavigationBarColor", "{\"foreColor\":\"#FF0000\",\"backgroundColor\":\"#00FF00\"}");
        assertEquals(0xFF00FF00, ((ColorDrawable) toolbar.getBackground()).getColor());

        assertEquals(0, call(systemPage, "openNativePage", "{\"schemeUrl\":\"qruntime://game\",\"options\":{\"id\":7}}").getInt("errcode"));
        Intent nativePage = shadowOf(activity).getNextStartedActivity();
        assertEquals("qruntime://game", nativePage.getDataString());
        assertEquals("7.0", nativePage.getStringExtra("id"));

        call(systemPage, "closeWebView", "null");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hostApisAnswerThroughTheHostBridge() throws Exception {
        String[] methods = {"bindPhone", "getOauthToken", "login", "logout", "getAppOAuth", "getAppBuToken"};
        for (String method : methods) {
            assertEquals(method, 0, call(x5Page, method, "null").getInt("errcode"));
        }
        assertEquals("token", call(systemPage, "getOauthToken", "null").getString("payload"));
        assertEquals(7, call(systemPage, "socialLogin", "\"weixin\"").getJSONObject("payload").getInt("code"));
        assertEquals(3, call(systemPage, "share", "{\"title\":\"t\",\"target\":3}").getJSONObject("payload").getInt("code"));
        assertEquals("token", call(systemPage, "getQAppOAuth", "{\"scope\":\"user\"}").getJSONObject("payload").getString("token"));
        JSONObject wx = call(systemPage, "getWxInfo", "{\"token\":\"t\"}");
        assertEquals(2, wx.getInt("errcode"));
        assertEquals("no wechat", wx.getString("errmsg"));
        assertFalse(wx.getJSONObject("payload").has("errorInfo"));
    }

    @Test
    public void nativeCallsAndPageEventsReachBothSides() throws Exception {
        List<Object> values = new ArrayList<>();
        activity.webView.callHandler("switchScreenLocked", new String[]{"1"}, values::add);
        x5WebView.callHandler("webviewShow", (Object[]) null, values::add);
        for (WebView page : new WebView[]{systemPage, x5Page}) {
            String script = shadowOf(page).getLastEvaluatedJavascript();
            JSONObject message = new JSONObject(script.substring(script.indexOf("onNativeCall(") + 13, script.lastIndexOf(')')));
            assertEquals(page == systemPage ? "[\"1\"]" : "[]", message.getJSONArray("data").toString());
            BaseBridgeManager bridge = (BaseBridgeManager) shadowOf(page).getJavascriptInterface(BaseBridgeManager.BRIDGE_NAME);
            bridge.returnValue("{\"id\":" + message.getInt("callbackId") + ",\"data\":\"" + message.getString("handlerName") + "\"}");
        }
        assertEquals("[switchScreenLocked, webviewShow]", values.toString());

        shadowOf(systemPage).getWebChromeClient().onReceivedTitle(systemPage, "Title");
        assertEquals("Title", ((TextView) activity.findViewById(R.id.q_toolbar_title)).getText().toString());
        shadowOf(systemPage).getWebViewClient().onPageFinished(systemPage, "https://127.0.0.1/page.html");
        assertEquals(View.GONE, activity.findViewById(R.id.pb_web_progress).getVisibility());

        List<String> events = new ArrayList<>();
        X5WebClientWrapper.setPageLiseCycleListener(new IPageLifeCycleListener() {
            public void pageStart(View webView, String url, Bitmap favicon) { events.add("start " + (webView == x5WebView)); }
            public void pageFinish(View webView, String url) { events.add("finish " + url); }
            public void pageError(View webView, String url) { events.add("error " + url); }
            public boolean shouldOverrideUrlLoading(View webView, String url) { return url.startsWith("weixin"); }
        });
        shadowOf(x5Page).getWebViewClient().onPageStarted(x5Page, "https://127.0.0.1/x5.html", null);
        shadowOf(x5Page).getWebViewClient().onPageFinished(x5Page, "https://127.0.0.1/x5.html");
        assertTrue(shadowOf(x5Page).getWebViewClient().shouldOverrideUrlLoading(x5Page, "weixin://pay"));
        assertEquals("[start true, finish https://127.0.0.1/x5.html]", events.toString());
    }

    /** The host's part of the bridge (account, login, share), answering at once. */
    static class HostBridge extends IH5LocaleBridge {
        public void login(Context context) {}
        public String getToken(Context context) { return "token"; }
        public ApiResponse.UserInfo getUserInfo(HybridContext hc) {
            ApiResponse.UserInfo info = new ApiResponse.UserInfo();
            info.errorInfo = new ApiResponse.ErrorInfo();
            info.errorInfo.errorCode = -1;
            return info;
        }
        public void track(HybridContext hc, ApiRequest.TrackerData data) {}
        public void getOauthToken(HybridContext hc, Callback<String> callback) { callback.action(getToken(hc.getContext())); }
        public void getWxInfo(HybridContext hc, ApiRequest.GetWxInfoItem item, Callback<ApiResponse.WxInfo> callback) {
            ApiResponse.WxInfo info = new ApiResponse.WxInfo();
            info.errorInfo = new ApiResponse.ErrorInfo();
            info.errorInfo.errorCode = 2;
            info.errorInfo.errorMsg = "no wechat";
            callback.action(info);
        }
        public void login(HybridContext hc, Callback<ApiResponse.LoginInfo> callback) { callback.action(new ApiResponse.LoginInfo()); }
        public void logout(HybridContext hc, Callback<ApiResponse.LogoutInfo> callback) { callback.action(new ApiResponse.LogoutInfo()); }
        public void bindPhone(HybridContext hc, Callback<ApiResponse.BindPhoneInfo> callback) { callback.action(new ApiResponse.BindPhoneInfo()); }
        public void socialLogin(HybridContext hc, String type, Callback<ApiResponse.LoginInfo> callback) {
            ApiResponse.LoginInfo info = new ApiResponse.LoginInfo();
            info.code = "weixin".equals(type) ? 7 : 1;
            callback.action(info);
        }
        public void share(HybridContext hc, ApiRequest.ShareItem item, Callback<ApiResponse.ShareInfo> callback) {
            ApiResponse.ShareInfo info = new ApiResponse.ShareInfo();
            info.code = item.target;
            callback.action(info);
        }
        public void openHostWebview(HybridContext hc, ApiRequest.OpenHostWebViewItem item, Callback<ApiResponse.OpenNativePageInfo> callback) {
            callback.action(new ApiResponse.OpenNativePageInfo());
        }
        public void getAppOAuth(HybridContext hc, Callback<ApiResponse.OAuthData> callback) { callback.action(new ApiResponse.OAuthData()); }
        public void getAppBuToken(HybridContext hc, Callback<ApiResponse.AppBuTokenData> callback) { callback.action(new ApiResponse.AppBuTokenData()); }
        public void getQAppOAuth(HybridContext hc, ApiRequest.QAppOAuthItem item, Callback<ApiResponse.QAppOAuthData> callback) {
            ApiResponse.QAppOAuthData data = new ApiResponse.QAppOAuthData();
            data.token = "user".equals(item.scope) ? "token" : null;
            callback.action(data);
        }
    }
}
