// Part of the ad SDK stand-in: the placeholder interstitial (core type "af"), an AdView shown in a
// dialog.
package com.bytedance.sdk.openadsdk.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.bytedance.sdk.openadsdk.af;
import com.bytedance.sdk.openadsdk.u;

import java.util.Map;

public class InteractionAd implements af {
    private af.a listener;

    /** interaction type: a click on the placeholder opens nothing */
    @Override
    public int a() {
        return 0;
    }

    @Override
    public Map<String, Object> b() {
        return null;
    }

    /** The placeholder downloads no app. */
    @Override
    public void a(u listener) {
    }

    @Override
    public void a(af.a listener) {
        this.listener = listener;
    }

    @Override
    public void a(Activity activity) {
        AdView view = new AdView(activity);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (listener != null) listener.a();
            }
        });
        view.showIn(activity, android.R.style.Theme_Dialog).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) listener.c();
            }
        });
        if (listener != null) listener.b();
    }
}
