package com.norvarel.open.biz.login.ui.widget.util;

import android.graphics.Rect;

public class TouchHitTester {

    /**
     * Whether a touch at (x, y), in the view's own coordinates, is still on the view given by its
     * bounds, allowing slop pixels around it.
     */
    public static boolean isInside(float x, float y, int slop, Rect bounds) {
        // Only width and height count. Width 100 and slop 8: x from -8 up to, not including, 108
        // is inside.
        return x >= -slop && y >= -slop && x < bounds.width() + slop && y < bounds.height() + slop;
    }
}
