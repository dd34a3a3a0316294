// Stand-in for the refresh-layout library's DensityUtil (com.scwang.smartrefresh); no registry
// serves that library: dp to pixels on the device's screen.
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class DensityUtil {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
