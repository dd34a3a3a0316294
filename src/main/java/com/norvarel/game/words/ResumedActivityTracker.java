package com.norvarel.game.words;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The activity resumed last, for code that has no Activity of its own. It is held weakly, and one
 * that is finishing or destroyed no longer counts.
 */
public class ResumedActivityTracker {

    /**
     * Starts empty, so getActivity returns null until the first onResumed.
     */
    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    public static void onResumed(Activity activity) {
        // This is never cleared on pause. getActivity drops an activity that has been collected,
        // is finishing or is destroyed.
        resumed = new WeakReference<>(activity);
    }

    public static Activity getActivity() {
        Activity activity = resumed.get();
        return activity == null || activity.isFinishing() || activity.isDestroyed() ? null : activity;
    }
}
