// Stand-in for the ad SDK core's native ad (obfuscated name "core.w": the native, feed and draw
// feed ad "z"), here a placeholder titled "Ad" with no images, app or video; no registry serves
// the SDK.
package com.bytedance.sdk.openadsdk.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.ae;
import com.bytedance.sdk.openadsdk.ag;
import com.bytedance.sdk.openadsdk.d;
import com.bytedance.sdk.openadsdk.n;
import com.bytedance.sdk.openadsdk.u;
import com.bytedance.sdk.openadsdk.x;
import com.bytedance.sdk.openadsdk.z;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class w implements z {
    private final List<d> reasons = DislikeDialog.placeholderReasons();

    @Override
    public n a(Activity activity) {
        return new DislikeDialog(activity, reasons, null);
    }

    @Override
    public n a(x dialog) {
        return new DislikeDialog(dialog.getContext(), reasons, dialog);
    }

    @Override
    public void a(ViewGroup container, View clickView, ag.a listener) {
        a(container, Collections.singletonList(clickView), null, listener);
    }

    /** The placeholder has no video, so the video view is left alone. */
    @Override
    public void a(ViewGroup container, List<View> clickViews, List<View> creativeViews, View videoView, ag.a listener) {
        a(container, clickViews, creativeViews, listener);
    }

    /**
     * The ad counts as shown once its views are registered.
     */
    @Override
    public void a(ViewGroup container, List<View> clickViews, List<View> creativeViews, final ag.a listener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    listener.a(clicked, w.this);
                }
            });
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        listener.b(clicked, w.this);
                    }
                });
            }
        }
        listener.a(this);
    }

    /** The placeholder downloads no app. */
    @Override
    public void a(u listener) {
    }

    @Override
    public void b(Activity activity) {
    }

    @Override
    public ae b() {
        return null;
    }

    @Override
    public Bitmap c() {
        return null;
    }

    @Override
    public String d() {
        return "Ad";
    }

    @Override
    public String e() {
        return null;
    }

    @Override
    public String f() {
        return null;
    }

    @Override
    public int g() {
        return 0;
    }

    @Override
    public int h() {
        return 0;
    }

    @Override
    public int i() {
        return 0;
    }

    @Override
    public String j() {
        return null;
    }

    @Override
    public ae k() {
        return null;
    }

    @Override
    public List<ae> l() {
        return null;
    }

    /** interaction type: a click on the placeholder opens nothing */
    @Override
    public int m() {
        return 0;
    }

    @Override
    public int n() {
        return 0;
    }

    @Override
    public List<d> o() {
        return reasons;
    }

    /** no download to control */
    @Override
    public b p() {
        return null;
    }

    @Override
    public Map<String, Object> r() {
        return null;
    }
}
