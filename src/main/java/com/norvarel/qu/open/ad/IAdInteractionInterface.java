package com.norvarel.qu.open.ad;

/**
 * What a page hears of the CPC ads shown over it.
 */
public interface IAdInteractionInterface {
    void onVideoComplete();

    /**
     * The user left the ad before its video had played to the end.
     */
    void onExitWhenVideoNotComplete();

    void onAdLoadResult(int adType, int result);
}
