/*
 * Checks DataTracker's batching against a local BackendServer, whose TrackEndpoints.received queue
 * holds each posted JSON array. Three rules are covered in order: 20 queued events go out
 * together, an immediate push event is posted alone at once, and a shorter batch waits until 60 s
 * of main looper time have passed. Events the app queued before the test are cleared first, so
 * each array holds only this test's events.
 */
package com.norvarel.platform.datatracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norvarel.backend.BackendServer;
import com.norvarel.backend.TrackEndpoints;
import com.norvarel.open.biz.login.ui.tracker.PageTracker;
import com.norvarel.open.qbase.push.PushNotifier;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataTrackerTest {

    @Test
    public void batchesEventsByTheStrategyAndPostsThemToTheBackEnd() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            // events the app tracked before (its page events) are not this test's
            ((List<?>) ReflectionHelpers.getStaticField(DataTracker.class, "queue")).clear();

            // The strategy batches 20 events: the 20th posts them all in one array.
            for (int i = 0; i < 20; i++) {
                // The 20th click fills the batch, so all 20 are posted as a single array.
                PageTracker.trackClick("/page/captcha_get", "e" + i);
            }
            JSONArray batch = TrackEndpoints.received.poll(10, TimeUnit.SECONDS);
            assertEquals(20, batch.length());
            // Array order follows tracking order, so index 19 is the last click.
            assertEquals("e19", batch.getJSONObject(19).getString("event"));
            assertEquals("click", batch.getJSONObject(19).getString("action"));

            // An immediate event goes out alone at once.
            PushNotifier.trackPushEvent(RuntimeEnvironment.getApplication(), "push_click", "hi", "cid");
            // The push event's message sits in the extend_info object.
            assertEquals("hi", TrackEndpoints.received.poll(10, TimeUnit.SECONDS).getJSONObject(0).getJSONObject("extend_info").getString("message"));

            // A short batch goes out once the 60 s period has passed.
            PageTracker.trackShow("/page/captcha_get", "late");
            // After 59 s nothing may arrive, checked with a 500 ms poll. One more second reaches
            // the 60 s period and the single show event is posted.
            ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
            assertNull(TrackEndpoints.received.poll(500, TimeUnit.MILLISECONDS));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("show", TrackEndpoints.received.poll(10, TimeUnit.SECONDS).getJSONObject(0).getString("action"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running for
            // later tests.
            server.stop();
        }
    }
}
