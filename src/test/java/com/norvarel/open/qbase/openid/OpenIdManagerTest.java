/*
 * Checks that OpenIdManager queues openId requests made before it has an answer and answers every
 * one of them once the answer arrives on the main looper. After that, requests are answered
 * synchronously. The test resets the started and openIdReady flags by reflection and clears the
 * stored preferences, so that start runs as on a fresh install.
 */
package com.norvarel.open.qbase.openid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class OpenIdManagerTest {

    @Test
    public void answersEveryQueuedRequestWithTheOpenIdFromInno() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> answers = new ArrayList<>();
        // Records "openId/isNew"; the expected pattern shows isNew printing as 1 on a fresh
        // install.
        OpenIdManager.OpenIdCallback record = (openId, isNew, remark) -> answers.add(openId + "/" + isNew);

        // the app's start has run it already (its answer is drained here): start afresh, on a fresh install
        ShadowLooper.idleMainLooper();
        ((AtomicBoolean) ReflectionHelpers.getStaticField(OpenIdManager.class, "started")).set(false);
        ((AtomicBoolean) ReflectionHelpers.getStaticField(OpenIdManager.class, "openIdReady")).set(false);
        app.getSharedPreferences("inno_stand_in", Context.MODE_PRIVATE).edit().clear().commit();
        OpenIdManager.requestOpenId(record); // the launcher asks before the SDK has answered
        OpenIdManager.start(app, "ann", record, null);
        // start does not answer synchronously; the answer is posted to the main looper.
        assertTrue(answers.isEmpty());
        assertFalse(OpenIdManager.isReady());

        ShadowLooper.idleMainLooper();
        // Two answers: the request queued before start, and the callback passed to start itself,
        // both with the same id.
        assertEquals(2, answers.size());
        // The id is 32 lowercase hex characters.
        assertTrue(answers.get(0).matches("[0-9a-f]{32}/1"));
        assertEquals(answers.get(0), answers.get(1));

        OpenIdManager.requestOpenId(record); // answered at once now
        // The third answer arrives without idling the looper because openIdReady is now set.
        assertEquals(answers.get(0), answers.get(2));
    }
}
