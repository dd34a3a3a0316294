// Stand-in for the ad SDK core's feed ad (obfuscated name "aa"); no registry serves the SDK.
package com.bytedance.sdk.openadsdk;

public interface aa extends ag {
}
