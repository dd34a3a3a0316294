package com.norvarel.open.h5cache;

import com.norvarel.open.offline.data.CacheEntry;
import com.norvarel.open.offline.data.DownloadTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache index: entries by host + path, kept as JSON by CacheManager.
 */
public class CacheStore {

    /**
     * Keyed by CacheEntry.getKey(); one entry per key, a later put replaces the earlier one.
     */
    private ConcurrentHashMap<String, CacheEntry> entries = new ConcurrentHashMap<>();

    public CacheEntry find(String key) {
        return entries.get(key);
    }

    public void remove(CacheEntry entry) {
        entries.remove(entry.getKey());
    }

    /**
     * Records an entry that is not downloaded.
     */
    public void discard(CacheEntry entry) {
        // The entry stays in the index, marked not downloaded, rather than being removed.
        entry.setDownloaded(false);
        entries.put(entry.getKey(), entry);
    }

    /**
     * Keeps an entry whose package is downloaded and unpacked.
     */
    public void save(CacheEntry entry) {
        entry.setDownloaded(true);
        entries.put(entry.getKey(), entry);
    }

    /**
     * Takes the version and status of the given entry into the stored one.
     */
    public void updateVersion(CacheEntry entry, long version) {
        // Nothing happens when no entry is stored under the key; the given entry is never
        // inserted.
        CacheEntry stored = entries.get(entry.getKey());
        if (stored != null) {
            stored.setVersion(version);
            stored.setStatus(entry.getStatus());
        }
    }

    /**
     * The stored entry is not asked for again before expiry; an unknown task is kept as it is.
     */
    public void record(DownloadTask task, long expiry) {
        CacheEntry stored = entries.get(task.getKey());
        // Only an unknown key stores the task itself; a known entry just gets the new time.
        if (stored == null) {
            entries.put(task.getKey(), task);
            stored = task;
        }
        stored.setUpdateTime(expiry);
    }

    public Collection<CacheEntry> getAll() {
        // Returns a copy, so callers may iterate or change it while the index changes.
        return new ArrayList<>(entries.values());
    }

    public Set<String> getKeys() {
        return new HashSet<>(entries.keySet());
    }
}
