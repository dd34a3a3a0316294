/*
 * Keeps one process-wide store of cache entries and download tasks, read once from
 * SharedPreferences as JSON when the manager is built and written back in full by persist after
 * each change. initialize must run before use, because getInstance only returns the instance that
 * initialize creates. Entries are found by exact key, or by the first key that appears inside a
 * URL. Removing an entry deletes its directory before dropping it from the store. Recording a
 * download task also queues deletion of that task's directory on the thread pool, and each delete
 * result goes to the stats reporter.
 */
package com.norvarel.open.h5cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.ThreadPool;
import com.norvarel.open.offline.data.CacheEntry;
import com.norvarel.open.offline.data.DownloadTask;
import com.norvarel.open.offline.tracker.OfflineStatsReporter;
import com.norvarel.open.offline.verify.DirectoryUtils;
import com.norvarel.framework.core.log.Logger;

import java.io.File;
import java.util.Collection;
import java.util.Set;

/**
 * h5 访问层
 */
public class CacheManager {

    private static final String TAG = CacheManager.class.getSimpleName();
    /**
     * initialize writes this flag after instance, and the flag is volatile, so a caller that sees
     * true through isInitialized also sees the assigned instance.
     */
    private static volatile boolean initialized = false;
    private static CacheManager instance;
    private SharedPreferences prefs;

    public static boolean isInitialized() {
        return initialized && instance != null;
    }

    /**
     * The lock and the check make later calls no-ops, so only the first Context passed in is used.
     */
    synchronized public static void initialize(Context context) {
        if (isInitialized()) {
            return;
        }
        instance = new CacheManager(context);
        initialized = true;
    }

    public static CacheManager getInstance() {
        return instance;
    }

    private CacheStore store = null;

    private CacheManager(Context context) {
        // Reads the same preference key that persist writes. A missing or empty value, or a parse
        // that returns null, leaves a new empty store, so store is non-null once construction
        // ends.
        prefs = context.getSharedPreferences("h5_local_cache_shared_preference", Context.MODE_PRIVATE);
        String cacheVersionJson = prefs.getString("h5_local_module_cache_version_2", "");
        if (!TextUtils.isEmpty(cacheVersionJson)) {
            store = JSONUtils.fromJson(cacheVersionJson, new TypeToken<CacheStore>() {
            }.getType());
        }
        if (store == null) {
            store = new CacheStore();
        }
    }

    /**
     * Deletes the entry's directory on the thread pool and drops the entry from the store.
     */
    public void scheduleRemove(CacheEntry entry) {
        if (entry == null || store == null) {

            return;
        }
        ThreadPool.getInstance().execute(() -> removeEntry(entry));
    }

    /**
     * Runs on the caller's thread and expects a non-null entry, since the null guard is only in
     * scheduleRemove.
     */
    public final void removeEntry(CacheEntry entry) {

        if (DirectoryUtils.delete(entry.getDirPath())) {
            store.remove(entry);
            persist();
            Logger.info(TAG, "delete unzipFilePath success —— " + entry.getDirPath());
            OfflineStatsReporter.getInstance().reportDeleteSuccess(entry, "remove:" + entry.getDirPath(), "dir");
        } else {

            // If the delete reports failure but the directory no longer exists, the entry is still
            // dropped so the store doesn't keep pointing at a missing directory. The failure is
            // reported either way.
            File file = new File(entry.getDirPath());
            if (!file.exists()) {
                store.remove(entry);
                persist();
            }
            Logger.info(TAG, "delete unzipFilePath fail —— " + entry.getDirPath());
            OfflineStatsReporter.getInstance().reportDeleteFailure(entry, "remove:" + entry.getDirPath(), "dir");
        }
    }

    public CacheEntry getEntry(String key) {
        // An empty or null key returns null without consulting the store.
        if (TextUtils.isEmpty(key) || store == null) {
            return null;
        }
        return store.find(key);
    }

    public void discardEntry(CacheEntry entry) {
        if (entry == null || store == null) {
            return;
        }
        store.discard(entry);
        persist();
    }

    public void saveEntry(CacheEntry entry) {
        if (entry == null || store == null) {
            return;
        }
        store.save(entry);
        persist();
    }

    public void updateVersion(CacheEntry entry) {
        if (entry == null || store == null) {
            return;
        }
        store.updateVersion(entry, entry.getVersion());
        persist();
    }

    public void recordTask(DownloadTask task) {

        if (task == null || store == null) {
            return;
        }
        // Directory deletion runs on the pool apart from the store update below, so the record may
        // be saved before or after the files are gone.
        ThreadPool.getInstance().execute(() -> reportDelayedDelete(task));

        store.record(task, task.getExpiry());
        persist();
    }

    /**
     * A missing directory produces no report at all. The "delay:" prefix sets these reports apart
     * from the "remove:" ones written by removeEntry.
     */
    public static void reportDelayedDelete(DownloadTask task) {
        File dirFile = new File(task.getDirPath());
        if (dirFile.exists()) {
            if (DirectoryUtils.delete(task.getDirPath())) {
                OfflineStatsReporter.getInstance().reportDeleteSuccess(task, "delay:" + task.getDirPath(), "dir");
            } else {
                OfflineStatsReporter.getInstance().reportDeleteFailure(task, "delay:" + task.getDirPath(), "dir");
            }
        }
    }

    public void extendExpiry(DownloadTask task) {
        if (task == null || store == null) {
            return;
        }
        // 3600000 ms is one hour, so with a clock of 1,000,000 the expiry becomes 4,600,000.
        // recordTask then saves the task and queues deletion of its directory.
        task.setExpiry(System.currentTimeMillis() + 3600000L);
        recordTask(task);
    }

    public void persist() {
        if (store != null) {
            String result = JSONUtils.toJson(store);
            // commit writes synchronously, so every mutating call blocks until the whole
            // serialized store is stored.
            prefs.edit().putString("h5_local_module_cache_version_2", result).commit();
            Logger.debug(TAG, "cache version record sync = " + result);
        }
    }

    public Collection<CacheEntry> getAllEntries() {
        return store.getAll();
    }

    public Set<String> getEntryKeys() {
        return store.getKeys();
    }

    public CacheEntry findEntry(String url) {

        Set<String> keys = getEntryKeys();
        if (keys != null) {
            for (String key : keys) {
                if (url.contains(key)) {
                    return getEntry(key);
                }
            }
        }
        return null;
    }

    public boolean isReady(String url) {
        CacheEntry entry = findEntry(url);
        // A URL counts as ready only when a matching entry exists and reports itself available.
        return entry != null && entry.isAvailable();
    }
}
