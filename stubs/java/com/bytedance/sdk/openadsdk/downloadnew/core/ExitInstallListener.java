// Stand-in for the ad SDK's ExitInstallListener; no registry serves the SDK.
package com.bytedance.sdk.openadsdk.downloadnew.core;

public interface ExitInstallListener {
}
