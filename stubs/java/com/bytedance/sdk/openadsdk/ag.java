// Stand-in for the ad SDK core's native ad (obfuscated name "ag"); no registry serves the SDK.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

public interface ag {
    /** dislike dialog */
    n a(Activity activity);

    /** dislike dialog in the app's own layout */
    n a(x dialog);

    void a(ViewGroup container, View clickView, a listener);

    void a(ViewGroup container, List<View> clickViews, List<View> creativeViews, View videoView, a listener);

    void a(ViewGroup container, List<View> clickViews, List<View> creativeViews, a listener);

    void a(u listener);

    void b(Activity activity);

    /** video cover */
    ae b();

    /** logo */
    Bitmap c();

    /** title */
    String d();

    /** description */
    String e();

    /** button text */
    String f();

    /** app score */
    int g();

    /** app comment count */
    int h();

    /** app size */
    int i();

    /** source */
    String j();

    /** icon */
    ae k();

    /** images */
    List<ae> l();

    /** interaction type */
    int m();

    /** image mode */
    int n();

    /** dislike reasons */
    List<d> o();

    /** download controller */
    b p();

    /** media extra */
    Map<String, Object> r();

    interface a {
        /** click */
        void a(View view, ag ad);

        /** show */
        void a(ag ad);

        /** creative click */
        void b(View view, ag ad);
    }

    interface b {
        /** pause or resume */
        void a();

        /** cancel */
        void b();
    }
}
