/*
 * Presents an aa delegate as a TTNativeOb. Text, numbers and the logo bitmap are forwarded from
 * the delegate. Images, filter words and the download controller are converted into this package's
 * types on each call. The registerViewForInteraction overloads pass the caller's views to the
 * delegate with a callback that reports the adapter itself to the listener. Every method checks
 * for a null delegate and then does nothing or returns null or 0.
 */
package com.belratia.sdk.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.aa;
import com.bytedance.sdk.openadsdk.ae;
import com.bytedance.sdk.openadsdk.ag;
import com.bytedance.sdk.openadsdk.d;
import com.bytedance.sdk.openadsdk.u;
import com.belratia.sdk.api.TTNativeOb;
import com.belratia.sdk.api.TTObAppDownloadListener;
import com.belratia.sdk.api.TTObDislike;
import com.belratia.sdk.api.TTObDislikeDialogAbstract;
import com.belratia.sdk.api.TTObDownloadStatusController;
import com.belratia.sdk.api.model.FilterWordOb;
import com.belratia.sdk.api.model.TTObImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeObAdapter implements TTNativeOb {

    /**
     * Package-private and never assigned in this class; until it is set, each method takes its
     * null branch.
     */
    aa delegate;

    /**
     * The ag.a callback maps a(View, ag) to a click, b(View, ag) to a creative click and a(ag) to
     * a show. The ag argument is ignored and NativeObAdapter.this is passed instead, so listeners
     * receive the object they registered on.
     */
    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container,
                                           @NonNull List<View> clickableViews,
                                           @Nullable List<View> creativeViews,
                                           final ObInteractionListener listener) {
        if (delegate != null) {
            delegate.a(container, clickableViews, creativeViews, new ag.a() {
                @Override
                public void a(View view, ag ad) {
                    if (listener != null)
                        listener.onObClicked(view, NativeObAdapter.this);
                }

                @Override
                public void b(View view, ag ad) {
                    if (listener != null)
                        listener.onObCreativeClick(view, NativeObAdapter.this);
                }

                @Override
                public void a(ag ad) {
                    if (listener != null)
                        listener.onObShow(NativeObAdapter.this);
                }
            });
        }
    }

    /**
     * Same callback mapping as the first overload; videoView, which may be null, is passed through
     * to the delegate's five-argument a.
     */
    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container,
                                           @NonNull List<View> clickableViews,
                                           @Nullable List<View> creativeViews,
                                           @Nullable View videoView,
                                           final ObInteractionListener listener) {
        if (delegate != null) {
            delegate.a(container, clickableViews, creativeViews, videoView, new ag.a() {
                @Override
                public void a(View view, ag ad) {
                    if (listener != null)
                        listener.onObClicked(view, NativeObAdapter.this);
                }

                @Override
                public void b(View view, ag ad) {
                    if (listener != null)
                        listener.onObCreativeClick(view, NativeObAdapter.this);
                }

                @Override
                public void a(ag ad) {
                    if (listener != null)
                        listener.onObShow(NativeObAdapter.this);
                }
            });
        }
    }

    /**
     * Single click view form, which reaches the delegate's three-argument a with the same click,
     * creative click and show mapping.
     */
    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container,
                                           @NonNull View clickView,
                                           final ObInteractionListener listener) {
        if (delegate != null) {
            delegate.a(container, clickView, new ag.a() {
                @Override
                public void a(View view, ag ad) {
                    if (listener != null)
                        listener.onObClicked(view, NativeObAdapter.this);
                }

                @Override
                public void b(View view, ag ad) {
                    if (listener != null)
                        listener.onObCreativeClick(view, NativeObAdapter.this);
                }

                @Override
                public void a(ag ad) {
                    if (listener != null)
                        listener.onObShow(NativeObAdapter.this);
                }
            });
        }
    }

    @Override
    public View getObView() {
        return null;
    }

    @Override
    public String getTitle() {
        return delegate != null ? delegate.d() : null;
    }

    @Override
    public String getDescription() {
        return delegate != null ? delegate.e() : null;
    }

    @Override
    public String getButtonText() {
        return delegate != null ? delegate.f() : null;
    }

    @Override
    public int getImageMode() {
        return delegate != null ? delegate.n() : 0;
    }

    @Override
    public Bitmap getObLogo() {
        return delegate != null ? delegate.c() : null;
    }

    /**
     * Returns null when there is no delegate or l() is null, and an empty list when l() is empty.
     * A null element from l() becomes a null entry, because convertImage returns null for it.
     */
    @Override
    public List<TTObImage> getImageList() {
        List<TTObImage> result = new ArrayList<>();
        if (delegate != null && delegate.l() != null) {
            for (ae item : delegate.l()) {
                result.add(convertImage(item));
            }
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public int getInteractionType() {
        return delegate != null ? delegate.m() : 0;
    }

    /**
     * The controller is created only when p() is non-null at this moment. Each of its methods
     * calls delegate.p() again when invoked instead of keeping the first result: cancelDownload
     * maps to b() and changeDownloadStatus to a().
     */
    @Override
    public TTObDownloadStatusController getDownloadStatusController() {
        if (delegate != null && delegate.p() != null) {
            return new TTObDownloadStatusController() {
                @Override
                public void cancelDownload() {
                    delegate.p().b();
                }

                @Override
                public void changeDownloadStatus() {
                    delegate.p().a();
                }
            };
        }
        return null;
    }

    /**
     * A new TTObImage is built on each call; getVideoCoverImage below does the same with b().
     */
    @Override
    public TTObImage getIcon() {
        return delegate != null && delegate.k() != null ? convertImage(delegate.k()) : null;
    }

    @Override
    public String getSource() {
        return delegate != null ? delegate.j() : null;
    }

    @Override
    public int getAppScore() {
        return delegate != null ? delegate.g() : 0;
    }

    @Override
    public int getAppCommentNum() {
        return delegate != null ? delegate.h() : 0;
    }

    @Override
    public int getAppSize() {
        return delegate != null ? delegate.i() : 0;
    }

    @Nullable
    @Override
    public TTObImage getVideoCoverImage() {
        return delegate != null && delegate.b() != null ? convertImage(delegate.b()) : null;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return delegate != null ? delegate.r() : null;
    }

    /**
     * Same download overload mapping as the other adapters: no-arg a is idle, the four-argument a,
     * b and c are active, paused and failed, the three-argument a is finished and the two-argument
     * a is installed.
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
     * Uses the delegate's b(Activity); the a(Activity) overload is the one getDislikeDialog calls.
     */
    @Override
    public void setActivityForDownloadApp(@NonNull Activity activity) {
        if (delegate != null) {
            delegate.b(activity);
        }
    }

    /**
     * Each call wraps the delegate's result in a new DislikeDialogWrapper, and the wrapper is
     * built even if the delegate returns null.
     */
    @Override
    public TTObDislike getDislikeDialog(Activity act) {
        if (delegate != null) {
            return new DislikeDialogWrapper(delegate.a(act));
        }
        return null;
    }

    /**
     * Passes the caller's dialog to the delegate's a overload for TTObDislikeDialogAbstract and
     * wraps the result the same way.
     */
    @Override
    public TTObDislike getDislikeDialog(TTObDislikeDialogAbstract dialog) {
        return delegate != null ? new DislikeDialogWrapper(delegate.a(dialog)) : null;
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
            // Invalid or failed child options are skipped, so a word keeps only options that
            // convert and pass isValid.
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
     * Returns null when there is no delegate or o() yields null, and an empty list when o() is
     * empty. Top-level words are not filtered, so a failed conversion appears as a null element.
     */
    @Override
    public List<FilterWordOb> getFilterWords() {
        List<FilterWordOb> result = new ArrayList<>();
        if (delegate != null && delegate.o() != null) {
            for (d item : delegate.o()) {
                result.add(convertFilterWord(item));
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * A null image gives null; otherwise a(), b() and c() are passed to TTObImage's constructor in
     * that order.
     */
    protected static TTObImage convertImage(ae origin) {
        if (origin == null)
            return null;
        return new TTObImage(origin.a(), origin.b(), origin.c());
    }
}
