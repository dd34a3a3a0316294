/*
 * Keeps locally cached H5 packages in step with a server list. After init() creates the single
 * instance, checkUpdate() or fetchPackageList() downloads the module list and applyServerList()
 * compares it with CacheManager's entries. uploadPackages() then posts the packages that need
 * updates, and applyUploadResult() queues downloads, delayed deletions or removals from the reply.
 * The volatile updating flag keeps a second check from starting while one is running; it is
 * cleared on the early returns and once the network results are handled. getCacheRoot() and
 * resolvePath() map relative resource paths to files under the app's files directory.
 */
package com.norvarel.open.offline;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.http.okhttp.OkHttpUtils;
import com.norvarel.framework.http.okhttp.callback.StringCallback;
import com.norvarel.open.offline.data.CacheEntry;
import com.norvarel.open.offline.data.CommonParams;
import com.norvarel.open.offline.data.DownloadTask;
import com.norvarel.open.offline.data.ModuleConfig;
import com.norvarel.open.offline.data.PackageItem;
import com.norvarel.open.offline.data.PackageListResponse;
import com.norvarel.open.h5cache.CacheManager;
import com.norvarel.open.h5cache.DownloadManager;
import com.norvarel.open.offline.tracker.OfflineStatsReporter;
import com.norvarel.framework.core.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class H5CacheManager {

    private static final String TAG = H5CacheManager.class.getSimpleName();

    private static H5CacheManager instance;

    private static volatile boolean initialized = false;

    private Context context;

    private OfflineConfig config;


    /**
     * True from the start of a check until its result is applied or fails; fetchPackageList() does
     * nothing while it is set.
     */
    private volatile boolean updating;


    private H5CacheManager(Context context, OfflineConfig config) {
        this.context = context;
        this.config = config;
    }


    /**
     * Throws if init() has not run; OfflineInterceptor checks isReady() before calling this.
     */
    public static H5CacheManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("H5CacheManager instance is null.");
        }
        return instance;
    }

    public static boolean isReady() {
        return initialized && instance != null;
    }


    /**
     * Synchronized and one-shot: once ready, later calls keep the first context and config.
     */
    public static synchronized void init(Context context, final OfflineConfig config) {
        if (!isReady()) {
            CacheManager.initialize(context);
            instance = new H5CacheManager(context, config);
            initialized = true;
        }
    }

    public OfflineConfig getConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }


    public void checkUpdate() {
        fetchPackageList(null);
    }

    public void fetchPackageList(String url) {
        // Skipped when not initialized, while a check is running, or while DownloadManager reports
        // a download in progress.
        if (!isReady() || updating || DownloadManager.getInstance().isDownloading()) {
            return;
        }
        updating = true;
        final CacheEntry localEntry;
        // A non-empty url limits the check to the cached entry found for it, and if there is none
        // the check ends without a request. A null or empty url runs the full sync.
        if (!TextUtils.isEmpty(url)) {
            CacheEntry cacheEntry = CacheManager.getInstance().findEntry(url);
            if (cacheEntry == null) {
                updating = false;
                return;
            } else {
                localEntry = cacheEntry;
            }
        } else {
            localEntry = null;
        }

        OkHttpUtils.get().url(config.getOfflineListUrl()).build().execute(new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed list request only clears the flag, so a later call can retry.
                updating = false;
                Logger.error(TAG, "check package list " + "md5:" + e.toString());
            }

            public void handleResponse(String response, int id) {
                Logger.info(TAG, "back: " + response);
                ModuleConfig moduleConfig = JSONUtils.fromJson(response, new TypeToken<ModuleConfig>() {
                }.getType());
                applyServerList(moduleConfig, localEntry);

            }
        });
    }


    private void applyServerList(ModuleConfig serverConfig, CacheEntry localEntry) {
        if (serverConfig == null || serverConfig.getModules() == null) {
            updating = false;
            return;
        }
        // Single-entry mode runs only for a non-preload entry; a preload entry goes through the
        // full sync instead.
        if (localEntry != null && !localEntry.isPreload()) {
            for (CacheEntry cacheEntry : serverConfig.getModules()) {
                if (cacheEntry != null && cacheEntry.getPackageId() == localEntry.getPackageId()) {
                    //有新版本时请求更新
                    if (localEntry.getVersion() < cacheEntry.getVersion() && localEntry.getUpdateTime() < System.currentTimeMillis() && cacheEntry.getStatus().equals("online")) {
                        // Reached when the server version is higher, the local updateTime has
                        // passed and the server status is online. The request carries the local
                        // version, so local 3 against server 5 sends 3.
                        List<PackageItem> packages = new ArrayList<>();
                        packages.add(new PackageItem(localEntry.getPackageId(), localEntry.getVersion()));
                        uploadPackages(packages);
                        // The flag is cleared right after the upload request is issued, without
                        // waiting for its reply.
                        updating = false;
                        return;
                    }
                    //同版本状态变更
                    if (localEntry.getVersion() == cacheEntry.getVersion() && !localEntry.getStatus().equals(cacheEntry.getStatus())) {
                        CacheManager.getInstance().updateVersion(cacheEntry);
                    }
                    updating = false;
                    // A matching package ends the loop, and these returns skip the persist() call
                    // at the end of the method.
                    return;
                }
            }
            //服务端列表中已没有该资源
            CacheManager.getInstance().removeEntry(localEntry);
            updating = false;
        } else {
            List<PackageItem> packages = new ArrayList<>();
            for (CacheEntry cacheEntry : serverConfig.getModules()) {
                if (cacheEntry == null) {
                    continue;
                }

                // Only types 0 and 1 are considered. Other types are neither requested nor marked
                // checked, so the sweep below removes any local copies of them.
                if (cacheEntry.getType() != 1 && cacheEntry.getType() != 0) {
                    continue;
                }

                // Local entries are keyed by host plus path: host cdn.x and path /g/ give
                // cdn.x/g/.
                String id = cacheEntry.getHost() + cacheEntry.getPath();
                final CacheEntry localCacheEntry = CacheManager.getInstance().getEntry(id);
                if (localCacheEntry == null) {
                    // For a package with no local copy, version 0 and checked are set on the
                    // server object before it goes to discardEntry, and a preload package that is
                    // online is requested with version 0.
                    cacheEntry.setVersion(0L);
                    cacheEntry.setChecked(true);
                    if (cacheEntry.isPreload() && cacheEntry.getStatus().equals("online")) {
                        packages.add(new PackageItem(cacheEntry.getPackageId(), 0L));
                    }
                    CacheManager.getInstance().discardEntry(cacheEntry);
                    continue;
                }
                // Marks the entry as still listed, so the sweep below keeps it.
                localCacheEntry.setChecked(true);
                //同版本状态变更
                if (localCacheEntry.getVersion() == cacheEntry.getVersion() && !localCacheEntry.getStatus().equals(cacheEntry.getStatus())) {
                    CacheManager.getInstance().updateVersion(cacheEntry);
                    continue;
                }


                // Preload packages not marked offline are requested when the server version is
                // higher and the local updateTime has passed.
                if (cacheEntry.isPreload() && !cacheEntry.getStatus().equals("offline") && (localCacheEntry.getVersion() < cacheEntry.getVersion() && localCacheEntry.getUpdateTime() < System.currentTimeMillis())) {
                    packages.add(new PackageItem(cacheEntry.getPackageId(), localCacheEntry.getVersion()));
                }
            }

            // In the sweep, entries marked during this pass have their flag cleared for the next
            // sync, and unmarked entries are no longer listed and are removed.
            Collection<CacheEntry> localEntries = CacheManager.getInstance().getAllEntries();
            if (localEntries != null) {
                final Iterator<CacheEntry> iterator = localEntries.iterator();
                while (iterator.hasNext()) {
                    final CacheEntry localCacheEntry = iterator.next();
                    if (localCacheEntry == null) {
                        continue;
                    }
                    if (localCacheEntry.isChecked()) {
                        localCacheEntry.setChecked(false);
                        continue;
                    }
                    CacheManager.getInstance().removeEntry(localCacheEntry);
                }
            }

            // Sends all collected requests in one POST; an empty list only clears the flag.
            uploadPackages(packages);


        }

        // Saves the cache state after the full sync and after the single-entry removal.
        CacheManager.getInstance().persist();
    }


    private void uploadPackages(List<PackageItem> packages) {
        if (packages == null || packages.size() == 0) {
            updating = false;
            return;
        }
        // The request body is a CommonParams built from config and the packages, serialized to
        // JSON and posted to getH5PkgUrl().
        CommonParams params = new CommonParams(config, packages);
        String json = JSONUtils.toJson(params);
        OkHttpUtils.postString()
                .url(config.getH5PkgUrl())
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                updating = false;
            }

            public void handleResponse(String response, int id) {
                PackageListResponse packageList = JSONUtils.fromJson(response, new TypeToken<PackageListResponse>() {
                }.getType());
                applyUploadResult(packageList);
            }
        });
    }


    private void applyUploadResult(PackageListResponse packages) {
        // A missing or empty task list ends the check with no changes.
        if (packages == null || packages.getTasks() == null || packages.getTasks().size() == 0) {
            updating = false;
            return;
        }
        for (DownloadTask entry : packages.getTasks()) {
            // Actionable tasks are dispatched by status, and statuses other than online, offline
            // and remove are ignored. Non-actionable tasks are only recorded with CacheManager.
            if (entry.isActionable()) {
                switch (entry.getStatus()) {
                    case "online":
                        DownloadManager.getInstance().enqueue(entry);
                        OfflineStatsReporter.getInstance().reportDownloadStart(entry);
                        break;
                    case "offline":
                        CacheManager.getInstance().reportDelayedDelete(entry);
                        break;
                    case "remove":
                        CacheManager.getInstance().removeEntry((CacheEntry) entry);
                        break;
                }
            } else {
                CacheManager.getInstance().recordTask(entry);
            }
        }
        updating = false;
    }


    /**
     * Drops one leading character when str starts with prefix, which is exact for the
     * one-character separator that resolvePath() passes, so /g/a.js becomes g/a.js. Null or empty
     * input gives an empty string.
     */
    private static String stripPrefix(String str, String prefix) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (str.startsWith(prefix)) {
            return str.substring(1);
        }
        return str;
    }

    public static String getCacheRoot(Context context) {
        return context.getFilesDir() + File.separator + "h5_local_cache";
    }

    /**
     * g/a.js resolves to <filesDir>/h5_local_cache/g/a.js; a leading separator is removed first,
     * so it does not appear twice.
     */
    public static String resolvePath(Context context, String relPath) {
        return getCacheRoot(context) + File.separator + stripPrefix(relPath, File.separator);
    }


}
