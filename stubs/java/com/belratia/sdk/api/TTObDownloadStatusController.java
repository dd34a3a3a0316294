// Stand-in for the ad SDK's TTObDownloadStatusController; no registry serves the SDK.
package com.belratia.sdk.api;

public interface TTObDownloadStatusController {
    void cancelDownload();

    void changeDownloadStatus();
}
