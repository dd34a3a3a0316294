/*
 * Reads the network-trace settings from a dynamic config source, each by the name of an ExptEnum
 * constant with a fallback default. It also keeps a fixed enabled flag given at construction.
 * Values are looked up on every getter call rather than cached here.
 */
package com.quaveza.perfmonitor.net.config;

import com.quaveza.perfmonitor.IDynamicConfig;

public class NetConfig {
    private IDynamicConfig config;
    private boolean enabled;

    public NetConfig(IDynamicConfig dynamicConfig, boolean on) {
        this.config = dynamicConfig;
        this.enabled = on;
    }

    public IDynamicConfig getConfig() {
        return config;
    }

    /**
     * Defaults to on when the key is absent. This is the switch NetTraceManager.isEnabled uses,
     * and it is separate from the constructor flag that getEnabled returns.
     */
    public boolean isNetSwitchOn() {
        return config.getBoolean(IDynamicConfig.ExptEnum.clicfg_qperf_net_switch.name(), true);
    }

    public String getHostExclude() {
        // Only this getter guards against a null config, returning an empty exclude string.
        if (config == null)
            return "";
        return config.getString(IDynamicConfig.ExptEnum.clicfg_qperf_net_host_exclude.name(), "");
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getVersion() {
        return config.getString(IDynamicConfig.ExptEnum.clicfg_qperf_version.name(), "");
    }

    public String getProcess() {
        return config.getString(IDynamicConfig.ExptEnum.clicfg_qperf_process.name(), "");
    }

    public int getReportRate() {
        return config.getInt(IDynamicConfig.ExptEnum.clicfg_qperf_net_report_rate.name(), 50);
    }

    public int getMaxCallNum() {
        return config.getInt(IDynamicConfig.ExptEnum.clicfg_qperf_net_max_call_num.name(), 30);
    }
}
