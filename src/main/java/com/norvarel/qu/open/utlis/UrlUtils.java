package com.norvarel.qu.open.utlis;

import java.util.HashSet;
import java.util.Set;

/**
 * The urls open in a page of their own (mode 2), so a url gets a new task only once.
 */
public class UrlUtils {

    /**
     * One set for the whole process, guarded by the class lock. A url stays marked until
     * removeUrl.
     */
    private static final Set<String> sUrls = new HashSet<>();

    public static synchronized boolean isUrlExists(String url) {
        return sUrls.contains(url);
    }

    public static synchronized void addUrl(String url) {
        sUrls.add(url);
    }

    public static synchronized void removeUrl(String url) {
        sUrls.remove(url);
    }
}
