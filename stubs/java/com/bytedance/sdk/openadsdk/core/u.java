// Stand-in for the ad SDK core's ad loader (obfuscated name "core.u", made by reflection with a
// public (Context) constructor); no registry serves the SDK. Every load answers on the main
// thread: placeholder ads, as many as the slot asks for, or an error for a slot without a code id.
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.a;
import com.bytedance.sdk.openadsdk.aa;
import com.bytedance.sdk.openadsdk.ag;
import com.bytedance.sdk.openadsdk.ah;
import com.bytedance.sdk.openadsdk.q;
import com.bytedance.sdk.openadsdk.z;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers each load locally, unlike the real SDK, which requests ads from its server: every answer
 * is posted to the main thread, with placeholder ads (one per slot count for the list loads) or
 * error 40001 when the slot has no code id.
 */
public class u {
    public static final int ERROR_CODE_ID = 40001;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    public u(Context context) {
        this.context = context;
    }

    /** banner express */
    public void c(a slot, q.g listener) {
        a(slot, listener);
    }

    /** express draw feed */
    public void b(a slot, q.g listener) {
        a(slot, listener);
    }

    /** interaction express */
    public void d(a slot, q.g listener) {
        a(slot, listener);
    }

    /** native express */
    public void a(final a slot, final q.g listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                List<ah> ads = new ArrayList<>();
                for (int i = 0; i < slot.getCount(); i++) {
                    ads.add(new ExpressAd(context, slot));
                }
                listener.a(ads);
            }
        });
    }

    /** banner */
    public void a(a slot, final q.a listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.a(new ViewAd(context));
            }
        });
    }

    /** draw feed */
    public void a(final a slot, final q.b listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                List<z> ads = new ArrayList<>();
                for (int i = 0; i < slot.getCount(); i++) {
                    ads.add(new w());
                }
                listener.a(ads);
            }
        });
    }

    /** feed */
    public void a(final a slot, final q.c listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                List<aa> ads = new ArrayList<>();
                for (int i = 0; i < slot.getCount(); i++) {
                    ads.add(new w());
                }
                listener.a(ads);
            }
        });
    }

    /** full-screen video: loaded, then cached */
    public void a(final a slot, final q.d listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.a(new VideoAd(slot));
                listener.a();
            }
        });
    }

    /** interstitial */
    public void a(a slot, final q.e listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.a(new InteractionAd());
            }
        });
    }

    /** native */
    public void a(final a slot, final q.f listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                List<ag> ads = new ArrayList<>();
                for (int i = 0; i < slot.getCount(); i++) {
                    ads.add(new w());
                }
                listener.a(ads);
            }
        });
    }

    /** reward video: loaded, then cached */
    public void a(final a slot, final q.h listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.a(new VideoAd(slot));
                listener.a();
            }
        });
    }

    /** splash */
    public void a(a slot, final q.i listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.a(new ViewAd(context));
            }
        });
    }

    /** splash; the placeholder answers well within any timeout */
    public void a(a slot, q.i listener, int timeout) {
        // The timeout is ignored in this stub, so the splash listener's timeout callback a() is
        // not called here.
        a(slot, listener);
    }

    private void answer(a slot, final q listener, Runnable result) {
        if (TextUtils.isEmpty(slot.getCodeId())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.a(ERROR_CODE_ID, "invalid code id");
                }
            });
        } else {
            handler.post(result);
        }
    }
}
