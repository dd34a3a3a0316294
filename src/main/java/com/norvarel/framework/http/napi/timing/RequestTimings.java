/*
 * Records the milestones of one request as SystemClock.elapsedRealtime() readings. These are
 * monotonic milliseconds since boot and are not shifted by wall-clock changes. Each setter stamps
 * the current time, and a milestone never set stays 0. Only the start and end stamps are exposed
 * through Timings.
 */
package com.norvarel.framework.http.napi.timing;

import android.os.SystemClock;

import com.norvarel.framework.http.napi.Timings;

public class RequestTimings implements Timings {
    private long startTime;
    private long connectTime;
    private long writeTime;
    private long readTime;
    private long endTime;

    private static long now() {
        return SystemClock.elapsedRealtime();
    }

    public void setStartTime() {
        this.startTime = now();
    }

    public void setConnectTime() {
        this.connectTime = now();
    }

    public void setWriteTime() {
        this.writeTime = now();
    }

    public void setReadTime() {
        this.readTime = now();
    }

    public void setEndTime() {
        this.endTime = now();
    }

    @Override
    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public long getEndTime() {
        return this.endTime;
    }
}
