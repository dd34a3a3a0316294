// Stand-in for the ad SDK core's manager (obfuscated name "core.t", made by reflection with its one
// public no-argument constructor); no registry serves the SDK.
package com.bytedance.sdk.openadsdk.core;

public class t {

    /** app id */
    public void e(String appId) {
        g.b().appId = appId;
    }

    /** paid app */
    public void e(boolean paid) {
        g.b().paid = paid;
    }

    /** app name */
    public void f(String name) {
        g.b().name = name;
    }

    public void g(String keywords) {
        g.b().keywords = keywords;
    }

    public void h(String data) {
        g.b().data = data;
    }

    public void d(boolean useTextureView) {
        g.b().useTextureView = useTextureView;
    }

    /** debug mode */
    public void a() {
        g.b().debug = true;
    }

    /** landing page over the lock screen */
    public void c(boolean allow) {
        g.b().allowLandingPageOnLockScreen = allow;
    }

    /** notifications */
    public void b(boolean allow) {
        g.b().allowShowNotify = allow;
    }

    /** networks that may download directly */
    public void a(int[] networkTypes) {
        g.b().directDownloadNetworkTypes = networkTypes;
    }

    public void a(String[] tags) {
        g.b().needClearTaskReset = tags;
    }

    public void a(int titleBarTheme) {
        g.b().titleBarTheme = titleBarTheme;
    }
}
