package com.norvarel.qu.open.web.offline;

import android.content.Context;

import com.norvarel.open.offline.H5CacheManager;

/**
 * Where the local H5 copies lie: the offline cache folder.
 */
public class H5LocalManager {

    public static String getSavePath(Context context, String urlPath) {
        // The path comes from the offline cache.
        return H5CacheManager.resolvePath(context, urlPath);
    }
}
