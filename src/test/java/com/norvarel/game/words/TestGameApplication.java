package com.norvarel.game.words;

import android.view.Choreographer;

import com.norvarel.framework.core.utils.ClickUtil;
import com.quaveza.perfmonitor.PerfMonitor;
import com.quaveza.perfmonitor.trace.TraceMonitor;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The tests' application (Robolectric uses it in place of the manifest's GameApplication): the
 * app's own start, then the perf monitor's frame counter is taken off the frame queue. When its
 * random sample turns tracing on, it asks for the next frame in every frame, and Robolectric runs
 * each frame as soon as it is asked for, so the main looper would never go idle. The double-tap
 * guard forgets the last tap: Robolectric's clock starts again for each test, so an earlier test's
 * tap would lie in this one's future and make its first tap a double tap.
 */
public class TestGameApplication extends GameApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // sInstance is null when the monitor did not start; then there is nothing to remove.
        PerfMonitor monitor = ReflectionHelpers.getStaticField(PerfMonitor.class, "sInstance");
        if (monitor != null) {
            for (Object module : (List<?>) ReflectionHelpers.getField(monitor, "modules")) {
                if (module instanceof TraceMonitor) {
                    // Only the TraceMonitor modules are removed from the frame callbacks; the
                    // other modules stay.
                    Choreographer.getInstance().removeFrameCallback((TraceMonitor) module);
                }
            }
        }
        // Half of Long.MIN_VALUE leaves room for subtraction. 1000 - Long.MIN_VALUE / 2 still fits
        // in a long, while 1000 - Long.MIN_VALUE overflows to a negative.
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", Long.MIN_VALUE / 2);
    }
}
