// Stand-in for the ad SDK core's app download listener (obfuscated name "u"); no registry serves
// the SDK.
package com.bytedance.sdk.openadsdk;

public interface u {
    /** idle */
    void a();

    /** active */
    void a(long totalBytes, long currBytes, String fileName, String appName);

    /** paused */
    void b(long totalBytes, long currBytes, String fileName, String appName);

    /** failed */
    void c(long totalBytes, long currBytes, String fileName, String appName);

    /** finished */
    void a(long totalBytes, String fileName, String appName);

    /** installed */
    void a(String fileName, String appName);
}
