// Stand-in for the ad SDK core's interstitial ad (obfuscated name "af"); no registry serves the
// SDK.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.Map;

public interface af {
    /** interaction type */
    int a();

    /** media extra */
    Map<String, Object> b();

    void a(u listener);

    void a(a listener);

    void a(Activity activity);

    interface a {
        /** click */
        void a();

        /** show */
        void b();

        /** dismiss */
        void c();
    }
}
