package com.norvarel.open.qbase.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvarel.backend.BackendServer;
import com.norvarel.backend.PlayerEndpoints;
import com.norvarel.backend.UpdateEndpoints;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.framework.core.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PlayerSoManagerTest {

    private final AtomicInteger inits = new AtomicInteger();

    @Test
    public void downloadsChecksAndHandsTheLibrariesToThePlayerAgainWhenTheyAreGone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        App.setApplicationContext(app);
        BackendServer backend = BackendServer.start();
        try {
            String abi = ApkInstaller.getCpuAbi();
            String url = backend.url(PlayerEndpoints.ZIP_PATH + "?abi=" + abi);
            String md5 = UpdateEndpoints.md5(PlayerEndpoints.zip(abi));
            ServiceManager.register(PlayerConfig.class, new PlayerConfig() {
                public String getSoUrl() { return url; }
                public String getSoMd5() { return md5; }
                public boolean isCustomLibEnabled() { return true; }
            });
            ServiceManager.register(PlayerInit.class, () -> {
                inits.incrementAndGet();
                new PlayerInitializer().init();
            });

            PlayerSoManager.getInstance().downloadConfigured();
            awaitInits(1);
            String[] libs = new File(PlayerSoManager.getSoFilePath()).list();
            Arrays.sort(libs);
            assertEquals("[libijkffmpeg.so, libijkffmpeg.so.md5, libijkplayer.so, libijkplayer.so.md5, libijksdl.so, libijksdl.so.md5]", Arrays.toString(libs));

            // the libraries are lost: the player cannot load them and the manager fetches them again
            FileUtil.deleteDirectory(PlayerSoManager.getSoFilePath(), true);
            ServiceManager.getService(PlayerInit.class).init();
            awaitInits(3);
            assertTrue(PlayerSoManager.getInstance().isSoReady());
        } finally {
            backend.stop();
        }
    }

    private void awaitInits(int count) throws InterruptedException {
        for (int i = 0; i < 200 && inits.get() < count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, inits.get());
    }
}
