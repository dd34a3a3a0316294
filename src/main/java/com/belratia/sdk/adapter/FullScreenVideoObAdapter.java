package com.belratia.sdk.adapter;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.ab;
import com.belratia.sdk.api.TTFullScreenVideoOb;

/**
 * Forwards each call to the wrapped delegate. A null delegate is allowed, and every method then
 * does nothing.
 */
public class FullScreenVideoObAdapter implements TTFullScreenVideoOb {

    /**
     * May be null; showFullScreenVideoOb then does nothing.
     */
    private ab delegate;

    public FullScreenVideoObAdapter(ab delegate) {
        this.delegate = delegate;
    }

    @Override
    public void showFullScreenVideoOb(Activity act) {
        // Without a delegate, the show request is dropped and nothing reports it.
        if (delegate != null) {
            delegate.a(act);
        }
    }
}
