package com.norvarel.qu.open.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of the runtime's floating menu.
 */
public class FrameImageView extends ImageView {

    /**
     * Only the layout constructor exists, so the view can only be inflated.
     */
    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
