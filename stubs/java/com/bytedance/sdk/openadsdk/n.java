// Stand-in for the ad SDK core's dislike dialog (obfuscated name "n"); no registry serves the SDK.
package com.bytedance.sdk.openadsdk;

public interface n {
    void a(a callback);

    /** show */
    void a();

    interface a {
        /** cancel */
        void a();

        /** a reason was chosen */
        void a(int position, String value);
    }
}
