/*
 * Writes download messages to Android's debug log under the caller's tag.
 */
package com.norvarel.framework.multidown.tools;

import android.util.Log;

public class DownloadLog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
