/*
 * Logs each tracking call to Logcat and then sends it to DataTracker as a new event built from
 * page, event and action. trackClick and trackShow set the action to "click" and "show".
 */
package com.norvarel.open.biz.login.ui.tracker;

import android.util.Log;

import com.norvarel.platform.datatracker.DataTracker;

public class PageTracker {

    public static void trackClick(String page, String event) {
        Log.d("Tracker", "insert page: " + page + ", event: " + event + ", action: " + "click");

        DataTracker.newEvent()
                .page(page)
                .event(event)
                .action("click")
                .track();
    }

    public static void trackShow(String page, String event) {
        Log.d("Tracker", "insert page: " + page + ", event: " + event + ", action: " + "show");

        DataTracker.newEvent().page(page)
                .event(event)
                .action("show")
                .track();
    }

    /**
     * Unlike the other two methods, the action string is passed through from the caller unchanged.
     */
    public static void trackEvent(String page, String event, String action) {
        Log.d("Tracker", "insert page: " + page + ", event: " + event + ", action: " + action);

        DataTracker.newEvent().page(page)
                .event(event)
                .action(action)
                .track();
    }
}
