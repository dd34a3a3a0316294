package com.norvarel.game.words.service;

import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.framework.http.basic.HttpConfig;
import com.norvarel.open.qbase.player.PlayerConfig;

/**
 * Where the player's native libraries for this device's CPU come from, and the md5 of the
 * published zip.
 */
public class PlayerConfigImpl implements PlayerConfig {

    @Override
    public String getSoUrl() {
        return HttpConfig.getInstance().baseUrl + "/player/so.zip?abi=" + ApkInstaller.getCpuAbi();
    }

    @Override
    public String getSoMd5() {
        return "YOUR_PLAYER_SO_MD5";
    }

    @Override
    public boolean isCustomLibEnabled() {
        return true;
    }
}
