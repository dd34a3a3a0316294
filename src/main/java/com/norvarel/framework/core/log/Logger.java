/*
 * Static logging helpers that forward to android.util.Log. Most of them write only while App.debug
 * is set. The one-argument forms use a fixed default tag, and the Throwable forms log only the
 * throwable's message.
 */
package com.norvarel.framework.core.log;

import android.util.Log;

import com.norvarel.framework.core.common.App;

/**
 * Logger wrapper.
 */
public class Logger {

    public static void debug(String msg) {
        debug("QuKan", msg);
    }

    public static void debug(String tag, String msg) {
        // Checked on every call, so changing App.debug at runtime takes effect on the next log
        // line.
        if (App.debug) {
            Log.d(tag, msg);
        }
    }

    public static void verbose(String msg) {
        verbose("QuKan", msg);
    }

    public static void verbose(String tag, String msg) {
        if (App.debug) {
            Log.v(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (App.debug) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String msg) {
        Log.w("QuKan", msg);
    }

    public static void warn(String tag, String msg) {
        if (App.debug) {
            Log.w(tag, msg);
        }
    }

    public static void error(String msg) {
        error("QuKan", msg);
    }

    public static void error(String tag, String msg) {
        if (App.debug) {
            Log.e(tag, msg);
        }
    }

    public static void error(Throwable throwable) {
        error("QuKan", throwable.getMessage());
    }

    public static void error(String tag, Throwable throwable) {
        if (App.debug) {
            Log.e("QuKan", throwable.getMessage());
        }
    }
}
