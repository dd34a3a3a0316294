/*
 * Wraps Android logging with a static switch that starts off: info and warning calls write only
 * after showLog(true), and messages go under the fixed tag unless a tag is given.
 */
package com.norvarel.framework.router.util;

import android.util.Log;

/**
 * Log工具类
 */
public class RLog {
    private static boolean sLoggable = false;
    private static final String TAG = "Router";
    /**
     * 设置是否输出日志
     */
    public static void showLog(boolean isShow) {
        sLoggable = isShow;
    }
    /**
     * 输出信息类日志
     */
    public static void i(String message) {
        if (sLoggable) {
            Log.i(TAG, message);
        }
    }

    public static void i(String tag, String message) {
        if (sLoggable) {
            Log.i(tag, message);
        }
    }

    /**
     * 输出警告类日志
     */
    public static void w(String message) {
        if (sLoggable) {
            Log.w(TAG, message);
        }
    }

    /**
     * 输出错误类日志
     */
    public static void e(String message) {
        // Errors skip the switch, so they are written even if showLog was never called.
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
