/*
 * Tracks progress per task id in a shared map of ProgressReporters. register() adds a reporter
 * with the total size and a listener, advance() adds downloaded bytes and lets the reporter decide
 * whether to notify, and unregister() drops it. Bytes advanced for an unregistered id are dropped
 * with a log line, so registration must come first.
 */
package com.norvarel.framework.multidown.real.registry;

import com.norvarel.framework.multidown.tools.DownloadLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadRegistry {

    /**
     * The minimum number of milliseconds between notifications. Each reporter copies the value
     * when it is created, so a change affects only later registrations.
     */
    public static long reportInterval = 30;

    private static Map<String, ProgressReporter> tasks = new ConcurrentHashMap<>();

    public static synchronized boolean register(String taskId, long total, ProgressListener listener) {
        if (taskId == null || taskId.length() < 1) {
            DownloadLog.log("QDown", "download mark error");
            return false;
        }

        // Registering is synchronized, so of two threads registering the same id at once only
        // one succeeds.
        ProgressReporter reporter = tasks.get(taskId);
        if (reporter != null) {
            DownloadLog.log("QDown", "download already exist");
            return false;
        }

        tasks.put(taskId, new ProgressReporter(taskId, total, listener));
        return true;
    }

    public static void advance(String taskId, long addition) {
        ProgressReporter reporter = tasks.get(taskId);
        if (reporter != null) {
            if (!reporter.isValid()) {
                DownloadLog.log("QDown", "invalid status!");
            }
            reporter.loaded.getAndAdd(addition);
            reporter.report();
        } else {
            DownloadLog.log("QDown", "download progress not set yet!");
        }
    }

    public static ProgressReporter unregister(String taskId) {
        return tasks.remove(taskId);
    }
}
