// Stand-in for the ad SDK's TTInteractionOb (interstitial ad API); no registry serves the SDK.
package com.belratia.sdk.api;

import android.app.Activity;

import java.util.Map;

public interface TTInteractionOb {
    int getInteractionType();

    Map<String, Object> getMediaExtraInfo();

    void setDownloadListener(TTObAppDownloadListener listener);

    void setObInteractionListener(ObInteractionListener listener);

    void showInteractionOb(Activity activity);

    interface ObInteractionListener {
        void onObClicked();

        void onObShow();

        void onObDismiss();
    }
}
