package com.belratia.sdk.adapter;

import com.bytedance.sdk.openadsdk.aa;
import com.belratia.sdk.api.TTFeedOb;

/**
 * A feed ad is a native ad; NativeObAdapter forwards every call to the delegate set here.
 */
public class FeedObAdapter extends NativeObAdapter implements TTFeedOb {

    public FeedObAdapter(aa delegate) {
        // This field is declared in NativeObAdapter, not here; setting it is all this subclass
        // does.
        this.delegate = delegate;
    }
}
