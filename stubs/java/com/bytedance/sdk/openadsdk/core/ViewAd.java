// Part of the ad SDK stand-in: the placeholder banner and splash ads (core types "v" and "ak"),
// an AdView the app puts in place itself.
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.ak;
import com.bytedance.sdk.openadsdk.v;

public class ViewAd implements v, ak {
    private final AdView view;

    public ViewAd(Context context) {
        view = new AdView(context);
    }

    @Override
    public View a() {
        return view;
    }
}
