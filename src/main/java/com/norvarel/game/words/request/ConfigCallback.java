package com.norvarel.game.words.request;

import com.norvarel.game.words.request.model.AppConfig;

/**
 * Hears the app config request on the main thread.
 */
public interface ConfigCallback {

    void onSuccess(AppConfig config);

    /**
     * Also called for an answer with a non-zero code or no data.
     */
    void onFailed(GameApiException e);

    void onCancel();
}
