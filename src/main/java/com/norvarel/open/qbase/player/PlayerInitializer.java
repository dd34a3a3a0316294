/*
 * Points the media player at the downloaded native library folder and triggers a new download when
 * that fails.
 */
package com.norvarel.open.qbase.player;

import android.text.TextUtils;

import com.norvarel.framework.core.service.ServiceManager;
import com.qukan.media.player.QkmIMediaPlayerProvider;

public class PlayerInitializer implements PlayerInit {

    @Override
    public void init() {
        PlayerSoManager.prepare();
        // -100 is kept when no library folder exists, so a missing download also counts as a
        // failure and leads to retryDownload.
        int code = -100;
        String soPath = PlayerSoManager.getSoFilePath();
        boolean customLibEnabled = isCustomLibEnabled();
        if (!TextUtils.isEmpty(soPath)) {
            code = QkmIMediaPlayerProvider.sharedInstance().setIJKLibPath(soPath, customLibEnabled);
        }
        PlayerSoManager.report("init", code + "");
        if (code != 0) {
            PlayerSoManager.getInstance().retryDownload();
        }
    }

    private boolean isCustomLibEnabled() {
        PlayerConfig config = getPlayerConfig();
        // Without a registered PlayerConfig the custom library is treated as enabled.
        return config == null ? true : config.isCustomLibEnabled();
    }

    private PlayerConfig getPlayerConfig() {
        return ServiceManager.getService(PlayerConfig.class);
    }
}
