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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenIdManagerTest {

    @Test
    public void answersEveryQueuedRequestWithTheOpenIdFromInno() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> answers = new ArrayList<>();
        OpenIdManager.OpenIdCallback record = (openId, isNew, remark) -> answers.add(openId + "/" + isNew);

        OpenIdManager.requestOpenId(record); // the launcher asks before the SDK has answered
        OpenIdManager.start(app, "ann", record, null);
        assertTrue(answers.isEmpty());
        assertFalse(OpenIdManager.isReady());

        ShadowLooper.idleMainLooper();
        assertEquals(2, answers.size());
        assertTrue(answers.get(0).matches("[0-9a-f]{32}/1"));
        assertEquals(answers.get(0), answers.get(1));

        OpenIdManager.requestOpenId(record); // answered at once now
        assertEquals(answers.get(0), answers.get(2));
    }
}
