/*
 * Shows live device stats as an overlay: three line charts inflated from a layout, plus a green
 * text block on the right edge. Every constructor runs initViews, which creates the charts and the
 * text view that updateStats writes to. Each updateStats call rewrites the text and appends one
 * sample to each chart.
 */
package com.quaveza.perfmonitor.biz.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaveza.perfmonitor.biz.R;

public class HardwareResourceTrackView extends FrameLayout {
    private LineView memoryChart;

    private LineView cpuChart;

    private LineView fpsChart;

    private TextView infoText;

    public HardwareResourceTrackView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public HardwareResourceTrackView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HardwareResourceTrackView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The layout must contain LineViews with ids line_char_1 to line_char_3. The text view is
     * added after inflating, and a FrameLayout draws later children on top, so the text sits above
     * the charts.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.runtime_loop, this);
        memoryChart = (LineView) findViewById(R.id.line_char_1);
        cpuChart = (LineView) findViewById(R.id.line_char_2);
        fpsChart = (LineView) findViewById(R.id.line_char_3);
        infoText = new TextView(getContext());

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoText.setTextColor(Color.GREEN);
        layoutParams.gravity = Gravity.RIGHT;
        addView(infoText, layoutParams);

        // All three charts keep 60 points. Each max value matches what updateStats feeds that
        // chart: raw free memory, whole-number CPU percent and whole-number FPS.
        memoryChart.setPointCount(60);
        memoryChart.setLineWidth(3);
        memoryChart.setMaxValue(500000);
        cpuChart.setPointCount(60);
        cpuChart.setLineWidth(3);
        cpuChart.setMaxValue(100);

        fpsChart.setPointCount(60);
        fpsChart.setLineWidth(3);
        fpsChart.setMaxValue(60);
    }

    /**
     * The text shows freeMemory divided by 1024 with an MB label, so the value is treated as KB:
     * 204800 shows "Free: 200MB", and integer division drops any remainder. The text formats fps
     * to two decimals (59.876 shows 59.88), while the chart gets the truncated 59.
     */
    public void updateStats(int freeMemory, double fps, float cpuRate, String simpleStackInfo) {
        infoText.setText(
                new StringBuilder()
                        .append("FPS: ").append(String.format("%.2f", fps)).append("\n")
                        .append("Free: ").append(freeMemory / 1024).append("MB").append("\n")
                        .append("CPU Rate: ").append(cpuRate).append("%").append("\n")
                        .append(simpleStackInfo)
        );

        memoryChart.addValue(freeMemory);
        fpsChart.addValue((int) fps);
        // cpuRate is a percent, like the text above, on a chart whose max is 100.
        cpuChart.addValue((int) cpuRate);
    }
}
