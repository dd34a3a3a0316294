package com.quaveza.perfmonitor.tracer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.quaveza.perfmonitor.IDynamicConfig;
import com.quaveza.perfmonitor.PerfMonitor;
import com.quaveza.perfmonitor.data.PerfRecord;

/**
 * A monitor module: it collects one kind of data and submits it as PerfRecords under its tag.
 */
public abstract class BaseTracer {
    private Application application;

    /**
     * Called by PerfMonitor.init for every module added to the builder.
     */
    public void attach(Application application) {
        this.application = application;
    }

    /**
     * Null until attach is called.
     */
    public Context getContext() {
        return application;
    }

    public boolean isEnabled() {
        return true;
    }

    public abstract String getTag();

    /**
     * Submits with no debug log and no config.
     */
    protected void submit(PerfRecord record) {
        submit(record, false, null);
    }

    /**
     * Hands the record to the monitor's reporter; in debug mode it is also logged under the tag.
     * config is the dynamic config the record was sampled under.
     */
    protected void submit(PerfRecord record, boolean debugMode, IDynamicConfig config) {
        // The record carries the tracer that submitted it before it goes to PerfMonitor.
        record.setReporter(this);
        if (debugMode) {
            Log.d(getTag(), record.toString());
        }
        PerfMonitor.report(record);
    }
}
