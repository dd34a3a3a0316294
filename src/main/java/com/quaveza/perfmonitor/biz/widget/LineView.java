/*
 * Keeps a bounded list of ints and redraws it as one path. addValue is the only place values enter
 * and the only place the list is trimmed.
 */
package com.quaveza.perfmonitor.biz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * A line chart of the last pointCount values, the newest at the right edge; a value of maxValue
 * reaches the top.
 */
public class LineView extends View {
    final LinkedList<Integer> values = new LinkedList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int pointCount = 60;
    private int maxValue = 100;

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public void setLineWidth(int width) {
        paint.setStrokeWidth(width);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void addValue(int value) {
        values.addLast(value);
        // Drops the oldest values until at most pointCount remain.
        while (values.size() > pointCount) {
            values.removeFirst();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // pointCount points have pointCount - 1 gaps between them, so the first slot is at x 0 and
        // the last at the right edge.
        float step = getWidth() / (float) (pointCount - 1);
        // With fewer values than slots, the line starts further right. For example, 10 values with
        // pointCount 60 take slots 50 to 59, the newest at the edge.
        int first = pointCount - values.size();
        int x = first;
        // One Path is reused and cleared on each draw instead of being allocated in onDraw.
        path.reset();
        for (int value : values) {
            // 0 maps to the bottom and maxValue to the top. With height 200 and maxValue 100, a
            // value of 25 sits at y 150.
            float y = getHeight() - (float) value * getHeight() / maxValue;
            if (x == first) {
                path.moveTo(x * step, y);
            } else {
                path.lineTo(x * step, y);
            }
            x++;
        }
        canvas.drawPath(path, paint);
    }
}
