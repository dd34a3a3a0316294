/*
 * Static entry point of the monitor. A Builder gathers the modules, init attaches each one to the
 * application and then publishes the instance, and report hands records to whatever reporter is
 * set at that moment.
 */
package com.quaveza.perfmonitor;

import android.app.Application;

import com.quaveza.perfmonitor.data.PerfRecord;
import com.quaveza.perfmonitor.tracer.BaseTracer;
import com.quaveza.perfmonitor.utils.DefaultReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide monitor: holds the modules built for the application and the reporter that
 * their records go to. Without a reporter records are dropped.
 */
public class PerfMonitor {
    /**
     * Both statics are volatile, so an instance or reporter set on one thread is seen by the
     * others.
     */
    private static volatile PerfMonitor sInstance;
    private static volatile DefaultReporter sReporter;

    private final Application application;
    private final List<BaseTracer> modules;

    private PerfMonitor(Builder builder) {
        this.application = builder.application;
        this.modules = builder.modules;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static void init(PerfMonitor monitor) {
        for (BaseTracer module : monitor.modules) {
            module.attach(monitor.application);
        }
        // Set only after every module has attached, so isInitialized turns true only once
        // attaching is finished.
        sInstance = monitor;
    }

    public static void setReporter(DefaultReporter reporter) {
        sReporter = reporter;
    }

    public static void report(PerfRecord record) {
        // Read once into a local, so a setReporter(null) on another thread between the check and
        // the call cannot cause a NullPointerException.
        DefaultReporter reporter = sReporter;
        if (reporter != null) {
            reporter.report(record);
        }
    }

    public static class Builder {
        private final Application application;
        private final List<BaseTracer> modules = new ArrayList<>();

        public Builder(Application application) {
            this.application = application;
        }

        public Builder addModule(BaseTracer module) {
            modules.add(module);
            return this;
        }

        public PerfMonitor build() {
            return new PerfMonitor(this);
        }
    }
}
