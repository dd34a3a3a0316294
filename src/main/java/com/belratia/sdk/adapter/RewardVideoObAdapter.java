/*
 * Adapts a reward video ad held by the wrapped delegate to the TTRewardVideoOb interface. Each
 * setter wraps the caller's listener in an anonymous object of the delegate's own callback type
 * and passes that object to the delegate, so events travel from the delegate through the wrapper
 * to the listener. Showing passes the activity and a scene name taken from the enum.
 */
package com.belratia.sdk.adapter;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.ai;
import com.bytedance.sdk.openadsdk.u;
import com.belratia.sdk.api.TTObAppDownloadListener;
import com.belratia.sdk.api.TTRewardVideoOb;
import com.belratia.sdk.api.config.TTObConstant;

/**
 * Forwards each call to the wrapped delegate. A null delegate is allowed, and every method then
 * does nothing.
 */
public class RewardVideoObAdapter implements TTRewardVideoOb {

    /**
     * May be null; each public method checks it first and then does nothing.
     */
    private ai delegate;

    public RewardVideoObAdapter(ai delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setRewardObInteractionListener(final RewardObInteractionListener listener) {
        // Without a delegate the listener is dropped and is never called.
        if (delegate != null) {
            // The no-argument callbacks a to f differ only by name. They map in order to show,
            // bar click, close, complete, error and skip.
            delegate.a(new ai.a() {
                @Override
                public void a() {
                    // The listener is captured when set and checked on every event, so passing
                    // null is accepted and silences all callbacks.
                    if (listener != null)
                        listener.onObShow();
                }

                @Override
                public void b() {
                    if (listener != null)
                        listener.onObVideoBarClick();
                }

                @Override
                public void c() {
                    if (listener != null)
                        listener.onObClose();
                }

                @Override
                public void d() {
                    if (listener != null)
                        listener.onVideoComplete();
                }

                @Override
                public void e() {
                    if (listener != null)
                        listener.onVideoError();
                }

                // The three-argument overload of a carries the reward check result, amount and
                // name through unchanged.
                @Override
                public void a(boolean rewardVerify, int rewardAmount, String rewardName) {
                    if (listener != null)
                        listener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                }

                @Override
                public void f() {
                    if (listener != null)
                        listener.onSkippedVideo();
                }
            });
        }
    }

    @Override
    public void setDownloadListener(final TTObAppDownloadListener listener) {
        if (delegate != null) {
            // The overloads are told apart by their parameters: a with none maps to idle, with two
            // longs and two strings to active, with one long to finished, and with two strings to
            // installed; b and c take the active parameters and map to paused and failed.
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

    @Override
    public void showRewardVideoOb(Activity act, TTObConstant.RitScenes ritScenes, String customizeScenes) {
        // Example: CUSTOMIZE_SCENES with "level_end" sends "level_end", while any other constant
        // sends its enum name and ignores customizeScenes; a null ritScenes fails on name().
        if (delegate != null) {
            // A customized scene is reported under its own name.
            delegate.a(act, ritScenes == TTObConstant.RitScenes.CUSTOMIZE_SCENES ? customizeScenes : ritScenes.name());
        }
    }
}
