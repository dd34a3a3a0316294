package com.belratia.sdk.adapter;

import com.bytedance.sdk.openadsdk.z;
import com.belratia.sdk.api.TTDrawFeedOb;

/**
 * A draw feed ad is a native ad; NativeAdWrapper forwards every call.
 */
public class DrawFeedObAdapter extends NativeAdWrapper implements TTDrawFeedOb {

    public DrawFeedObAdapter(z delegate) {
        // The delegate is handed to NativeAdWrapper, which does all the forwarding.
        super(delegate);
    }
}
