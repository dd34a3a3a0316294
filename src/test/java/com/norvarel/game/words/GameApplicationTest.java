package com.norvarel.game.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.game.common.base.BaseApplication;
import com.norvarel.game.words.ad.PangolinAdManager;
import com.norvarel.open.offline.H5CacheManager;
import com.norvarel.open.qbase.openid.OpenIdManager;
import com.norvarel.open.qbase.push.JfPushCoreService;
import com.norvarel.open.qbase.push.JfPushIntentService;
import com.norvarel.open.qbase.datatracker.BaseDataTrackerProvider;
import com.norvarel.platform.datatracker.HttpRequestCallback;
import com.norvarel.platform.datatracker.IDataTrackerProvider;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.web.bridge.JSApiResolver;
import com.quaveza.perfmonitor.PerfMonitor;
import com.tencent.smtt.sdk.QbSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theStartRunsEveryStep() throws Exception {
        assertTrue(app instanceof GameApplication);
        ShadowLooper.idleMainLooper();
        // the base start: open id (after the user session), the web bridge with its offline cache, perf monitor
        assertTrue(OpenIdManager.isReady());
        assertSame(app, QApp.get().getContext());
        assertTrue(H5CacheManager.isReady());
        assertTrue(PerfMonitor.isInitialized());
        // the game's: X5 in the main process, push and its services, the flavor's debug flags,
        // crash report, analytics and then the ad SDK in one try, the DTU type, the ids for the pages
        assertTrue(QbSdk.getIsInitX5Environment());
        ShadowApplication shadowApp = shadowOf(app);
        Set<String> services = new HashSet<>();
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            services.add(intent.getComponent().getClassName());
        }
        assertTrue(services.contains(JfPushCoreService.class.getName()));
        assertTrue(services.contains(JfPushIntentService.class.getName()));
        assertFalse(BaseApplication.isDebug());
        assertFalse(App.isDebug());
        assertTrue(PangolinAdManager.isInitialized());
        assertEquals(0, DtuManager.getDtuType(app));
        assertEquals("79", QApp.getNativeId());
        assertEquals("com.norvarel.game.words", QApp.getEncryptPackageName());

        // every page API is there: the game's and the bridge's
        Method resolve = JSApiResolver.class.getDeclaredMethod("resolve", String.class);
        resolve.setAccessible(true);
        for (String api : new String[]{"getGAppInfo", "hideSplashView", "loadPanolinAd", "getSystemInfo", "bindPhone",
                "getOauthToken", "getWxInfo", "socialLogin", "uploadImageToServices", "share", "openWebView", "getStepCount"}) {
            assertNotNull(api, resolve.invoke(null, api));
        }
    }

    @Test
    public void aSessionEndsWhenTheAppGoesToTheBackgroundAfterASwitch() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        ServiceManager.register(IDataTrackerProvider.class, new BaseDataTrackerProvider() {
            public String getTrackerUrl() {
                return "http://127.0.0.1/track";
            }

            public void postString(String url, Map<String, String> headers, String content, HttpRequestCallback callback) {
                try {
                    JSONArray batch = new JSONArray(content);
                    for (int i = 0; i < batch.length(); i++) {
                        events.add(batch.getJSONObject(i));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), ResumedActivityTracker.getActivity());
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        assertSame(second.get(), ResumedActivityTracker.getActivity());
        second.pause().stop();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);

        int stays = 0;
        for (JSONObject event : events) {
            if ("per_use_long".equals(event.optString("event"))) {
                stays++;
            }
        }
        assertEquals(1, stays);
        second.destroy();
        assertNull(ResumedActivityTracker.getActivity());
    }
}
