package com.norvarel.platform.datatracker;

import static org.junit.Assert.assertEquals;

import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.open.biz.login.ui.tracker.PageTracker;
import com.norvarel.open.qbase.datatracker.BaseDataTrackerProvider;
import com.norvarel.open.qbase.push.PushNotifier;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataTrackerTest {

    @Test
    public void batchesEventsByTheStrategyAndPostsThemThroughTheProvider() throws Exception {
        final List<String> posts = new ArrayList<>();
        ServiceManager.register(IDataTrackerProvider.class, new BaseDataTrackerProvider() {
            @Override
            public String getTrackerUrl() {
                return "http://127.0.0.1/track";
            }

            @Override
            public void postString(String url, Map<String, String> headers, String content, HttpRequestCallback callback) {
                posts.add(content);
            }
        });
        DataTracker.init(RuntimeEnvironment.getApplication());
        // events the app tracked before (its page events) are not this test's
        ((List<?>) ReflectionHelpers.getStaticField(DataTracker.class, "queue")).clear();

        // The strategy batches 20 events: the 20th posts them all in one array.
        for (int i = 0; i < 19; i++) {
            PageTracker.trackClick("/page/captcha_get", "e" + i);
        }
        assertEquals(0, posts.size());
        PageTracker.trackClick("/page/captcha_get", "e19");
        assertEquals(1, posts.size());
        JSONArray batch = new JSONArray(posts.get(0));
        assertEquals(20, batch.length());
        assertEquals("e19", batch.getJSONObject(19).getString("event"));
        assertEquals("click", batch.getJSONObject(19).getString("action"));

        // An immediate event goes out alone at once.
        PushNotifier.trackPushEvent(RuntimeEnvironment.getApplication(), "push_click", "hi", "cid");
        assertEquals(2, posts.size());
        assertEquals("hi", new JSONArray(posts.get(1)).getJSONObject(0).getJSONObject("extend_info").getString("message"));

        // A short batch goes out once the 60 s period has passed.
        PageTracker.trackShow("/page/captcha_get", "late");
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(2, posts.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, posts.size());
        assertEquals("show", new JSONArray(posts.get(2)).getJSONObject(0).getString("action"));
    }
}
