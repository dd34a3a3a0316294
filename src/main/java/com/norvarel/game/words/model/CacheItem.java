package com.norvarel.game.words.model;

/**
 * The app's total cache size, as text.
 */
public class CacheItem {
    /**
     * Text ready to show; the size is not kept as a number here.
     */
    public String totalSize;

    public CacheItem(String totalSize) {
        this.totalSize = totalSize;
    }
}
