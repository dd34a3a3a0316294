// Stand-in for the ad SDK's TTObManager (SDK-wide settings and loader factory); no registry serves
// the SDK.
package com.belratia.sdk.api.config;

import android.content.Context;

import com.belratia.sdk.api.TTObNative;
import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;

public interface TTObManager {
    TTObNative createObNative(Context context);

    String getSDKVersion();

    TTObManager isUseTextureView(boolean useTextureView);

    boolean onlyVerityPlayable(String verityBundle, int verityInt, String verityStr);

    TTObManager openDebugMode();

    void requestPermissionIfNecessary(Context context);

    TTObManager setAllowLandingPageShowWhenScreenLock(boolean needShow);

    TTObManager setAllowShowNotifiFromSDK(boolean allowShowNotify);

    TTObManager setAppId(String appId);

    TTObManager setData(String data);

    TTObManager setDirectDownloadNetworkType(int... netType);

    TTObManager setKeywords(String keywords);

    TTObManager setName(String name);

    TTObManager setNeedClearTaskReset(String[] tag);

    TTObManager setPaid(boolean paid);

    TTObManager setTitleBarTheme(int themeStatus);

    boolean tryShowInstallDialogWhenExit(Context context, ExitInstallListener listener);
}
