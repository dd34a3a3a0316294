/*
 * Checks that DtuManager.getDtuType maps the CHANNEL meta-data value to a type and keeps the first
 * answer in the static cachedDtuType. The test sets that field to -1 through reflection to force a
 * fresh read.
 */
package com.norvarel.game.words;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DtuManagerTest {

    @Test
    public void channelRangeGivesTheTypeOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DtuManager.class, "cachedDtuType", -1);
        // The meta-data bundle is edited in place through the package manager's shadow, so
        // getDtuType reads the new CHANNEL values.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;

        metaData.putString("CHANNEL", "450000");
        assertEquals(1, DtuManager.getDtuType(app));
        // the first answer is kept for the process
        metaData.putString("CHANNEL", "550000");
        assertEquals(1, DtuManager.getDtuType(app));

        ReflectionHelpers.setStaticField(DtuManager.class, "cachedDtuType", -1);
        // After the reset, "550000" gives 2. In the next step, "250000" gives 0.
        assertEquals(2, DtuManager.getDtuType(app));
        ReflectionHelpers.setStaticField(DtuManager.class, "cachedDtuType", -1);
        metaData.putString("CHANNEL", "250000");
        assertEquals(0, DtuManager.getDtuType(app));
    }
}
