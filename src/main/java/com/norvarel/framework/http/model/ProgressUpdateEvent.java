/*
 * Carries bytes, total and a derived percentage; the two-number constructor marks the event
 * RUNNING, and done is set only when the total is known and reached.
 */
package com.norvarel.framework.http.model;

import com.norvarel.framework.http.download.Status;

/**
 * Progress of an upload or a download; also posted on EventBus for EventCallback.
 */
public class ProgressUpdateEvent {

    public Status status;
    public long bytes;
    public long total;
    public int progress;
    public boolean done;

    public ProgressUpdateEvent(long bytes, long total) {
        this(Status.RUNNING, bytes, total);
    }

    public ProgressUpdateEvent(Status status, long bytes, long total) {
        this.status = status;
        this.bytes = bytes;
        this.total = total;
        // For example 250 of 1000 bytes gives progress 25; a total of 0 or -1 leaves progress at 0
        // and done false.
        this.done = total > 0 && bytes >= total;
        if (total > 0) {
            this.progress = (int) (bytes * 100L / total);
        }
    }

    public ProgressUpdateEvent(Status status) {
        this.status = status;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
