// Stand-in for the ad SDK core's cache settings (read by FileCacheUtils); no registry serves the
// SDK.
package com.bytedance.sdk.openadsdk.case1.byte12;

import android.os.Environment;

public class CacheSettings {
    private static final CacheSettings instance = new CacheSettings();

    public static CacheSettings getInstance() {
        return instance;
    }

    public boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageDirectory().canWrite();
    }
}
