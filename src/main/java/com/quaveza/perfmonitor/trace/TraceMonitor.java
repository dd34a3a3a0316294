/*
 * Hooks the main thread two ways once start runs: as a Choreographer frame callback that re-posts
 * itself every frame to count frames per time slice, and as the main Looper's message Printer that
 * times each dispatched message. Both paths end in report, which wraps one value in a PerfRecord's
 * JSON content and submits it with the config's debug flag and dynamic config. The fields are read
 * and written only from these main-thread callbacks and are not synchronized.
 */
package com.quaveza.perfmonitor.trace;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;
import android.view.Choreographer;

import com.quaveza.perfmonitor.data.PerfRecord;
import com.quaveza.perfmonitor.trace.config.TraceConfig;
import com.quaveza.perfmonitor.tracer.BaseTracer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * Watches the main thread: counts frames and reports the FPS of each time slice (key "fps"), and
 * times every dispatched message, reporting those over the threshold (key "evil_method").
 */
public class TraceMonitor extends BaseTracer implements Choreographer.FrameCallback, Printer {
    private final TraceConfig traceConfig;
    /**
     * Frame time in nanoseconds of the frame that opened the current slice; zero means no slice
     * has begun yet.
     */
    private long sliceStart;
    /**
     * Frames counted in the current slice, from the opening frame up to but not including the
     * frame being handled.
     */
    private int frames;
    /**
     * Uptime at the last ">>>>>" line; it is meaningful only while dispatching is non-null.
     */
    private long dispatchStart;
    /**
     * Null while no message is in flight, so a "<<<<<" line with no matching start is ignored.
     */
    private String dispatching;

    public TraceMonitor(TraceConfig config) {
        this.traceConfig = config;
    }

    @Override
    public boolean isEnabled() {
        return traceConfig.isTraceOn();
    }

    /**
     * Starts watching when tracing is on; call it on the main thread.
     */
    public void start() {
        if (!isEnabled()) {
            return;
        }
        // Replaces whatever Printer the main Looper had before.
        Looper.getMainLooper().setMessageLogging(this);
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // The first frame only opens a slice; no FPS can be computed from a single timestamp.
        if (sliceStart == 0) {
            sliceStart = frameTimeNanos;
        } else {
            // Example: with the 10000 ms default, if 600 frames were counted when a frame arrives
            // 10000 ms after the slice began, fps = 600 * 1000.0 / 10000 = 60.0.
            long slice = TimeUnit.NANOSECONDS.toMillis(frameTimeNanos - sliceStart);
            if (slice >= traceConfig.getFpsTimeSlice()) {
                report("fps", "fps", frames * 1000.0 / slice, null);
                sliceStart = frameTimeNanos;
                frames = 0;
            }
        }
        // After a reset, frames becomes 1 here, so the frame that opened the new slice is counted
        // in it.
        frames++;
        // A posted frame callback fires only once, so without re-posting, counting would stop
        // after one frame.
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * The main looper prints ">>>>> Dispatching to ..." before and "<<<<< Finished to ..." after
     * each message.
     */
    @Override
    public void println(String x) {
        if (x.startsWith(">>>>>")) {
            // Uptime excludes deep sleep, so a device sleeping mid-message does not inflate the
            // cost.
            dispatchStart = SystemClock.uptimeMillis();
            dispatching = x;
        } else if (x.startsWith("<<<<<") && dispatching != null) {
            long cost = SystemClock.uptimeMillis() - dispatchStart;
            // With the default 700 ms threshold, a 700 ms message is reported and a 699 ms one is
            // not.
            if (cost >= traceConfig.getEvilMethodThreshold()) {
                report("evil_method", "cost", cost, dispatching);
            }
            dispatching = null;
        }
    }

    /**
     * Builds {name: value} plus "message" when given; if JSON building throws, the record is still
     * submitted without content.
     */
    private void report(String key, String name, double value, String message) {
        PerfRecord record = new PerfRecord();
        record.setTag(getTag());
        record.setKey(key);
        try {
            JSONObject content = new JSONObject().put(name, value);
            if (message != null) {
                content.put("message", message);
            }
            record.setContent(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        submit(record, traceConfig.isDebugMode(), traceConfig.getPerfConfig());
    }

    @Override
    public String getTag() {
        return "Trace_Main";
    }
}
