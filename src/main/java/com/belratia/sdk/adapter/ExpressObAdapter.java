/*
 * Wraps an ah delegate behind the TTNativeExpressOb interface, so callers deal only with this
 * package's API types. Each setter builds an anonymous callback for the delegate that relays every
 * event to the caller's listener. Each getter either forwards the delegate's value or turns it
 * into a package model such as VideoControllerDataModel or FilterWordOb. With a null delegate
 * every method does nothing or returns null or 0, and destroy passes teardown on to the same
 * delegate that all other methods share.
 */
package com.belratia.sdk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.ah;
import com.bytedance.sdk.openadsdk.d;
import com.bytedance.sdk.openadsdk.n;
import com.bytedance.sdk.openadsdk.u;
import com.bytedance.sdk.openadsdk.x;
import com.belratia.sdk.api.TTNativeExpressOb;
import com.belratia.sdk.api.TTObAppDownloadListener;
import com.belratia.sdk.api.TTObDislike;
import com.belratia.sdk.api.TTObDislikeDialogAbstract;
import com.belratia.sdk.api.model.FilterWordOb;
import com.belratia.sdk.api.model.VideoControllerDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpressObAdapter implements TTNativeExpressOb {

    /**
     * The wrapped ad object, assigned only in the constructor and never reset, so the null checks
     * below only take effect when the adapter was built with null.
     */
    private ah delegate;

    public ExpressObAdapter(ah delegate) {
        this.delegate = delegate;
    }

    /**
     * Registers an ah.b callback whose four overloads are told apart by their parameters: (View,
     * float, float) relays render success, (View, String, int) relays render failure, a(View, int)
     * relays a click and b(View, int) relays a show. The callback is registered even when listener
     * is null, and it then drops every event instead of throwing.
     */
    @Override
    public void setExpressInteractionListener(final ExpressObInteractionListener listener) {
        if (delegate != null) {
            delegate.a(new ah.b() {
                @Override
                public void a(View view, float width, float height) {
                    if (listener != null)
                        listener.onRenderSuccess(view, width, height);
                }

                @Override
                public void a(View view, String message, int code) {
                    if (listener != null)
                        listener.onRenderFail(view, message, code);
                }

                @Override
                public void a(View view, int type) {
                    if (listener != null)
                        listener.onObClicked(view, type);
                }

                @Override
                public void b(View view, int type) {
                    if (listener != null)
                        listener.onObShow(view, type);
                }
            });
        }
    }

    /**
     * Maps the ah.c callbacks by name and arity: no-arg a is load, a(long, long) is progress with
     * total first and current second, a(int, int) is an error code pair, and b through f are
     * start, pause, continue, complete and retry. A null listener still registers the callback,
     * which then ignores every event.
     */
    @Override
    public void setVideoObListener(final ExpressVideoObListener listener) {
        if (delegate != null) {
            delegate.a(new ah.c() {
                @Override
                public void a() {
                    if (listener != null)
                        listener.onVideoLoad();
                }

                @Override
                public void a(long totalProgress, long currentProgress) {
                    if (listener != null)
                        listener.onProgressUpdate(totalProgress, currentProgress);
                }

                @Override
                public void a(int code, int extraCode) {
                    if (listener != null)
                        listener.onVideoError(code, extraCode);
                }

                @Override
                public void b() {
                    if (listener != null)
                        listener.onVideoObStartPlay();
                }

                @Override
                public void c() {
                    if (listener != null)
                        listener.onVideoObPaused();
                }

                @Override
                public void d() {
                    if (listener != null)
                        listener.onVideoObContinuePlay();
                }

                @Override
                public void e() {
                    if (listener != null)
                        listener.onVideoObComplete();
                }

                @Override
                public void f() {
                    if (listener != null)
                        listener.onClickRetry();
                }
            });
        }
    }

    @Override
    public void render() {
        if (delegate != null) {
            delegate.e();
        }
    }

    /**
     * A new VideoControllerDataModel is built around g() on every call, so two calls return
     * distinct objects rather than a cached one.
     */
    @Override
    public VideoControllerDataModel getVideoModel() {
        return delegate != null ? new VideoControllerDataModel(delegate.g()) : null;
    }

    /**
     * Without a delegate this returns 0, which callers cannot tell apart from a real type value of
     * 0.
     */
    @Override
    public int getInteractionType() {
        return delegate != null ? delegate.d() : 0;
    }

    @Override
    public int getImageMode() {
        return delegate != null ? delegate.b() : 0;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return delegate != null ? delegate.h() : null;
    }

    /**
     * Java resolves this call to the delegate's a(boolean) overload, while setSlideIntervalTime
     * passes an int and so reaches a different a overload.
     */
    @Override
    public void setCanInterruptVideoPlay(boolean canInterruptVideoPlay) {
        if (delegate != null) {
            delegate.a(canInterruptVideoPlay);
        }
    }

    @Override
    public void setSlideIntervalTime(int slideIntervalTime) {
        if (delegate != null) {
            delegate.a(slideIntervalTime);
        }
    }

    @Override
    public void showInteractionExpressOb(Activity act) {
        if (delegate != null) {
            delegate.a(act);
        }
    }

    /**
     * Download events are matched by overload: no-arg a is idle, and a, b and c with four
     * arguments are active, paused and failed. a(long, String, String) is finished and a(String,
     * String) is installed. Byte counts and names pass through unchanged.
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
     * Uses ah.a instead of ah.b: the same four render, click and show relays as the other
     * overload, plus a no-arg a() that reports dismissal.
     */
    @Override
    public void setExpressInteractionListener(final ObInteractionListener listener) {
        if (delegate != null) {
            delegate.a(new ah.a() {
                @Override
                public void a(View view, float width, float height) {
                    if (listener != null)
                        listener.onRenderSuccess(view, width, height);

                }

                @Override
                public void a(View view, String message, int code) {
                    if (listener != null)
                        listener.onRenderFail(view, message, code);
                }

                @Override
                public void a(View view, int type) {
                    if (listener != null)
                        listener.onObClicked(view, type);
                }

                @Override
                public void b(View view, int type) {
                    if (listener != null)
                        listener.onObShow(view, type);
                }

                @Override
                public void a() {
                    if (listener != null)
                        listener.onObDismiss();
                }
            });
        }
    }

    /**
     * The n.a callback's no-arg a() becomes onCancel, and a(int, String) becomes onSelected with
     * code and message in the same order.
     */
    @Override
    public void setDislikeCallback(Activity activity, final TTObDislike.DislikeInteractionCallback callback) {
        if (delegate != null) {
            delegate.a(activity, new n.a() {
                @Override
                public void a() {
                    if (callback != null)
                        callback.onCancel();
                }

                @Override
                public void a(int code, String message) {
                    if (callback != null)
                        callback.onSelected(code, message);
                }
            });
        }
    }

    /**
     * The anonymous x subclass is built with core.m.a() as its constructor argument. Its three
     * methods read the dialog's layout id, list view ids and layout params each time they are
     * called, and fall back to 0, an empty array and null when dialog is null.
     */
    @Override
    public void setDislikeDialog(final TTObDislikeDialogAbstract dialog) {
        if (delegate != null) {
            delegate.a(new x(com.bytedance.sdk.openadsdk.core.m.a()) {
                @Override
                public int a() {
                    return dialog != null ? dialog.getLayoutId() : 0;
                }

                @Override
                public int[] b() {
                    return dialog != null ? dialog.getTTDislikeListViewIds() : new int[0];
                }

                @Override
                public ViewGroup.LayoutParams c() {
                    return dialog != null ? dialog.getLayoutParams() : null;
                }
            });
        }
    }

    /**
     * Forwards the delegate's a() directly and returns null without a delegate.
     */
    @Override
    public View getExpressObView() {
        return delegate != null ? delegate.a() : null;
    }

    // Recursively converts a filter word and its valid options; returns null on any failure.
    private static FilterWordOb convertFilterWord(d origin) {
        try {
            if (origin == null)
                return null;

            FilterWordOb result = new FilterWordOb();
            result.setId(origin.a());
            result.setIsSelected(origin.c());
            result.setName(origin.b());
            List<d> options = origin.d();
            // Child options that convert to null or fail isValid are dropped, so a word keeps only
            // its usable options. For example, options [o1, o2] where reading o2 throws gives a
            // result with just o1.
            if (options != null && options.size() > 0) {
                for (int i = 0; i < options.size(); i++) {
                    FilterWordOb item = convertFilterWord(options.get(i));
                    if (item != null && item.isValid())
                        result.addOption(item);
                }
            }

            return result;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns null when there is no delegate or c() yields null, and an empty list when c() yields
     * an empty list. Unlike nested options, top-level words are not filtered, so a word whose
     * conversion fails shows up as a null element.
     */
    @Override
    public List<FilterWordOb> getFilterWords() {
        List<FilterWordOb> result = new ArrayList<>();
        if (delegate != null && delegate.c() != null) {
            for (d item : delegate.c()) {
                result.add(convertFilterWord(item));
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The delegate reference is kept after this call, so later calls on the adapter still forward
     * to it.
     */
    @Override
    public void destroy() {
        if (delegate != null) {
            delegate.f();
        }
    }
}
