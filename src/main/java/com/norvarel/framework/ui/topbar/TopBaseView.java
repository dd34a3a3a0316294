package com.norvarel.framework.ui.topbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the top-bar views; each inflates its own layout into itself.
 */
public abstract class TopBaseView extends FrameLayout {

    /**
     * There is no constructor with only a Context; subclasses are built with an AttributeSet, for
     * example from a layout.
     */
    public TopBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TopBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
