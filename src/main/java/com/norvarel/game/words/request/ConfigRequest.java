/*
 * Posts the app key and package name to /game/config through LoginRequest.post, and translates the
 * generic answer into ConfigCallback calls.
 */
package com.norvarel.game.words.request;

import android.content.Context;

import com.norvarel.game.words.request.model.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the app config from the game back end.
 */
public class ConfigRequest {

    public static void fetchConfig(Context context, String appKey, final ConfigCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("app_key", appKey);
        params.put("package", context.getPackageName());
        LoginRequest.post("/game/config", params, AppConfig.class, new ResponseCallback<GameResponse<AppConfig>>() {
            @Override
            public void onSuccess(GameResponse<AppConfig> response) {
                // An answer with code 0 but no data still counts as a failure, so onSuccess never
                // receives a null config. Any non-zero code becomes a GameApiException carrying
                // the server's own code and message.
                if (response.code == 0 && response.data != null) {
                    callback.onSuccess(response.data);
                } else {
                    callback.onFailed(new GameApiException(response.code, response.message));
                }
            }

            @Override
            public void onFailed(GameApiException e) {
                callback.onFailed(e);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }
}
