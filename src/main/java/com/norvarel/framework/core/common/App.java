package com.norvarel.framework.core.common;

import android.app.Application;

/**
 * Holds the application and the debug flag for code that has no Context of its own.
 */
public class App {

    /**
     * Public, so it can be set directly as well as through debug(boolean); both read the same
     * flag.
     */
    public static boolean debug;

    private static Application application;

    public static void setApplicationContext(Application app) {
        application = app;
    }

    /**
     * Null until setApplicationContext has run.
     */
    public static Application get() {
        return application;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void debug(boolean isDebug) {
        debug = isDebug;
    }
}
