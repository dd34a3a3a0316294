package com.norvarel.qukan.ui.imageloader.options;

/**
 * Told how one load ended.
 */
public interface ImageLoadCallback {

    void onSuccess();

    void onFailed(String message);
}
