package com.norvarel.open.offline.data;

import com.norvarel.open.offline.H5CacheManager;

/**
 * One offline H5 module as the module list describes it and as the cache index keeps it, under
 * the key host + path. Its files are unpacked under the cache root at host + path.
 */
public class CacheEntry {

    private long packageId;
    private long version;
    /**
     * No new version is requested before this time (ms); a failed download pushes it ahead.
     */
    private long updateTime;
    /**
     * "online", "offline" or "remove".
     */
    private String status;
    /**
     * 0 and 1 are cached; other types are not.
     */
    private int type;
    private String host;
    private String path;
    private String fileName;
    private boolean preload;
    private String offlineId;
    private boolean inside;
    private boolean offlineDisabled;
    /**
     * CacheStore.save sets this to true, discard sets it to false.
     */
    private boolean downloaded;
    /**
     * Marks an entry the last module list named; not kept in the index.
     */
    private transient boolean checked;

    /**
     * No separator is added: host "h5" and path "/news" give "h5/news". Entries with equal keys
     * replace each other in the index.
     */
    public String getKey() {
        return host + path;
    }

    public String getDirPath() {
        // Resolved anew on each call through H5CacheManager's context. The directory follows the
        // key, so entries with equal keys share one directory.
        return H5CacheManager.resolvePath(H5CacheManager.getInstance().getContext(), getKey());
    }

    public String getFileName() {
        return fileName;
    }

    public long getPackageId() {
        return packageId;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public boolean isPreload() {
        return preload;
    }

    public String getOfflineId() {
        return offlineId;
    }

    public boolean isInside() {
        return inside;
    }

    public boolean isOfflineDisabled() {
        return offlineDisabled;
    }

    /**
     * True when the module's pages are to load from the network although a copy is cached
     * (offline use turned off for it).
     */
    public boolean isAvailable() {
        return offlineDisabled;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
