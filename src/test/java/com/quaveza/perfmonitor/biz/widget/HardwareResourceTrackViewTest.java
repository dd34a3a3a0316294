/*
 * Feeds one sample into HardwareResourceTrackView and checks the text panel and its three line
 * charts.
 */
package com.quaveza.perfmonitor.biz.widget;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.quaveza.perfmonitor.biz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HardwareResourceTrackViewTest {

    @Test
    public void updateStatsShowsMemoryFpsAndCpuLines() {
        HardwareResourceTrackView view = new HardwareResourceTrackView(RuntimeEnvironment.getApplication());
        // 204800 free is shown as 200MB (204800 / 1024), fps 59.5 with two decimals, and the fps
        // chart stores 59, the whole part.
        view.updateStats(204800, 59.5, 37.5f, "main");

        assertEquals("FPS: 59.50\nFree: 200MB\nCPU Rate: 37.5%\nmain", ((TextView) view.getChildAt(1)).getText().toString());
        // The memory chart keeps the raw value, not megabytes.
        assertEquals("[204800]", ((LineView) view.findViewById(R.id.line_char_1)).values.toString());
        // the cpu line takes the percent as it is, on a chart whose top is 100
        assertEquals("[37]", ((LineView) view.findViewById(R.id.line_char_2)).values.toString());
        assertEquals("[59]", ((LineView) view.findViewById(R.id.line_char_3)).values.toString());
    }
}
