// Stand-in for the splash ad SDK (game.ad.AdSdk); no registry serves it. It shows a placeholder
// "Ad" in the container for SHOW_MILLIS, then closes.
package com.norvarel.game.ad;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdSdk {
    static final long SHOW_MILLIS = 5 * 1000;

    public interface AdListener {
        void onAdShow();

        void onAdClose();
    }

    /**
     * Without a container or an app, code or slot id there is no ad: it closes at once.
     */
    public static void showAd(Context context, String appId, String codeId, String slotId,
                              final LinearLayout container, final AdListener listener) {
        if (container == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(codeId)
                || TextUtils.isEmpty(slotId)) {
            listener.onAdClose();
            return;
        }
        final TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.LTGRAY);
        container.addView(ad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(ad);
                listener.onAdClose();
            }
        }, SHOW_MILLIS);
    }
}
