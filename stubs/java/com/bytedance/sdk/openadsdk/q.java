// Stand-in for the ad SDK core's load callbacks (obfuscated name "q"); no registry serves the SDK.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * Every load callback reports an error through a(code, message).
 */
public interface q {
    void a(int code, String message);

    /** banner */
    interface a extends q {
        void a(v ad);
    }

    /** draw feed */
    interface b extends q {
        void a(List<z> ads);
    }

    /** feed */
    interface c extends q {
        void a(List<aa> ads);
    }

    /** full-screen video: a() when cached */
    interface d extends q {
        void a();

        void a(ab ad);
    }

    /** interstitial */
    interface e extends q {
        void a(af ad);
    }

    /** native */
    interface f extends q {
        void a(List<ag> ads);
    }

    /** express */
    interface g extends q {
        void a(List<ah> ads);
    }

    /** reward video: a() when cached */
    interface h extends q {
        void a();

        void a(ai ad);
    }

    /** splash: a() on timeout */
    interface i extends q {
        void a();

        void a(ak ad);
    }
}
