package com.norvarel.game.common.upgrade;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar of the upgrade download, fed with the downloaded share (0..1).
 */
public class UpgradeProgressBar extends ProgressBar {

    public UpgradeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public void setProgress(double rate) {
        // The rate 0..1 is scaled to 0..100 and rounded: 0.374 gives 37. ProgressBar clamps values
        // outside its range.
        setProgress((int) Math.round(rate * getMax()));
    }
}
