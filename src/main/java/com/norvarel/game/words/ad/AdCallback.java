/*
 * Receives ad lifecycle events tagged with an ad-type string, and supplies the container a banner
 * renders into.
 */
package com.norvarel.game.words.ad;

import android.view.ViewGroup;

public interface AdCallback {
    ViewGroup getBannerView();
    void onShow(String adType);
    void onError(String adType, int code, String message);
    void onClose(String adType, boolean rewardVerify);
    void onClick(String adType);
    void onLoaded(String adType);
}
