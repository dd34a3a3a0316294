package com.norvarel.framework.core.utils;

import android.os.SystemClock;

/**
 * Guards against a second tap within 500 ms.
 */
public class ClickUtil {

    private static final long INTERVAL = 500;

    /**
     * Every call updates both fields, even a call that is then reported as fast.
     */
    private static long lastClickTime;
    private static int lastViewId;

    public static boolean isFastDoubleClick() {
        // All calls without an id share -1, so they count as the same view.
        return isFastDoubleClick(-1);
    }

    /**
     * True when the same view was tapped less than 500 ms ago.
     */
    public static synchronized boolean isFastDoubleClick(int viewId) {
        // elapsedRealtime cannot jump when the user changes the wall clock.
        long now = SystemClock.elapsedRealtime();
        // A tap on a different view is never fast. Taps 400 ms apart keep returning true, because
        // each one restarts the interval.
        boolean fast = viewId == lastViewId && now - lastClickTime < INTERVAL;
        lastClickTime = now;
        lastViewId = viewId;
        return fast;
    }
}
