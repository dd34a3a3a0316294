// Stand-in for the ad SDK core's download helper (obfuscated name "downloadnew.a"); no registry
// serves the SDK.
package com.bytedance.sdk.openadsdk.downloadnew;

import android.content.Context;

import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;

public class a {

    /**
     * Offers to install a downloaded app on exit; placeholder ads download none, so there is
     * never one to offer.
     */
    public static boolean a(Context context, ExitInstallListener listener) {
        return false;
    }
}
