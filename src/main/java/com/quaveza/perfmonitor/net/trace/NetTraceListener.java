package com.quaveza.perfmonitor.net.trace;

import com.quaveza.perfmonitor.net.model.OkHttpData;

/**
 * Receives the data of each traced OkHttp call.
 */
public interface NetTraceListener {

    /**
     * Whether this listener is switched on for tracing.
     */
    boolean isEnabled();

    void onTrace(OkHttpData okHttpData);
}
