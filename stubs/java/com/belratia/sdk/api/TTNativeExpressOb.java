// Stand-in for the ad SDK's TTNativeExpressOb (express ad API); no registry serves the SDK.
package com.belratia.sdk.api;

import android.app.Activity;
import android.view.View;

import com.belratia.sdk.api.model.FilterWordOb;
import com.belratia.sdk.api.model.VideoControllerDataModel;

import java.util.List;
import java.util.Map;

public interface TTNativeExpressOb {
    void setExpressInteractionListener(ExpressObInteractionListener listener);

    void setExpressInteractionListener(ObInteractionListener listener);

    void setVideoObListener(ExpressVideoObListener listener);

    void render();

    VideoControllerDataModel getVideoModel();

    int getInteractionType();

    int getImageMode();

    Map<String, Object> getMediaExtraInfo();

    void setCanInterruptVideoPlay(boolean canInterruptVideoPlay);

    void setSlideIntervalTime(int slideIntervalTime);

    void showInteractionExpressOb(Activity activity);

    void setDownloadListener(TTObAppDownloadListener listener);

    void setDislikeCallback(Activity activity, TTObDislike.DislikeInteractionCallback callback);

    void setDislikeDialog(TTObDislikeDialogAbstract dialog);

    View getExpressObView();

    List<FilterWordOb> getFilterWords();

    void destroy();

    interface ExpressObInteractionListener {
        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String message, int code);

        void onObClicked(View view, int type);

        void onObShow(View view, int type);
    }

    interface ObInteractionListener extends ExpressObInteractionListener {
        void onObDismiss();
    }

    interface ExpressVideoObListener {
        void onVideoLoad();

        void onProgressUpdate(long total, long current);

        void onVideoError(int code, int extraCode);

        void onVideoObStartPlay();

        void onVideoObPaused();

        void onVideoObContinuePlay();

        void onVideoObComplete();

        void onClickRetry();
    }
}
