package com.norvarel.game.common.util;

import com.norvarel.platform.datatracker.DataTracker;

import java.util.Map;

/**
 * Sends one tracker event: page, event and action, with the map as its extra info.
 */
public class EventReporter {

    public static void report(String page, String event, String action, Map<String, ?> value) {
        // Each call builds a new event, so reports never share fields. The map is passed on as the
        // extra info as it is.
        DataTracker.newEvent()
                .page(page)
                .event(event)
                .action(action)
                .extendInfo(value)
                .track();
    }
}
