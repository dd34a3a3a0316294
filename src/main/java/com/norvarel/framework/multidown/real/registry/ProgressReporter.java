/*
 * Accumulates the loaded bytes of one task and limits listener calls to one per reportInterval
 * milliseconds. Reaching exactly the total notifies regardless of the interval.
 */
package com.norvarel.framework.multidown.real.registry;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicLong;

public class ProgressReporter {
    public AtomicLong total = new AtomicLong();
    public AtomicLong loaded = new AtomicLong();
    public AtomicLong lastReportTime = new AtomicLong();
    public AtomicLong pending = new AtomicLong();
    public long reportInterval = DownloadRegistry.reportInterval;
    public String taskId;
    private final ProgressListener listener;

    public ProgressReporter(String taskId, long total, ProgressListener listener) {
        this.taskId = taskId;
        this.total.set(total);
        this.listener = listener;
    }

    public boolean isValid() {
        return total != null && loaded != null && taskId != null && taskId.length() > 0 && total.get() > 0;
    }

    void report() {
        long now = now();
        // pending works as a try-lock: only the thread that swaps it from 0 may report, and the
        // others skip, except at completion. For example, with an interval of 30 and the last
        // report at 1000, a call at 1020 skips and a call at 1031 notifies.
        if (pending.compareAndSet(0, now)
                || loaded.get() == total.get()) {
            if (now - lastReportTime.get() >= reportInterval
                    || loaded.get() == total.get()) {
                listener.onProgress(loaded.get(), total.get());
                lastReportTime.set(now());
            }
            pending.set(0);
        }
    }

    private long now() {
        return SystemClock.elapsedRealtime();
    }
}
