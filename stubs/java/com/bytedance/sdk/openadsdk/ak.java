// Stand-in for the ad SDK core's splash ad (obfuscated name "ak"); no registry serves the SDK.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface ak {
    View a();
}
