/*
 * Two process-wide maps keyed by url, one for the listener of each load and one for its record.
 * They are concurrent maps, so loads on different threads can use them together.
 */
package com.norvarel.qukan.ui.imageloader.delegate.impl.monitor.cache;

import com.norvarel.qukan.ui.imageloader.options.ImageLoadListener;
import com.norvarel.qukan.ui.imageloader.options.ImageRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watchers and load records of the images being loaded, by url.
 */
public class ImageCache {

    /**
     * put replaces an earlier listener for the same url, so each url keeps at most one listener.
     */
    private static final Map<String, ImageLoadListener> listeners = new ConcurrentHashMap<>();
    private static final Map<String, ImageRecord> records = new ConcurrentHashMap<>();

    public static void addListener(String url, ImageLoadListener listener) {
        listeners.put(url, listener);
    }

    public static void removeListener(String url) {
        listeners.remove(url);
    }

    /**
     * ConcurrentHashMap does not accept a null key, so a null url gets null here and never reaches
     * the map.
     */
    public static ImageRecord getRecord(String url) {
        return url == null ? null : records.get(url);
    }

    public static void removeRecord(String url) {
        if (url != null) {
            records.remove(url);
        }
    }
}
