// Stand-in for the ad SDK core's banner ad (obfuscated name "v"); no registry serves the SDK.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface v {
    View a();
}
