// Stand-in for the ad SDK core's full-screen video ad (obfuscated name "ab"); no registry serves
// the SDK.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface ab {
    void a(Activity activity);
}
