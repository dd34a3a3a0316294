/*
 * Returns the app_cache subdirectory of the app's cache directory, creating it and any missing
 * parents whenever prepare() finds it absent.
 */
package com.norvarel.open.qbase.cache;

import com.norvarel.framework.core.common.App;

import java.io.File;

/**
 * The app's disk cache directory, created at start.
 */
public class CacheManager {

    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    public File prepare() {
        File dir = new File(App.get().getCacheDir(), "app_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
