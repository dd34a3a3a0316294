/*
 * Checks that ServiceManager returns nothing for an interface before registration and the exact
 * registered instance after it. Registration uses static calls, so the first null assertion holds
 * only if nothing earlier in the same run registered a PlayerConfig.
 */
package com.norvarel.framework.core.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.norvarel.open.qbase.player.PlayerConfig;

import org.junit.Test;

public class ServiceManagerTest {

    @Test
    public void findsTheImplementationRegisteredUnderItsInterface() {
        assertNull(ServiceManager.getService(PlayerConfig.class));
        PlayerConfig config = new PlayerConfig() {
            public String getSoUrl() { return "http://127.0.0.1/so.zip"; }
            public String getSoMd5() { return ""; }
            public boolean isCustomLibEnabled() { return false; }
        };

        ServiceManager.register(PlayerConfig.class, config);

        // assertSame requires the very instance that was registered, not a copy or wrapper.
        assertSame(config, ServiceManager.getService(PlayerConfig.class));
    }
}
