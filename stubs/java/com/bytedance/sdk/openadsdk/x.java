// Stand-in for the ad SDK core's custom dislike dialog layout (obfuscated name "x"); no registry
// serves the SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.ViewGroup;

public abstract class x {
    private final Context context;

    public x(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** layout id */
    public abstract int a();

    /** ids of the list views in the layout that show the reasons */
    public abstract int[] b();

    public abstract ViewGroup.LayoutParams c();
}
