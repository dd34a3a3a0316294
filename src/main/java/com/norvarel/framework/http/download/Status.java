package com.norvarel.framework.http.download;

/**
 * State of a download, carried by ProgressUpdateEvent.
 */
public enum Status {
    /**
     * Events built from bytes and total are RUNNING; the other states come only from the
     * constructors taking a Status.
     */
    RUNNING,
    COMPLETED,
    CANCELLED,
    UNKNOWN
}
