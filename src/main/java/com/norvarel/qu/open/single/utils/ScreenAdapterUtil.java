package com.norvarel.qu.open.single.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class ScreenAdapterUtil {

    /**
     * Whether the screen has a notch (display cutout); known once the window is attached.
     */
    public static boolean hasNotchScreen(Activity activity) {
        // Display cutouts exist only from API 28 (P); earlier devices always answer false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Insets are null before the window is attached, which reads as no notch.
        return insets != null && insets.getDisplayCutout() != null;
    }
}
