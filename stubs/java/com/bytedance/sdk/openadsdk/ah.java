// Stand-in for the ad SDK core's express ad (obfuscated name "ah"); no registry serves the SDK.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import java.util.List;
import java.util.Map;

public interface ah {
    void a(b listener);

    void a(a listener);

    void a(c listener);

    void a(u listener);

    void a(x dialog);

    void a(Activity activity, n.a callback);

    /** show as an interstitial */
    void a(Activity activity);

    /** can interrupt video */
    void a(boolean canInterrupt);

    /** slide interval in ms */
    void a(int interval);

    /** the ad view */
    View a();

    /** image mode */
    int b();

    /** dislike reasons */
    List<d> c();

    /** interaction type */
    int d();

    /** render */
    void e();

    /** destroy */
    void f();

    /** video model, null for an ad without video */
    Object g();

    /** media extra */
    Map<String, Object> h();

    interface b {
        /** rendered */
        void a(View view, float width, float height);

        /** render failed */
        void a(View view, String message, int code);

        /** click */
        void a(View view, int type);

        /** show */
        void b(View view, int type);
    }

    interface a extends b {
        /** dismiss */
        void a();
    }

    interface c {
        void a();

        void a(long total, long current);

        void a(int code, int extraCode);

        void b();

        void c();

        void d();

        void e();

        void f();
    }
}
