/*
 * Finds the name of the current process once and caches it in a static field; isMainProcess
 * compares that name with the package name.
 */
package com.norvarel.framework.core.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

public class ProcessUtil {

    /**
     * Cached after the first lookup, but a null result leaves it null, so a failed lookup is tried
     * again on the next call.
     */
    private static String processName;

    /**
     * Name of the current process (the package name in the main process).
     */
    public static String getProcessName(Context context) {
        if (processName != null) {
            return processName;
        }
        String name = null;
        // From API 28 the platform gives the name directly; older versions search the running
        // processes for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        name = info.processName;
                        break;
                    }
                }
            }
        }
        processName = name;
        return name;
    }

    public static boolean isMainProcess(Context context) {
        // False when no name was found, since the package name never equals null.
        return context.getPackageName().equals(getProcessName(context));
    }
}
