/*
 * Adapts an af delegate to the TTInteractionOb interface. Getters forward the delegate's values,
 * falling back to 0 or null, and the two listener setters each register an anonymous callback that
 * relays delegate events to the caller's listener, dropping them when that listener is null. When
 * the delegate is null, every method does nothing.
 */
package com.belratia.sdk.adapter;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.af;
import com.bytedance.sdk.openadsdk.u;
import com.belratia.sdk.api.TTInteractionOb;
import com.belratia.sdk.api.TTObAppDownloadListener;

import java.util.Map;

public class InteractionObAdapter implements TTInteractionOb {

    /**
     * Assigned only in the constructor, so a null here makes every method take its fallback branch
     * for the adapter's whole life.
     */
    private af delegate;

    public InteractionObAdapter(af delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns 0 when there is no delegate, which looks the same as a real interaction type of 0.
     */
    @Override
    public int getInteractionType() {
        return delegate != null ? delegate.a() : 0;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return delegate != null ? delegate.b() : null;
    }

    /**
     * Download events are matched by overload: no-arg a is idle, the four-argument a, b and c are
     * active, paused and failed, the three-argument a is finished and the two-argument a is
     * installed.
     */
    @Override
    public void setDownloadListener(final TTObAppDownloadListener listener) {
        if (delegate != null) {
            delegate.a(new u() {
                @Override
                public void a() {
                    if (listener != null)
                        listener.onIdle();
                }

                @Override
                public void a(long totalBytes, long currBytes, String fileName, String appName) {
                    if (listener != null)
                        listener.onDownloadActive(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void b(long totalBytes, long currBytes, String fileName, String appName) {
                    if (listener != null)
                        listener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void c(long totalBytes, long currBytes, String fileName, String appName) {
                    if (listener != null)
                        listener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void a(long totalBytes, String fileName, String appName) {
                    if (listener != null)
                        listener.onDownloadFinished(totalBytes, fileName, appName);
                }

                @Override
                public void a(String fileName, String appName) {
                    if (listener != null)
                        listener.onInstalled(fileName, appName);
                }
            });
        }
    }

    /**
     * The three no-arg af.a methods map a to a click, b to a show and c to a dismissal. Unlike the
     * express adapter, none of these callbacks carries a View.
     */
    @Override
    public void setObInteractionListener(final ObInteractionListener listener) {
        if (delegate != null) {
            delegate.a(new af.a() {
                @Override
                public void a() {
                    if (listener != null)
                        listener.onObClicked();
                }

                @Override
                public void b() {
                    if (listener != null)
                        listener.onObShow();
                }

                @Override
                public void c() {
                    if (listener != null)
                        listener.onObDismiss();
                }
            });
        }
    }

    /**
     * Hands the activity straight to the delegate's a(Activity); nothing happens without a
     * delegate.
     */
    @Override
    public void showInteractionOb(Activity act) {
        if (delegate != null) {
            delegate.a(act);
        }
    }

}
