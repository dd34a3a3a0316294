package com.belratia.sdk.adapter;

import android.view.View;

import com.bytedance.sdk.openadsdk.ak;
import com.belratia.sdk.api.TTSplashOb;

/**
 * Forwards each call to the wrapped delegate. A null delegate is allowed, and every method then
 * returns null.
 */
public class SplashObAdapter implements TTSplashOb {

    /**
     * May be null; getSplashView then returns null.
     */
    private ak delegate;

    public SplashObAdapter(ak delegate) {
        this.delegate = delegate;
    }

    @Override
    public View getSplashView() {
        // Callers must handle a null view when there is no delegate.
        return delegate != null ? delegate.a() : null;
    }
}
