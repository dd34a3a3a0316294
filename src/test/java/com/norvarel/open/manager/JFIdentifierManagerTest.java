/*
 * Checks that initIdentifier, run on the Robolectric application, leaves a non-empty oaid in
 * JFIdentifierManager and stores that same value, together with a non-empty vaid and aaid, through
 * IdentifierStore.
 */
package com.norvarel.open.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.norvarel.open.identifier.IdentifierStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JFIdentifierManagerTest {

    @Test
    public void readsStoresAndReturnsTheDeviceIds() {
        Context app = RuntimeEnvironment.getApplication();
        // the app's start has read and stored them already
        JFIdentifierManager.getInstance().initIdentifier(app);

        String oaid = JFIdentifierManager.getInstance().getOaid();
        assertFalse(oaid.isEmpty());
        // The manager's in-memory value and the stored one must be equal, so the test fails if
        // initIdentifier keeps one value and stores a different one.
        assertEquals(oaid, IdentifierStore.getOaid(app));
        assertFalse(IdentifierStore.getVaid(app).isEmpty());
        assertFalse(IdentifierStore.getAaid(app).isEmpty());
    }
}
