package com.norvarel.open.offline.data;

import android.text.TextUtils;

/**
 * A package the back end answers for: fetch it (status "online"), delete it later ("offline") or
 * drop it ("remove"). Not actionable: only recorded until expiry.
 */
public class DownloadTask extends CacheEntry {

    private String url;
    /**
     * The zip's md5.
     */
    private String token;
    private long expiry;
    private boolean actionable;
    private String bagUrl;

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public boolean isActionable() {
        return actionable;
    }

    public String getBagUrl() {
        return bagUrl;
    }

    /**
     * One download per zip URL.
     */
    @Override
    public boolean equals(Object o) {
        // Only url counts: tasks with the same zip URL are equal whatever their host, path or
        // version. Two null URLs are equal too.
        return o instanceof DownloadTask && TextUtils.equals(url, ((DownloadTask) o).url);
    }

    @Override
    public int hashCode() {
        // A null url hashes to 0, in line with equals.
        return url == null ? 0 : url.hashCode();
    }
}
