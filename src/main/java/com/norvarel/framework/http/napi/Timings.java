package com.norvarel.framework.http.napi;

/**
 * When a request started and ended.
 */
public interface Timings {
    long getStartTime();

    long getEndTime();
}
