/*
 * Brings the unpacked offline web resources in line with the configs from Config.get. Each
 * config's zip name, base path and md5 are compared with a JSON record saved in preferences under
 * that path. If the record is missing or any of the three differs, the zip is extracted on the
 * thread pool into the H5 cache. The record is saved only after a successful extraction, so a
 * failed one is tried again on the next sync.
 */
package com.norvarel.game.words;

import android.content.Context;
import android.text.TextUtils;

import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.framework.core.utils.ThreadPool;
import com.norvarel.game.common.utils.ZipExtractor;
import com.norvarel.game.words.offline.Config;
import com.norvarel.game.words.resource.ResourceFile;
import com.norvarel.open.offline.H5CacheManager;

import java.io.File;
import java.util.ArrayList;

public class OfflineConfigSync {
    public static void syncOfflineConfigs(Context context) {
        ArrayList<Config> configs = Config.get();
        // With no configs there is nothing to compare or extract.
        if (configs == null || configs.isEmpty()) {
            return;
        }
        for (Config config : configs) {
            if (config == null) {
                continue;
            }
            String md5 = config.getMd5();
            String zipFile = config.getFileName();
            String path = config.getPath();
            syncOfflineConfig(context, zipFile, path, md5);
        }
    }

    private static void syncOfflineConfig(final Context context, final String zipFile, final String path, String md5) {
        // Entries with an empty name, path or md5, or a null context, are skipped.
        if (TextUtils.isEmpty(zipFile) || context == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(md5)) {
            return;
        }
        // The path is the preference key. Two configs with the same path therefore share one
        // record, and the record from whichever extraction finishes last is the one kept.
        String resourceFileStr = SpUtils.getString(context, path, "");
        ResourceFile resourceFile = JSONUtils.fromJson(resourceFileStr, ResourceFile.class);
        if (resourceFile == null
                || !TextUtils.equals(zipFile, resourceFile.c) // 资源文件名不同
                || !TextUtils.equals(path, resourceFile.a) // 基路径不同
                || !TextUtils.equals(md5, resourceFile.b) // md5不同
                ) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The target folder is the cache root, then "inside", then the path; for
                    // example, path "game" unpacks under the cache root's inside/game folder.
                    String offlineSaveDir = H5CacheManager.getCacheRoot(context) + File.separator + "inside" + File.separator + path;
                    boolean result = ZipExtractor.extract(context, zipFile, offlineSaveDir);
                    if (result) {
                        ResourceFile resourceFile = new ResourceFile();
                        resourceFile.c = zipFile;
                        resourceFile.b = md5;
                        resourceFile.a = path;
                        String json = JSONUtils.toJson(resourceFile);
                        SpUtils.putValue(context, path, json);
                    }
                }
            });
        }
    }
}
