package com.norvarel.qukan.ui.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container; setEnabled(false) stops the pull while a child (SlideShowView) is
 * being dragged.
 */
public class CustomRefreshLayout extends SwipeRefreshLayout {

    public CustomRefreshLayout(Context context) {
        super(context);
    }

    /**
     * Both constructors only pass through; the pull itself is SwipeRefreshLayout's own.
     */
    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
