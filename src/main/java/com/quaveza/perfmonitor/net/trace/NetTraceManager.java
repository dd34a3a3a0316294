/*
 * Singleton that receives finished call data from the OkHttp listener, decides whether to keep it,
 * and submits it as a PerfRecord through BaseTracer. Early calls are always kept; later ones are
 * filtered by an excluded-host string and a sampling rate taken from NetConfig. Until setConfig is
 * called, isEnabled returns false and listeners record nothing.
 */
package com.quaveza.perfmonitor.net.trace;

import android.text.TextUtils;

import com.norvarel.framework.core.utils.ProcessUtil;

import com.quaveza.perfmonitor.data.PerfRecord;
import com.quaveza.perfmonitor.net.config.NetConfig;
import com.quaveza.perfmonitor.net.model.OkHttpData;
import com.quaveza.perfmonitor.tracer.BaseTracer;
import com.quaveza.perfmonitor.utils.RuntimeUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取网络信息并上报
 */
public class NetTraceManager extends BaseTracer implements NetTraceListener {
    private static volatile NetTraceManager instance = null;
    private final AtomicInteger counter = new AtomicInteger(0);
    private NetConfig netConfig;

    /**
     * Double-checked locking on the volatile field yields a single instance even when listeners
     * are created on several threads at once.
     */
    public static NetTraceManager getInstance() {
        if (instance == null) {
            synchronized (NetTraceManager.class) {
                if (instance == null) {
                    instance = new NetTraceManager();
                }
            }
        }
        return instance;
    }

    public void setConfig(NetConfig config) {
        this.netConfig = config;
    }

    @Override
    public boolean isEnabled() {
        return netConfig == null ? false : netConfig.isNetSwitchOn();
    }

    @Override
    public void onTrace(OkHttpData okHttpData) {
        // Calls with callId below the limit (30 by default) skip filtering. A later call is
        // dropped if its host is a substring of the exclude string, so host b.com is excluded by a
        // list containing ab.com. Sampling then keeps randomId values from 0 to reportRate; with
        // the default of 50, that is 51 of 10001 values, about 0.5%. Without a config, later calls
        // skip both filters and are all reported.
        int maxCallNum = netConfig == null ? 30 : netConfig.getMaxCallNum();
        if (okHttpData.callId < maxCallNum) {
            report(okHttpData);
        } else {
            String blockHost = "";
            if (netConfig != null) {
                blockHost = netConfig.getHostExclude();
            }
            if (!TextUtils.isEmpty(blockHost) && blockHost.contains(okHttpData.host)) {
                return;
            }
            if (netConfig != null && okHttpData.randomId > netConfig.getReportRate()) {
                return;
            }
            report(okHttpData);
        }
    }

    private void report(OkHttpData okHttpData) {
        PerfRecord record = new PerfRecord();
        record.setTag(getTag());
        try {
            // The payload is built by parsing okHttpData.toString() as JSON. On a JSONException
            // the record is still submitted, without content.
            JSONObject content = new JSONObject(okHttpData.toString());
            content.put("network_type", RuntimeUtil.getNetworkType());
            if (netConfig == null) {
                content.put("process", ProcessUtil.getProcessName(getContext()));
            } else {
                content.put("process", netConfig.getProcess());
                content.put("version", netConfig.getVersion());
            }
            record.setContent(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (netConfig != null) {
            submit(record, netConfig.getEnabled(), netConfig.getConfig());
        } else {
            submit(record);
        }
    }

    @Override
    public String getTag() {
        return "Trace_Net";
    }
}
