// Stand-in for the ad SDK core's context holder (obfuscated name "core.m"); no registry serves the
// SDK.
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

public class m {
    private static Context context;

    /** set by TTObSdk.init */
    public static void a(Context appContext) {
        context = appContext;
    }

    public static Context a() {
        return context;
    }
}
