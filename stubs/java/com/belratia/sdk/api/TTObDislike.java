// Stand-in for the ad SDK's TTObDislike (dislike dialog API); no registry serves the SDK.
package com.belratia.sdk.api;

public interface TTObDislike {
    void setDislikeInteractionCallback(DislikeInteractionCallback callback);

    void showDislikeDialog();

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
