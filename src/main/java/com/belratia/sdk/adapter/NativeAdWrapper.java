/*
 * Exposes one library native ad object through the public native-ad interface. Getters read fields
 * from nativeAd and convert images and filter words into public model objects. The register and
 * listener methods wrap the caller's listener in anonymous adapters that pass this wrapper, not
 * the inner object, back to the caller. Each method checks nativeAd for null first and returns 0,
 * null or nothing when it is absent. The field is set either by the one-argument constructor, as
 * NativeAdLoader does, or by the no-argument constructor through reflection.
 */
package com.belratia.sdk.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.ae;
import com.bytedance.sdk.openadsdk.ag;
import com.bytedance.sdk.openadsdk.u;
import com.bytedance.sdk.openadsdk.z;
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

/**
 * 对原生广告操作的接口实现
 */

public class NativeAdWrapper implements TTNativeOb {
    /**
     * Package-private and not final; it stays null when the reflection in the no-argument
     * constructor fails or when null is passed in.
     */
    ag nativeAd;

    public NativeAdWrapper() {
        try {
            // Class.newInstance calls the public no-argument constructor of the named class; the
            // result is cast before it is stored, and any caught failure is printed and leaves
            // nativeAd null.
            Class clazz = Class.forName("com.bytedance.sdk.openadsdk.core.w");
            nativeAd = (z) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public NativeAdWrapper(ag nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Converts a word and its options recursively, leaving out any option that converts to null or
     * whose isValid is false. An invalid child therefore drops its whole subtree while its
     * siblings stay: options [A valid, B invalid] yield a word with only A. Any Throwable from a
     * getter or from nested conversion makes this word null.
     */
    private static FilterWordOb convertFilterWord(com.bytedance.sdk.openadsdk.d word) {
        if (word == null) {
            return null;
        }
        try {
            FilterWordOb wordOb = new FilterWordOb();
            wordOb.setId(word.a());
            wordOb.setIsSelected(word.c());
            wordOb.setName(word.b());
            List<com.bytedance.sdk.openadsdk.d> options = word.d();
            if (options != null && options.size() > 0) {
                for (int i = 0; i < options.size(); i++) {
                    FilterWordOb filterWordOb = convertFilterWord(options.get(i));
                    if (filterWordOb != null && filterWordOb.isValid()) {
                        wordOb.addOption(filterWordOb);
                    }
                }
            }
            return wordOb;
        } catch (Throwable e) {
            return null;
        }
    }

    protected static TTObImage convertImage(ae image) {
        // Passes the image's a, b and c values, in that order, to the TTObImage constructor.
        return image == null ? null : new TTObImage(image.a(), image.b(), image.c());
    }

    @Override
    public int getAppCommentNum() {
        return null != nativeAd ? nativeAd.h() : 0;
    }

    @Override
    public int getAppScore() {
        return null != nativeAd ? nativeAd.g() : 0;
    }

    @Override
    public int getAppSize() {
        return null != nativeAd ? nativeAd.i() : 0;
    }

    @Override
    public String getButtonText() {
        return null != nativeAd ? nativeAd.f() : null;
    }

    @Override
    public String getDescription() {
        return null != nativeAd ? nativeAd.e() : null;
    }

    @Override
    public TTObDislike getDislikeDialog(Activity activity) {
        // The wrapper is created even if nativeAd.a returns null; DislikeDialogWrapper then
        // ignores every call.
        return null != nativeAd ? new DislikeDialogWrapper(nativeAd.a(activity)) : null;
    }

    @Override
    public TTObDislike getDislikeDialog(TTObDislikeDialogAbstract dialog) {
        return null != nativeAd ? new DislikeDialogWrapper(nativeAd.a(dialog)) : null;
    }

    @Override
    public TTObDownloadStatusController getDownloadStatusController() {
        // p() is read again on each cancel or change call rather than being kept, so those calls
        // act on whatever object the ad returns at that moment.
        return null != nativeAd && null != nativeAd.p() ? new TTObDownloadStatusController() {
            @Override
            public void cancelDownload() {
                nativeAd.p().b();
            }

            @Override
            public void changeDownloadStatus() {
                nativeAd.p().a();
            }
        } : null;
    }

    @Override
    public List<FilterWordOb> getFilterWords() {
        // Returns null, not an empty list, when the ad or its word list is missing; a word that
        // fails conversion is added as a null entry, so callers must allow for nulls.
        List<FilterWordOb> words = new ArrayList<>();
        if (null != nativeAd && null != nativeAd.o()) {
            for (com.bytedance.sdk.openadsdk.d item : nativeAd.o()) {
                words.add(convertFilterWord(item));
            }
        } else {
            words = null;
        }
        return words;
    }

    @Override
    public TTObImage getIcon() {
        return (null != nativeAd && null != nativeAd.k()) ? convertImage(nativeAd.k()) : null;
    }

    @Override
    public List<TTObImage> getImageList() {
        // Follows the same null-versus-empty rule: null when there is no ad or no image list, an
        // empty source gives an empty list, and a null source image becomes a null entry.
        List<TTObImage> images = new ArrayList<>();
        if (null != nativeAd && null != nativeAd.l()) {
            for (ae image : nativeAd.l()) {
                images.add(convertImage(image));
            }
        } else {
            images = null;
        }
        return images;
    }

    @Override
    public int getImageMode() {
        return null != nativeAd ? nativeAd.n() : 0;
    }

    @Override
    public int getInteractionType() {
        return null != nativeAd ? nativeAd.m() : 0;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return null != nativeAd ? nativeAd.r() : null;
    }

    @Override
    public Bitmap getObLogo() {
        return null != nativeAd ? nativeAd.c() : null;
    }

    @Override
    public View getObView() {
        return null;
    }

    @Override
    public String getSource() {
        return null != nativeAd ? nativeAd.j() : null;
    }

    @Override
    public String getTitle() {
        return null != nativeAd ? nativeAd.d() : null;
    }

    @Nullable
    @Override
    public TTObImage getVideoCoverImage() {
        return (null != nativeAd && null != nativeAd.b()) ? convertImage(nativeAd.b()) : null;
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull View clickView, final ObInteractionListener listener) {
        if (null != nativeAd) {
            // The two-argument a maps to onObClicked, the one-argument a to onObShow and b to
            // onObCreativeClick. Each passes this wrapper, so the caller sees the same object it
            // registered.
            nativeAd.a(container, clickView, new ag.a() {
                @Override
                public void a(View view, ag t) {
                    if (null != listener) {
                        listener.onObClicked(view, NativeAdWrapper.this);
                    }
                }

                @Override
                public void a(ag t) {
                    if (null != listener) {
                        listener.onObShow(NativeAdWrapper.this);
                    }
                }

                @Override
                public void b(View view, ag t) {
                    if (null != listener) {
                        listener.onObCreativeClick(view, NativeAdWrapper.this);
                    }
                }
            });
        }
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> imageOrVideoViews, @Nullable List<View> clickViews, @Nullable View creativeView, final ObInteractionListener listener) {
        if (null != nativeAd) {
            // Uses the same callback mapping as the two-view overload; clickViews and creativeView
            // may be null and are passed to the core unchanged.
            nativeAd.a(container, imageOrVideoViews, clickViews, creativeView, new ag.a() {
                @Override
                public void a(View view, ag t) {
                    if (null != listener) {
                        listener.onObClicked(view, NativeAdWrapper.this);
                    }
                }

                @Override
                public void a(ag t) {
                    if (null != listener) {
                        listener.onObShow(NativeAdWrapper.this);
                    }
                }

                @Override
                public void b(View view, ag t) {
                    if (null != listener) {
                        listener.onObCreativeClick(view, NativeAdWrapper.this);
                    }
                }
            });
        }
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, final ObInteractionListener listener) {
        if (null != nativeAd) {
            // Uses the same mapping again; creativeViews may be null and is passed on as given.
            nativeAd.a(container, clickViews, creativeViews, new ag.a() {
                @Override
                public void a(View view, ag t) {
                    if (null != listener) {
                        listener.onObClicked(view, NativeAdWrapper.this);
                    }
                }

                @Override
                public void a(ag t) {
                    if (null != listener) {
                        listener.onObShow(NativeAdWrapper.this);
                    }
                }

                @Override
                public void b(View view, ag t) {
                    if (null != listener) {
                        listener.onObCreativeClick(view, NativeAdWrapper.this);
                    }
                }
            });
        }
    }

    @Override
    public void setActivityForDownloadApp(@NonNull Activity activity) {
        // The activity is handed over with no check of its own; @NonNull is not enforced at
        // runtime.
        if (null != nativeAd) nativeAd.b(activity);
    }

    @Override
    public void setDownloadListener(final TTObAppDownloadListener listener) {
        if (null != nativeAd) {
            // Each download callback is matched by overload: no-argument a to onIdle,
            // four-argument a to onDownloadActive, three-argument a to onDownloadFinished,
            // two-argument a to onInstalled, b to onDownloadPaused and c to onDownloadFailed. Byte
            // counts and names are passed through unchanged.
            nativeAd.a(new u() {
                @Override
                public void a() {
                    if (null != listener) listener.onIdle();
                }

                @Override
                public void a(long totalBytes, long currBytes, String fileName, String appName) {
                    if (null != listener)
                        listener.onDownloadActive(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void a(long totalBytes, String fileName, String appName) {
                    if (null != listener)
                        listener.onDownloadFinished(totalBytes, fileName, appName);
                }

                @Override
                public void a(String fileName, String appName) {
                    if (null != listener) listener.onInstalled(fileName, appName);
                }

                @Override
                public void b(long totalBytes, long currBytes, String fileName, String appName) {
                    if (null != listener)
                        listener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void c(long totalBytes, long currBytes, String fileName, String appName) {
                    if (null != listener)
                        listener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                }
            });
        }
    }
}
