/*
 * Checks that the directory CacheManager.prepare creates, and the one VideoCache uses, both sit
 * directly inside the application's cache directory.
 */
package com.norvarel.open.qbase.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvarel.framework.core.common.App;
import com.norvarel.open.qbase.videoplayer.cache.VideoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void cacheAndVideoCacheDirectoriesAreInTheAppCache() {
        Application app = RuntimeEnvironment.getApplication();
        // App.setApplicationContext must run first, because prepare is called without a context.
        App.setApplicationContext(app);

        File dir = CacheManager.getInstance().prepare();
        assertTrue(dir.isDirectory());
        // Comparing parents pins the directory to one level below getCacheDir, not just somewhere
        // under it.
        assertEquals(app.getCacheDir(), dir.getParentFile());
        assertEquals(app.getCacheDir(), VideoCache.getCacheDir(app).getParentFile());
    }
}
