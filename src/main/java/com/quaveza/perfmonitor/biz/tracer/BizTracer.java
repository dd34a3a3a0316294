package com.quaveza.perfmonitor.biz.tracer;

import android.app.Application;

import com.quaveza.perfmonitor.tracer.BaseTracer;

/**
 * The module for business events, reported under the tag "Trace_Biz".
 */
public class BizTracer extends BaseTracer {

    public BizTracer(Application application) {
        // Attaches itself as soon as it is constructed.
        attach(application);
    }

    @Override
    public String getTag() {
        return "Trace_Biz";
    }
}
