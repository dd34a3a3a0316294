/*
 * Takes every touch in the group and handles it itself. A down records the finger's raw screen
 * position and the view's own position. A move farther than the system touch slop turns the
 * gesture into a drag. The up either reports a click or, after a drag with adsorb on, animates the
 * view to an edge. The down resets the per-gesture fields from downX to dragging.
 */
package com.norvarel.qu.open.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A floating button the user can drag within its parent; a touch that does not move is a click.
 * With adsorb on, a dragged button settles at the nearer side edge.
 */
public class DragViewGroup extends FrameLayout {

    public interface OnDragClickListener {
        void onClick(View view);
    }

    private final int touchSlop;
    private boolean adsorbEnable;
    private OnDragClickListener listener;
    private float downX;
    private float downY;
    private float startX;
    private float startY;
    private boolean dragging;

    public DragViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdsorbEnable(boolean adsorbEnable) {
        this.adsorbEnable = adsorbEnable;
    }

    public void setOnDragClickListener(OnDragClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends each gesture to onTouchEvent below, so children never get touches;
        // the whole group acts as one button.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once the offset passes the slop, the gesture stays a drag until the next down;
                // with a slop of 8, an offset of (6, 8) is 10 px away and starts the drag.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    ViewGroup parent = (ViewGroup) getParent();
                    // Clamped to [0, parent size − own size], so the view never leaves its parent.
                    setX(Math.max(0, Math.min(startX + dx, parent.getWidth() - getWidth())));
                    setY(Math.max(0, Math.min(startY + dy, parent.getHeight() - getHeight())));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (listener != null) {
                        listener.onClick(this);
                    }
                } else if (adsorbEnable) {
                    int parentWidth = ((ViewGroup) getParent()).getWidth();
                    // Compares the view's centre with the parent's centre. In a 1080 px wide
                    // parent, a 100 px view at x=400 has its centre at 450, which is below 540, so
                    // it slides to x=0.
                    boolean left = getX() + getWidth() / 2f < parentWidth / 2f;
                    animate().x(left ? 0 : parentWidth - getWidth()).setDuration(200).start();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
