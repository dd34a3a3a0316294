package com.belratia.sdk.adapter;

import android.view.View;

import com.bytedance.sdk.openadsdk.v;
import com.belratia.sdk.api.TTBannerOb;

/**
 * Forwards each call to the wrapped delegate. A null delegate is allowed, and every method then
 * returns null.
 */
public class BannerObAdapter implements TTBannerOb {

    /**
     * Null when the adapter was built without a delegate; getBannerView checks for that on each
     * call.
     */
    private v delegate;

    public BannerObAdapter(v delegate) {
        this.delegate = delegate;
    }

    @Override
    public View getBannerView() {
        // With no delegate there is no view, so callers must handle a null banner view.
        return delegate != null ? delegate.a() : null;
    }
}
