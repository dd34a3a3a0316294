package com.norvarel.game.words.service;

import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.framework.http.basic.HttpConfig;
import com.norvarel.framework.http.napi.HttpClient;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.open.qbase.player.PlayerConfig;

/**
 * Where the player's native libraries for this device's CPU come from, and the md5 of the
 * published zip, which the back end publishes beside it (so.zip.md5).
 */
public class PlayerConfigImpl implements PlayerConfig {

    @Override
    public String getSoUrl() {
        return url("so.zip");
    }

    /**
     * Asks the back end, so it blocks: call it off the main thread. Empty when it cannot answer.
     */
    @Override
    public String getSoMd5() {
        try {
            // A blocking GET of the md5 file. Any exception, such as a network failure, gives "".
            return HttpClient.getInstance().request(Method.Get, url("so.zip.md5"), null, null);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public boolean isCustomLibEnabled() {
        return true;
    }

    private static String url(String file) {
        // Both URLs carry the device's ABI, for example baseUrl/player/so.zip?abi=arm64-v8a. The
        // md5 therefore belongs to the zip fetched for the same ABI.
        return HttpConfig.getInstance().baseUrl + "/player/" + file + "?abi=" + ApkInstaller.getCpuAbi();
    }
}
