// Stand-in for the ad SDK core's reward video ad (obfuscated name "ai"); no registry serves the
// SDK.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface ai {
    void a(a listener);

    void a(u listener);

    /** show, in the named scene */
    void a(Activity activity, String scene);

    interface a {
        /** show */
        void a();

        /** video bar click */
        void b();

        /** close */
        void c();

        /** video complete */
        void d();

        /** video error */
        void e();

        void a(boolean rewardVerify, int rewardAmount, String rewardName);

        /** skipped */
        void f();
    }
}
