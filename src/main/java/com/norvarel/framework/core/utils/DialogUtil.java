package com.norvarel.framework.core.utils;

import android.view.View;

public class DialogUtil {

    /**
     * Draws the eye to a view with a short pulse (grow by a tenth and back).
     */
    public static void highlightView(final View view) {
        // Grows for 200 ms, then the end action shrinks it back for 200 ms; 400 ms in all.
        view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(200);
            }
        });
    }
}
