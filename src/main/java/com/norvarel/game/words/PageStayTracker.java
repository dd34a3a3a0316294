/*
 * Measures how long each activity stays visible and how long a foreground session lasts, and sends
 * both as events through EventReporter. Lifecycle callbacks registered on the Application drive
 * it. Creating an activity makes a PageRecord keyed by its hash and reports app start once. Resume
 * and pause toggle that record's visibility and report its visible time, while resume, stop and
 * destroy open and close a session that spans activity switches. Durations use elapsedRealtime, so
 * wall-clock changes don't skew them; the reported start and end stamps are wall-clock times.
 */
package com.norvarel.game.words;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;

import com.norvarel.game.common.util.EventReporter;

import java.util.HashMap;

public class PageStayTracker {

    /**
     * sessionActive means a session is open and not yet reported. sessionEnded means the last
     * destroy left no activity records, which forces a new session on the next resume.
     */
    private boolean sessionActive = false;
    private boolean sessionEnded = false;
    private long sessionResumeElapsed = 0;
    private long sessionStartTime = 0;
    private boolean firstActivityReported = false;
    private int currentActivityHash;
    private SparseArray<PageRecord> activityRecords = new SparseArray<>();


    /**
     * The holder class is loaded, and the instance built, on the first getInstance call, and class
     * initialisation runs only once.
     */
    private static class InstanceHolder {
        private static PageStayTracker instance = new PageStayTracker();
    }

    public static PageStayTracker getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Call this only once: each call adds another callback set, and every event would then be
     * reported again.
     */
    public void registerLifecycle(Application application) {
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                getRecord(activity);
                // Only the first activity created in the process sends app_start.
                if (!firstActivityReported) {
                    firstActivityReported = true;
                    HashMap<String, String> value = new HashMap<>();
                    value.put("start_time", String.valueOf(System.currentTimeMillis()));
                    value.put("app_id", "YOUR_APP_ID");
                    EventReporter.report("game_ktccy", "app_start", "exposure", value);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                getRecord(activity).setVisible(true);
                currentActivityHash = activity.hashCode();

                // A new session starts only when none is open or the last activity was destroyed,
                // so switching between activities keeps the running session.
                if (!sessionActive || sessionEnded) {
                    sessionEnded = false;
                    sessionResumeElapsed = SystemClock.elapsedRealtime();
                    sessionStartTime = System.currentTimeMillis();
                    sessionActive = true;
                }

            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity != null) {
                    PageRecord record = getRecord(activity);
                    record.setVisible(false);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Only the stop of the last resumed activity ends the session; after a switch the
                // previous one's stop comes when the next is already resumed.
                if (currentActivityHash == activity.hashCode()) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long currentTimeMillis = System.currentTimeMillis();
                    // Example: a session resumed at elapsed 10000 and stopped at 70000 gives
                    // use_time 60000. sessionActive then goes false, so the destroy callback won't
                    // report this session a second time.
                    long useTime = elapsedRealtime - sessionResumeElapsed;
                    sessionActive = false;
                    reportSessionUsage(useTime, sessionStartTime, currentTimeMillis);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityRecords.remove(activity.hashCode());
                // This reports only if the session is still open, which happens when the last
                // activity is destroyed without its stop closing the session.
                if (activityRecords.size() == 0 && sessionActive) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long currentTimeMillis = System.currentTimeMillis();
                    long useTime = elapsedRealtime - sessionResumeElapsed;
                    sessionActive = false;
                    reportSessionUsage(useTime, sessionStartTime, currentTimeMillis);
                }
                // Set after every destroy; it is true only when no records remain.
                sessionEnded = activityRecords.size() == 0;
            }
        });
    }

    private void reportSessionUsage(long useTime, long startTime, long endTime) {
        HashMap<String, String> value = new HashMap<>();
        value.put("app_id", "YOUR_APP_ID");
        value.put("use_time", String.valueOf(useTime));
        value.put("start_time", String.valueOf(startTime));
        value.put("end_time", String.valueOf(endTime));
        EventReporter.report("game_ktccy", "per_use_long", "stay", value);
    }

    /**
     * Records are keyed by activity hash code and made on first sight, so later callbacks for the
     * same activity reuse its record and its timing.
     */
    private PageRecord getRecord(Activity activity) {
        int hashCode = activity.hashCode();
        PageRecord pageRecord;
        if (activityRecords.get(hashCode) != null) {
            pageRecord = activityRecords.get(hashCode);
        } else {
            pageRecord = new PageRecord(activity, hashCode);
            activityRecords.put(hashCode, pageRecord);
        }
        return pageRecord;
    }

    /**
     * Per-activity visibility timer that reports each visible stretch when the activity is hidden.
     */
    class PageRecord {
        // page simple class name
        String simpleName;

        int activityHash;

        long resumedElapsed;

        long shownTime;

        boolean visible;

        String className;

        PageRecord(Activity activity, int activityHash) {
            this.activityHash = activityHash;
            simpleName = activity.getClass().getSimpleName();
            className = activity.getClass().getName();
        }

        public void setVisible(boolean visible) {
            // Repeated calls with the same value do nothing, so only a real change reports. A
            // pause on a record never shown is ignored, because visible starts false.
            if (this.visible == visible) {
                return;
            }
            if (visible) {
                resumedElapsed = SystemClock.elapsedRealtime();
                shownTime = System.currentTimeMillis();
            } else {
                long hideTime = System.currentTimeMillis();
                long currentElapsedRealtime = SystemClock.elapsedRealtime();
                // Example: shown at elapsed 5000 and hidden at 8200 gives use_time 3200. It is
                // reported with the simple class name as the event's first argument and the full
                // class name as page_path.
                long delta = currentElapsedRealtime - resumedElapsed;

                HashMap<String, String> value = new HashMap<>();
                value.put("app_id", "YOUR_APP_ID");
                value.put("use_time", String.valueOf(delta));
                value.put("show_time", String.valueOf(shownTime));
                value.put("hide_time", String.valueOf(hideTime));
                value.put("page_path", className);
                EventReporter.report(simpleName, "alive_time", "leave", value);

                resumedElapsed = currentElapsedRealtime;
                shownTime = hideTime;
            }
            this.visible = visible;
        }
    }
}
