/*
 * Zooms by scaling and translating the view itself around its centre. The two gesture detectors
 * feed zoomTo and panBy, which clamp the scale and the offset after every change.
 */
package com.norvarel.qukan.ui.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.norvarel.qukan.ui.imageloader.view.NetworkImageView;

/**
 * Network image that zooms with a pinch or a double tap (up to 3x) and pans while zoomed; the
 * parent pager gets the swipes only at normal size.
 */
public class PhotoView extends NetworkImageView {

    private static final float MAX_SCALE = 3f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the previous event, so it multiplies the current
                // scale. For example, 2.8 * 1.2 = 3.36 is clamped to 3.
                zoomTo(getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 goes back to 1; otherwise it jumps to MAX_SCALE.
                zoomTo(getScaleX() > 1f ? 1f : MAX_SCALE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the last position minus the current one, so they are
                // negated to move the image with the finger. At scale 1 the clamp holds it still.
                panBy(-distanceX, -distanceY);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScaleX() > 1f);
        }
        return true;
    }

    private void zoomTo(float scale) {
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        setScaleX(scale);
        setScaleY(scale);
        // Clamps the offset again for the new scale, so zooming back to 1 also recentres the
        // image.
        panBy(0, 0);
    }

    /**
     * Moves the zoomed image, keeping its edges outside the view's bounds.
     */
    private void panBy(float dx, float dy) {
        // With the default centre pivot, a scaled view overhangs each side by (scale - 1) * width
        // / 2. Width 1000 at scale 2 allows a shift of up to 500 either way.
        float maxX = (getScaleX() - 1f) * getWidth() / 2f;
        float maxY = (getScaleY() - 1f) * getHeight() / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }
}
