/*
 * Answers the performance monitor's dynamic-config lookups by matching keys against ExptEnum
 * constant names. String keys return the process name, the version name or the host exclude list.
 * The tracing and network switches are decided once per instance by a random sample, and every int
 * key falls through to the caller's default. Unknown keys return the default.
 */
package com.norvarel.open.qbase.perfconfig;

import android.text.TextUtils;

import com.quaveza.perfmonitor.IDynamicConfig;

import java.util.Random;

public class PerfConfig implements IDynamicConfig {
    private String processName;
    private String versionName;
    /**
     * Sampling limit out of 10000, clamped in the constructor; for example, 0 or a negative value
     * becomes 1000, and 25000 becomes 10000.
     */
    private final int sampleLimit;
    private final int randomSample;
    private final String excludeHosts;

    private final String DEFAULT_EXCLUDE_HOSTS = "test-logserver.example;ddd.example;";

    public PerfConfig(String processName, String versionName, int sampleLimit, String excludeHosts) {
        this.processName = processName;
        this.versionName = versionName;
        if (sampleLimit <= 0) {
            sampleLimit = 1000;
        } else if (sampleLimit > 10000) {
            sampleLimit = 10000;
        }
        this.sampleLimit = sampleLimit;
        this.excludeHosts = excludeHosts;
        // Drawn once, in the range 0 to 9999, so the on/off decision stays fixed for this
        // instance's life; with sampleLimit 1000, a draw of 734 turns both switches on and a draw
        // of 5000 leaves them off.
        randomSample = new Random().nextInt(10000);
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isSupported() {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    @Override
    public String getString(String key, String defValue) {
        if (ExptEnum.clicfg_qperf_process.name().equals(key)) {
            return processName;
        } else if (ExptEnum.clicfg_qperf_version.name().equals(key)) {
            return versionName;
        } else if (ExptEnum.clicfg_qperf_net_host_exclude.name().equals(key)) {
            // A null or empty list falls back to the built-in default.
            return TextUtils.isEmpty(excludeHosts) ? DEFAULT_EXCLUDE_HOSTS : excludeHosts;
        }
        return defValue;
    }

    @Override
    public int getInt(String key, int defValue) {
        if (ExptEnum.clicfg_qperf_trace_fps_time_slice.name().equals(key)) {
            return defValue;
        } else if (ExptEnum.clicfg_qperf_trace_evil_method_threshold.name().equals(key)) {
            return defValue;
        } else if (ExptEnum.clicfg_qperf_net_max_call_num.name().equals(key)) {
            return defValue;
        } else if (ExptEnum.clicfg_qperf_net_report_rate.name().equals(key)) {
            return defValue;
        }
        return defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        if (ExptEnum.clicfg_qperf_trace_switch.name().equals(key)) {
            return randomSample <= sampleLimit;
        } else if (ExptEnum.clicfg_qperf_net_switch.name().equals(key)) {
            return randomSample <= sampleLimit;
        }
        return defValue;
    }
}
