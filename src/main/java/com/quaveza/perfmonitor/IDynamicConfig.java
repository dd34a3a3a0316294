package com.quaveza.perfmonitor;

/**
 * Config the monitor reads at run time: each lookup takes a key (an ExptEnum name) and the value
 * to use when the config has none.
 */
public interface IDynamicConfig {

    /**
     * The constant names themselves serve as keys, so renaming one changes which config entry is
     * read.
     */
    enum ExptEnum {
        clicfg_qperf_process,
        clicfg_qperf_version,
        clicfg_qperf_net_host_exclude,
        clicfg_qperf_trace_fps_time_slice,
        clicfg_qperf_trace_evil_method_threshold,
        clicfg_qperf_net_max_call_num,
        clicfg_qperf_net_report_rate,
        clicfg_qperf_trace_switch,
        clicfg_qperf_net_switch
    }

    String getString(String key, String defValue);

    int getInt(String key, int defValue);

    boolean getBoolean(String key, boolean defValue);
}
