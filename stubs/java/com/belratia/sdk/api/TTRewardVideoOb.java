// Stand-in for the ad SDK's TTRewardVideoOb (reward video API); no registry serves the SDK.
package com.belratia.sdk.api;

import android.app.Activity;

import com.belratia.sdk.api.config.TTObConstant;

public interface TTRewardVideoOb {
    void setRewardObInteractionListener(RewardObInteractionListener listener);

    void setDownloadListener(TTObAppDownloadListener listener);

    void showRewardVideoOb(Activity activity, TTObConstant.RitScenes ritScenes, String customizeScenes);

    interface RewardObInteractionListener {
        void onObShow();

        void onObVideoBarClick();

        void onObClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
