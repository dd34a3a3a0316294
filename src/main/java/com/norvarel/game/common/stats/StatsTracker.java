/*
 * Reports page visits and page events. Page show and leave events are built on DataTracker, while
 * other events go through EventReporter.
 */
package com.norvarel.game.common.stats;

import com.norvarel.game.common.util.EventReporter;
import com.norvarel.platform.datatracker.DataTracker;

import java.util.Collections;
import java.util.Map;

/**
 * Page show/leave and page events, sent through the tracker.
 */
public class StatsTracker {

    public static void trackPageShow(String page, String url) {
        // "home" with url u is tracked as page "home", action "show", extendInfo {url: u}.
        trackPage(page, "show", url);
    }

    public static void trackPageLeave(String page, String url) {
        trackPage(page, "leave", url);
    }

    public static void trackEvent(String page, String event, String action, Map<String, Object> value) {
        EventReporter.report(page, event, action, value);
    }

    /**
     * The extra info carries only the url, in a map that cannot be changed.
     */
    private static void trackPage(String page, String action, String url) {
        DataTracker.newEvent()
                .page(page)
                .action(action)
                .extendInfo(Collections.singletonMap("url", url))
                .track();
    }
}
