package com.norvarel.qukan.ui.imageloader.options;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtils {

    /**
     * True when the id names a colour resource (placeholders made from it are drawn as shapes).
     */
    public static boolean isValidResource(Context context, int resId) {
        // 0 is never a valid resource id, so it is rejected without a lookup.
        if (context == null || resId == 0) {
            return false;
        }
        try {
            return "color".equals(context.getResources().getResourceTypeName(resId));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
