// Stand-in for the ad SDK's VideoControllerDataModel (an express ad's video state); no registry
// serves the SDK.
package com.belratia.sdk.api.model;

public class VideoControllerDataModel {
    private final Object videoModel;

    public VideoControllerDataModel(Object videoModel) {
        this.videoModel = videoModel;
    }
}
