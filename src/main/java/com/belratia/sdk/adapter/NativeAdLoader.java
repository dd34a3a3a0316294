/*
 * Turns each public load request into a call on a core loader that is built by reflection from the
 * Context, after converting the public slot through buildAdSlot. Each request passes an anonymous
 * listener that wraps the library's results in adapter objects before handing them to the caller's
 * listener. Error codes and messages are forwarded unchanged. If reflective construction failed,
 * coreLoader is null and every load call returns without calling any listener, so the caller gets
 * neither a result nor an error. This class adds no threading of its own.
 */
package com.belratia.sdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.aa;
import com.bytedance.sdk.openadsdk.ab;
import com.bytedance.sdk.openadsdk.af;
import com.bytedance.sdk.openadsdk.ag;
import com.bytedance.sdk.openadsdk.ah;
import com.bytedance.sdk.openadsdk.ai;
import com.bytedance.sdk.openadsdk.ak;
import com.bytedance.sdk.openadsdk.core.u;
import com.bytedance.sdk.openadsdk.q;
import com.bytedance.sdk.openadsdk.v;
import com.bytedance.sdk.openadsdk.z;
import com.belratia.sdk.api.TTDrawFeedOb;
import com.belratia.sdk.api.TTFeedOb;
import com.belratia.sdk.api.TTNativeExpressOb;
import com.belratia.sdk.api.TTNativeOb;
import com.belratia.sdk.api.TTObNative;
import com.belratia.sdk.api.model.TTObSlot;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader implements TTObNative {

    /**
     * Null when construction failed; each load method checks it first and returns without doing
     * anything when it is null.
     */
    private u coreLoader;
    /**
     * 通过反射构造 {@link u} 对象
     */
    NativeAdLoader(Context context) {
        try {
            // getConstructor finds only a public constructor taking exactly one Context; the
            // context is passed through unchecked, so a null context reaches that constructor as
            // is.
            Class clazz = Class.forName("com.bytedance.sdk.openadsdk.core.u");
            Constructor constructor = clazz.getConstructor(Context.class);
            constructor.setAccessible(true);
            coreLoader = (u) constructor.newInstance(context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private com.bytedance.sdk.openadsdk.a buildAdSlot(@NonNull TTObSlot slot) {
        return new com.bytedance.sdk.openadsdk.a.a_2()
                .a(slot.getCodeId())
                .a(slot.isSupportDeepLink())
                .a(slot.isSupportDeepLink())
                .a(slot.getImgAcceptedWidth(), slot.getImgAcceptedHeight())
                .a(slot.getObCount())
                .c(slot.getMediaExtra())
                .d(slot.getNativeObType())
                .a(slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight())
                .c(slot.getOrientation())
                .b(slot.getRewardAmount())
                .d(slot.getUserID())
                .b(slot.getRewardName())
                .a();
    }

    @Override
    public void loadBannerExpressOb(TTObSlot slot, @NonNull final NativeExpressObListener listener) {
        // The slot is converted only inside the null check, so with a null core even a null slot
        // raises no error. Banner express calls c on the core, draw express b, interaction express
        // d and plain native express a. All four use the same q.g listener shape.
        if (null != coreLoader) coreLoader.c(buildAdSlot(slot), new q.g() {
            @Override
            public void a(int code, String message) {
                if (null != listener) listener.onError(code, message);
            }

            @Override
            public void a(List<ah> ads) {
                if (null != listener) {
                    // Items are wrapped in new ExpressObAdapter objects in their original order.
                    // The list is iterated directly, so it must be non-null, and an empty list
                    // reaches the listener as an empty result list.
                    List<TTNativeExpressOb> tempAds = new ArrayList<>();
                    for (ah item : ads) {
                        tempAds.add(new ExpressObAdapter(item));
                    }
                    listener.onNativeExpressObLoad(tempAds);
                }
            }
        });
    }

    @Override
    public void loadBannerOb(TTObSlot slot, @NonNull final BannerObListener listener) {
        if (null != coreLoader) {
            // A single banner object v is wrapped in a BannerObAdapter; unlike the list-based
            // loads, no list is built.
            coreLoader.a(buildAdSlot(slot), new q.a() {
                @Override
                public void a(int code, String message) {
                    if (null != listener) listener.onError(code, message);
                }

                @Override
                public void a(v ad) {
                    if (null != listener) listener.onBannerObLoad(new BannerObAdapter(ad));
                }
            });
        }
    }

    @Override
    public void loadDrawFeedOb(TTObSlot slot, @NonNull final DrawFeedObListener listener) {
        // Each draw-feed item z becomes a DrawFeedObAdapter, keeping order; the same non-null list
        // rule as the express loads applies.
        if (null != coreLoader) coreLoader.a(buildAdSlot(slot), new q.b() {
            @Override
            public void a(int code, String message) {
                if (null != listener) listener.onError(code, message);
            }

            @Override
            public void a(List<z> list) {
                if (null != listener) {
                    List<TTDrawFeedOb> tempAds = new ArrayList<>();
                    for (z item : list) {
                        tempAds.add(new DrawFeedObAdapter(item));
                    }
                    listener.onDrawFeedObLoad(tempAds);
                }
            }
        });
    }

    @Override
    public void loadExpressDrawFeedOb(TTObSlot slot, @NonNull final NativeExpressObListener listener) {
        // Same conversion as the banner express load; only the core method differs, here b.
        if (null != coreLoader) coreLoader.b(buildAdSlot(slot), new q.g() {
            @Override
            public void a(int code, String message) {
                if (null != listener) listener.onError(code, message);
            }

            @Override
            public void a(List<ah> ads) {
                if (null != listener) {
                    List<TTNativeExpressOb> tempAds = new ArrayList<>();
                    for (ah item : ads) {
                        tempAds.add(new ExpressObAdapter(item));
                    }
                    listener.onNativeExpressObLoad(tempAds);
                }
            }
        });
    }

    @Override
    public void loadFeedOb(TTObSlot slot, @NonNull final FeedObListener listener) {
        // Each feed item aa is wrapped in a FeedObAdapter in order before onFeedObLoad is called
        // once with the whole list.
        if (null != coreLoader) coreLoader.a(buildAdSlot(slot), new q.c() {
            @Override
            public void a(int code, String message) {
                if (null != listener) listener.onError(code, message);
            }

            @Override
            public void a(List<aa> ads) {
                if (null != listener) {
                    List<TTFeedOb> tempAds = new ArrayList<>();
                    for (aa item : ads) {
                        tempAds.add(new FeedObAdapter(item));
                    }
                    listener.onFeedObLoad(tempAds);
                }
            }
        });
    }

    @Override
    public void loadFullScreenVideoOb(TTObSlot slot, @NonNull final FullScreenVideoObListener listener) {
        // The no-argument a maps to onFullScreenVideoCached, separately from the load callback
        // that carries the ad; the caller's listener sees these in whatever order the core calls
        // them.
        if (null != coreLoader) coreLoader.a(buildAdSlot(slot), new q.d() {
            @Override
            public void a() {
                if (null != listener) listener.onFullScreenVideoCached();
            }

            @Override
            public void a(int code, String message) {
                if (null != listener) listener.onError(code, message);
            }

            @Override
            public void a(ab ad) {
                if (null != listener)
                    listener.onFullScreenVideoObLoad(new FullScreenVideoObAdapter(ad));
            }
        });
    }

    @Override
    public void loadInteractionExpressOb(TTObSlot slot, @NonNull final NativeExpressObListener listener) {
        // Interaction express results go through d and are converted exactly like the other
        // express loads.
        if (null != coreLoader) coreLoader.d(buildAdSlot(slot), new q.g() {
            @Override
            public void a(int code, String message) {
                if (null != listener) listener.onError(code, message);
            }

            @Override
            public void a(List<ah> ads) {
                if (null != listener) {
                    List<TTNativeExpressOb> tempAds = new ArrayList<>();
                    for (ah item : ads) {
                        tempAds.add(new ExpressObAdapter(item));
                    }
                    listener.onNativeExpressObLoad(tempAds);
                }
            }
        });
    }

    @Override
    public void loadInteractionOb(TTObSlot slot, @NonNull final InteractionObListener listener) {
        // A single interaction object af is wrapped in an InteractionObAdapter and passed to
        // onInteractionObLoad.
        if (null != coreLoader) coreLoader.a(buildAdSlot(slot), new q.e() {
            @Override
            public void a(int code, String message) {
                if (null != listener) listener.onError(code, message);
            }

            @Override
            public void a(af ad) {
                if (null != listener)
                    listener.onInteractionObLoad(new InteractionObAdapter(ad));
            }
        });
    }

    @Override
    public void loadNativeExpressOb(TTObSlot slot, @NonNull final NativeExpressObListener listener) {
        // Plain native express goes through a with the q.g listener; the results are converted as
        // in the other express loads.
        if (null != coreLoader) coreLoader.a(buildAdSlot(slot), new q.g() {
            @Override
            public void a(int code, String message) {
                if (null != listener) listener.onError(code, message);
            }

            @Override
            public void a(List<ah> ads) {
                if (null != listener) {
                    List<TTNativeExpressOb> tempAds = new ArrayList<>();
                    for (ah item : ads) {
                        tempAds.add(new ExpressObAdapter(item));
                    }
                    listener.onNativeExpressObLoad(tempAds);
                }
            }
        });
    }

    @Override
    public void loadNativeOb(TTObSlot slot, @NonNull final NativeObListener listener) {
        // Each ag item is wrapped in a NativeAdWrapper, the same class whose getters and register
        // methods then serve the caller.
        if (null != coreLoader) coreLoader.a(buildAdSlot(slot), new q.f() {
            @Override
            public void a(int code, String message) {
                if (null != listener) listener.onError(code, message);
            }

            @Override
            public void a(List<ag> list) {
                if (null != listener) {
                    List<TTNativeOb> tempAds = new ArrayList<>();
                    for (ag item : list) {
                        tempAds.add(new NativeAdWrapper(item));
                    }
                    listener.onNativeObLoad(tempAds);
                }
            }
        });
    }

    @Override
    public void loadRewardVideoOb(TTObSlot slot, @NonNull final RewardVideoObListener listener) {
        // As with full-screen video, the no-argument a maps to onRewardVideoCached, while a(ai)
        // delivers the wrapped ad.
        if (null != coreLoader) coreLoader.a(buildAdSlot(slot), new q.h() {
            @Override
            public void a() {
                if (null != listener) listener.onRewardVideoCached();
            }

            @Override
            public void a(int code, String message) {
                if (null != listener) listener.onError(code, message);
            }

            @Override
            public void a(ai ad) {
                if (null != listener)
                    listener.onRewardVideoObLoad(new RewardVideoObAdapter(ad));
            }
        });
    }

    @Override
    public void loadSplashOb(TTObSlot slot, @NonNull final SplashObListener listener) {
        // Here the no-argument a maps to onTimeout, not to a cached event; the meaning of that
        // signature depends on the listener type, q.i in this case.
        if (null != coreLoader) coreLoader.a(buildAdSlot(slot), new q.i() {
            @Override
            public void a() {
                if (null != listener) listener.onTimeout();
            }

            @Override
            public void a(int code, String message) {
                if (null != listener) listener.onError(code, message);
            }

            @Override
            public void a(ak ad) {
                if (null != listener) listener.onSplashObLoad(new SplashObAdapter(ad));
            }
        });
    }

    @Override
    public void loadSplashOb(TTObSlot slot, @NonNull final SplashObListener listener, int tolerateTimeout) {
        // Uses the same callback mapping as the two-argument overload; tolerateTimeout is passed
        // unchanged as an extra argument to the core, with no range check here.
        if (null != coreLoader) coreLoader.a(buildAdSlot(slot), new q.i() {
            @Override
            public void a() {
                if (null != listener) listener.onTimeout();
            }

            @Override
            public void a(int code, String message) {
                if (null != listener) listener.onError(code, message);
            }

            @Override
            public void a(ak ad) {
                if (null != listener) listener.onSplashObLoad(new SplashObAdapter(ad));
            }
        }, tolerateTimeout);
    }
}
