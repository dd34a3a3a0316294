// Stand-in for the ad SDK core's image (obfuscated name "ae"); no registry serves the SDK.
package com.bytedance.sdk.openadsdk;

public interface ae {
    String a();

    int b();

    int c();
}
