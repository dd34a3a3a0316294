package com.norvarel.framework.core.utils;

import android.app.Activity;
import android.os.Build;

public class ActivityUtils {

    /**
     * True while the activity exists and is neither finishing nor destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17; before that, only isFinishing counts.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }
}
