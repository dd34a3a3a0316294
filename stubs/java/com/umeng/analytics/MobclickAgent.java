// Stands in for Umeng analytics' MobclickAgent (no registry serves it): reportError writes the
// error to the log, where the SDK would upload it; the page collection mode is kept.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    /**
     * Only AUTO here; Umeng's PageMode also has MANUAL and legacy modes.
     */
    public enum PageMode {
        AUTO
    }

    private static PageMode pageMode;

    public static void reportError(Context context, Throwable error) {
        Log.e("MobclickAgent", "reportError", error);
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
