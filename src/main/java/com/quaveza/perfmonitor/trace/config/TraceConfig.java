package com.quaveza.perfmonitor.trace.config;

import com.quaveza.perfmonitor.IDynamicConfig;

/**
 * The trace monitor's switches; the dynamic values are read live from the perf config, with the
 * shown default when the key is absent.
 */
public class TraceConfig {
    /**
     * Must be set before any getter is called, because they all read it.
     */
    private IDynamicConfig perfConfig;
    private boolean enabled;
    private boolean supported;
    private boolean active;
    private boolean debugMode;

    private TraceConfig() {
    }

    public IDynamicConfig getPerfConfig() {
        return perfConfig;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * On only when the app enables, supports and activates tracing and the trace switch is on.
     */
    public boolean isTraceOn() {
        // The three flags are checked first. perfConfig is read only when all of them are true.
        return enabled && supported && active
                && perfConfig.getBoolean(IDynamicConfig.ExptEnum.clicfg_qperf_trace_switch.name(), true);
    }

    /**
     * Milliseconds of frames counted for each FPS report.
     */
    public int getFpsTimeSlice() {
        // With the default of 10000, one FPS report is made per 10 s of frames. Both values are
        // read on every call, so config changes apply on the next frame or message.
        return perfConfig.getInt(IDynamicConfig.ExptEnum.clicfg_qperf_trace_fps_time_slice.name(), 10000);
    }

    /**
     * A main-thread message that takes this many milliseconds or more is reported.
     */
    public int getEvilMethodThreshold() {
        return perfConfig.getInt(IDynamicConfig.ExptEnum.clicfg_qperf_trace_evil_method_threshold.name(), 700);
    }

    public static class Builder {
        private final TraceConfig config = new TraceConfig();

        public Builder setPerfConfig(IDynamicConfig perfConfig) {
            config.perfConfig = perfConfig;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        public Builder setSupported(boolean supported) {
            config.supported = supported;
            return this;
        }

        public Builder setActive(boolean active) {
            config.active = active;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            config.debugMode = debugMode;
            return this;
        }

        /**
         * Returns the same instance every time, so setter calls made after build still change the
         * built config.
         */
        public TraceConfig build() {
            return config;
        }
    }
}
