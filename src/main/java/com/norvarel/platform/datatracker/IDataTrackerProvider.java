package com.norvarel.platform.datatracker;

import java.util.Map;

/**
 * The app's side of DataTracker, registered with ServiceManager: it stamps each event with the
 * member, time and vest, gives the batching strategy and the endpoint, and posts the batches.
 */
public interface IDataTrackerProvider {

    boolean isDebugMode();

    String getMemberId();

    /**
     * Stamped into each event as "timestamp" when it is tracked, not when it is posted.
     */
    long getGlobalTimestamp();

    String getVestName();

    IStrategy getTrackerStrategy();

    String getTrackerUrl();

    /**
     * DataTracker passes null headers and a null callback; implementations must accept both.
     */
    void postString(String url, Map<String, String> headers, String content, HttpRequestCallback callback);
}
