// Part of the ad SDK stand-in: the placeholder full-screen and reward video (core types "ab" and
// "ai"): a full-screen AdView that "plays" for PLAY_MILLIS; closing it earlier skips the video and
// its reward.
package com.bytedance.sdk.openadsdk.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.ab;
import com.bytedance.sdk.openadsdk.ai;
import com.bytedance.sdk.openadsdk.u;

/**
 * Plays no video, unlike the SDK it imitates: showing opens a full-screen AdView, and after
 * PLAY_MILLIS the video is marked complete and the slot's reward is granted; dismissing it earlier
 * cancels that and reports a skip instead.
 */
public class VideoAd implements ab, ai {
    static final long PLAY_MILLIS = 15 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final com.bytedance.sdk.openadsdk.a slot;
    private ai.a listener;
    private boolean complete;

    public VideoAd(com.bytedance.sdk.openadsdk.a slot) {
        this.slot = slot;
    }

    @Override
    public void a(ai.a listener) {
        this.listener = listener;
    }

    /** The placeholder downloads no app. */
    @Override
    public void a(u listener) {
    }

    @Override
    public void a(Activity activity) {
        a(activity, null);
    }

    @Override
    public void a(Activity activity, String scene) {
        AdView view = new AdView(activity);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (listener != null) listener.b();
            }
        });
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                complete = true;
                if (listener != null) {
                    listener.d();
                    listener.a(true, slot.getRewardAmount(), slot.getRewardName());
                }
            }
        };
        view.showIn(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(end);
                if (listener != null) {
                    if (!complete) listener.f();
                    listener.c();
                }
            }
        });
        handler.postDelayed(end, PLAY_MILLIS);
        if (listener != null) listener.a();
    }
}
