// Stand-in for the ad SDK's TTObSdk (SDK start); no registry serves the SDK.
package com.belratia.sdk.api.config;

import android.content.Context;

import com.belratia.sdk.adapter.AdManagerImpl;
import com.bytedance.sdk.openadsdk.core.m;

public class TTObSdk {

    /**
     * Starts the SDK in this process and at once: supportMultiProcess and asyncInit change
     * nothing for the placeholder ads.
     */
    public static TTObManager init(Context context, TTObConfig config) {
        m.a(context.getApplicationContext());
        AdManagerImpl manager = new AdManagerImpl();
        manager.setAppId(config.appId)
                .isUseTextureView(config.useTextureView)
                .setName(config.appName)
                .setTitleBarTheme(config.titleBarTheme)
                .setAllowShowNotifiFromSDK(config.allowShowNotify)
                .setAllowLandingPageShowWhenScreenLock(config.allowShowPageWhenScreenLock);
        if (config.directDownloadNetworkType != null) {
            manager.setDirectDownloadNetworkType(config.directDownloadNetworkType);
        }
        if (config.debug) {
            manager.openDebugMode();
        }
        return manager;
    }
}
