// Stands in for Umeng analytics' MobclickAgent (no registry serves it): reportError writes the
// error to the log, where the SDK would upload it.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void reportError(Context context, Throwable error) {
        Log.e("MobclickAgent", "reportError", error);
    }
}
