/*
 * Checks that the player libraries are downloaded from a local BackendServer, checked and handed
 * to the player, and fetched again once they disappear. The back end starts and the
 * PlayerSoManager instance is cleared before the app starts, so the app's own start does the first
 * download. The test then wraps the registered PlayerInit service to count init calls while still
 * delegating to the app's own, and awaitInits pumps the main looper until the count is reached.
 * Success is read from the stored zip md5, the files under getSoFilePath and the libPath field the
 * player provider holds.
 */
package com.norvarel.open.qbase.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvarel.backend.BackendServer;
import com.norvarel.backend.PlayerEndpoints;
import com.norvarel.backend.UpdateEndpoints;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.framework.core.utils.FileUtil;
import com.norvarel.framework.core.utils.SpUtils;
import com.qukan.media.player.QkmIMediaPlayerProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PlayerSoManagerTest {

    private static BackendServer backend;

    /**
     * Counts init calls that go through the wrapping PlayerInit registered in the test.
     */
    private final AtomicInteger inits = new AtomicInteger();

    // The back end runs before the app starts, so the app's own start downloads the libraries;
    // the manager starts over from what earlier tests' starts left in it.
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
        // Clears the singleton so the manager is created again by this test's app start instead of
        // reusing one from an earlier class.
        ReflectionHelpers.setStaticField(PlayerSoManager.class, "instance", null);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void theStartDownloadsChecksAndHandsTheLibrariesToThePlayerAgainWhenTheyAreGone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlayerInit appInit = ServiceManager.getService(PlayerInit.class);
        // The wrapper counts each call and then runs the app's own init, so the player is still
        // set up as usual.
        ServiceManager.register(PlayerInit.class, () -> {
            inits.incrementAndGet();
            appInit.init();
        });

        // One init: the one that follows the download started by the app's own start, which
        // reaches the wrapper once it is registered.
        awaitInits(1);
        // The stored success md5 must equal the md5 of the zip the back end serves for this
        // device's CPU ABI.
        assertEquals(UpdateEndpoints.md5(PlayerEndpoints.zip(ApkInstaller.getCpuAbi())),
                SpUtils.getString(app, "key_player_so_zip_md5_success", ""));
        String[] libs = new File(PlayerSoManager.getSoFilePath()).list();
        Arrays.sort(libs);
        // Three libraries, each with an .md5 file beside it.
        assertEquals("[libijkffmpeg.so, libijkffmpeg.so.md5, libijkplayer.so, libijkplayer.so.md5, libijksdl.so, libijksdl.so.md5]", Arrays.toString(libs));
        assertEquals(PlayerSoManager.getSoFilePath(), ReflectionHelpers.getField(QkmIMediaPlayerProvider.sharedInstance(), "libPath"));

        // the libraries are lost: the player cannot load them and the manager fetches them again
        FileUtil.deleteDirectory(PlayerSoManager.getSoFilePath(), true);
        // The explicit init is the second count. The player cannot find the deleted libraries, the
        // manager fetches them again, and the init that follows is the third.
        ServiceManager.getService(PlayerInit.class).init();
        awaitInits(3);
        assertTrue(PlayerSoManager.getInstance().isSoReady());
        assertEquals(PlayerSoManager.getSoFilePath(), ReflectionHelpers.getField(QkmIMediaPlayerProvider.sharedInstance(), "libPath"));
    }

    private void awaitInits(int count) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s, idling the main looper each time so that posted
        // work runs.
        for (int i = 0; i < 200 && inits.get() < count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // An exact match, so an extra init call also fails the test.
        assertEquals(count, inits.get());
    }
}
