package com.norvarel.game.common;

import com.norvarel.platform.datatracker.DataTracker;

/**
 * App-level events (e.g. START_APP), sent through the tracker.
 */
public class AppEventLogger {

    public static void log(String event) {
        DataTracker.newEvent().event(event).track();
    }
}
