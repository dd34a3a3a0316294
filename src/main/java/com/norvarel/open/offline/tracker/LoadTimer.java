package com.norvarel.open.offline.tracker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Start times of page loads, by URL.
 */
public class LoadTimer {

    private final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    public void start(String url) {
        // A second start for the same URL replaces the earlier time.
        startTimes.put(url, System.currentTimeMillis());
    }

    /**
     * 0 when no load of the URL was started.
     */
    public long getStartTime(String url) {
        Long time = startTimes.get(url);
        // The time is wall-clock ms; elapsed time is the current time minus this value.
        return time == null ? 0 : time;
    }

    public void remove(String url) {
        startTimes.remove(url);
    }
}
