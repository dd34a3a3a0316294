/*
 * Persists each DownloadInfo as JSON in a private preferences file, keyed by its absolute save
 * path, so a later save for the same path replaces the earlier one.
 */
package com.norvarel.framework.http.basic;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.http.model.DownloadInfo;

/**
 * Keeps DownloadInfo by save path, so a resumed download knows the full length.
 */
public class DownloadStore {

    private static SharedPreferences prefs() {
        return App.get().getSharedPreferences("http_download_store", Context.MODE_PRIVATE);
    }

    public static void save(DownloadInfo info) {
        prefs().edit().putString(info.savePath, JSONUtils.toJson(info)).apply();
    }

    public static DownloadInfo get(String savePath) {
        String json = prefs().getString(savePath, null);
        // A missing key gives null, which RequestUtils treats as nothing to resume.
        return json == null ? null : JSONUtils.fromJson(json, DownloadInfo.class);
    }
}
