// Stand-in for the ad SDK core's settings (obfuscated name "core.g"); no registry serves the SDK.
package com.bytedance.sdk.openadsdk.core;

public class g {
    private static final g instance = new g();

    String appId;
    boolean paid;
    String name;
    String keywords;
    String data;
    boolean useTextureView;
    boolean debug;
    boolean allowLandingPageOnLockScreen;
    boolean allowShowNotify;
    int[] directDownloadNetworkTypes;
    String[] needClearTaskReset;
    int titleBarTheme;

    public static g b() {
        return instance;
    }

    /** app id */
    public String c() {
        return appId;
    }
}
