// Stand-in for the ad SDK core's draw feed ad (obfuscated name "z"); no registry serves the SDK.
package com.bytedance.sdk.openadsdk;

public interface z extends aa {
}
