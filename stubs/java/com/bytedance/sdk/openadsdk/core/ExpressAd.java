// Part of the ad SDK stand-in: the placeholder express ad (core type "ah"). It renders an AdView
// of the slot's size, rotates to a new one every slide interval while shown, and offers the
// dislike dialog on its close mark.
package com.bytedance.sdk.openadsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.ah;
import com.bytedance.sdk.openadsdk.d;
import com.bytedance.sdk.openadsdk.n;
import com.bytedance.sdk.openadsdk.u;
import com.bytedance.sdk.openadsdk.x;

import java.util.List;
import java.util.Map;

public class ExpressAd implements ah {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final com.bytedance.sdk.openadsdk.a slot;
    private final List<d> reasons = DislikeDialog.placeholderReasons();
    private ah.b listener;
    private Activity dislikeActivity;
    private n.a dislikeCallback;
    private x dislikeLayout;
    private int slideInterval;
    private AdView view;
    private boolean destroyed;

    private final Runnable rotate = new Runnable() {
        @Override
        public void run() {
            // Rotates only while the current view is still in a container.
            if (view != null && view.getParent() != null) {
                e();
            }
        }
    };

    public ExpressAd(Context context, com.bytedance.sdk.openadsdk.a slot) {
        this.context = context;
        this.slot = slot;
    }

    @Override
    public void a(ah.b listener) {
        this.listener = listener;
    }

    @Override
    public void a(ah.a listener) {
        this.listener = listener;
    }

    /** The placeholder has no video. */
    @Override
    public void a(ah.c listener) {
    }

    /** The placeholder downloads no app. */
    @Override
    public void a(u listener) {
    }

    @Override
    public void a(x dialog) {
        dislikeLayout = dialog;
    }

    @Override
    public void a(Activity activity, n.a callback) {
        dislikeActivity = activity;
        dislikeCallback = callback;
    }

    @Override
    public void a(Activity activity) {
        a();
        view.showIn(activity, android.R.style.Theme_Dialog).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener instanceof ah.a) ((ah.a) listener).a();
            }
        });
        if (listener != null) listener.b(view, d());
    }

    /** The placeholder has no video. */
    @Override
    public void a(boolean canInterrupt) {
    }

    @Override
    public void a(int interval) {
        slideInterval = interval;
    }

    @Override
    public View a() {
        if (view == null) {
            view = new AdView(context);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (listener != null) listener.a(clicked, d());
                }
            });
            view.setOnCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (dislikeCallback != null) {
                        DislikeDialog dislike = new DislikeDialog(dislikeActivity, reasons, dislikeLayout);
                        dislike.a(dislikeCallback);
                        dislike.a();
                    }
                }
            });
        }
        return view;
    }

    /** image mode: the placeholder is a plain view */
    @Override
    public int b() {
        return 0;
    }

    @Override
    public List<d> c() {
        return reasons;
    }

    /** interaction type: a click on the placeholder opens nothing */
    @Override
    public int d() {
        return 0;
    }

    /**
     * Renders a new view each time; the listener puts it in place, and it counts as shown once it
     * has a parent.
     */
    @Override
    public void e() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                view = null;
                View rendered = a();
                if (listener != null) {
                    listener.a(rendered, slot.getExpressWidth(), slot.getExpressHeight());
                    if (rendered.getParent() != null) listener.b(rendered, d());
                }
                if (slideInterval > 0) {
                    handler.postDelayed(rotate, slideInterval);
                }
            }
        });
    }

    @Override
    public void f() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public Object g() {
        return null;
    }

    @Override
    public Map<String, Object> h() {
        return null;
    }
}
