/*
 * Builds form parameters for the token and game-info calls and sends both through post. post
 * prefixes the configured base URL, parses the body with Gson into GameResponse of the requested
 * data class, and maps the HTTP handler's three outcomes onto ResponseCallback. Every path calls
 * exactly one of onSuccess, onFailed or onCancel, then onFinish.
 */
package com.norvarel.game.words.request;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvarel.framework.http.basic.HttpConfig;
import com.norvarel.framework.http.napi.HttpClient;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.handler.ResponseHandler;
import com.norvarel.game.words.request.model.GameInfo;
import com.norvarel.game.words.request.model.GameToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The game back end's sign-in calls: the game token for a signed-in user, then the game for that
 * token. Each answer reaches onSuccess whatever its code; no answer reaches onFailed with -1.
 */
public class LoginRequest {

    private static final Gson gson = new Gson();

    public static void requestToken(Context context, String openId, boolean isNewUser,
                                    ResponseCallback<GameResponse<GameToken>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("open_id", openId);
        // The boolean is sent as the string "1" or "0".
        params.put("is_new_user", isNewUser ? "1" : "0");
        post("/game/token", params, GameToken.class, callback);
    }

    public static void requestGameInfo(Context context, String gToken, String gameId,
                                       ResponseCallback<GameResponse<GameInfo>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("g_token", gToken);
        params.put("game_id", gameId);
        post("/game/info", params, GameInfo.class, callback);
    }

    /**
     * Package-private so ConfigRequest can reuse it. dataType is needed because T is erased at run
     * time; TypeToken.getParameterized rebuilds GameResponse<dataType> so Gson fills data with the
     * right class.
     */
    static <T> void post(String path, Map<String, String> params, Class<T> dataType,
                         final ResponseCallback<GameResponse<T>> callback) {
        HttpClient.getInstance().request(HttpConfig.getInstance().baseUrl + path, params, null, new ResponseHandler() {
            @Override
            public void onSuccess(@Nullable HttpRequest request, int statusCode, Object data) {
                GameResponse<T> response = null;
                try {
                    // The cast relies on the handler delivering the body as a String.
                    response = gson.fromJson((String) data,
                            TypeToken.getParameterized(GameResponse.class, dataType).getType());
                } catch (RuntimeException e) {
                    // not a game answer (an error page)
                }
                // Gson returns null for an empty body, and a parse error also leaves response
                // null. Both end in onFailed with code -1 and the HTTP status as the message, e.g.
                // "HTTP 502".
                if (response == null) {
                    callback.onFailed(new GameApiException(-1, "HTTP " + statusCode));
                } else {
                    callback.onSuccess(response);
                }
                // onFinish runs after the outcome callback, so it can rely on the outcome having
                // already been delivered.
                callback.onFinish();
            }

            @Override
            public void onFailed(@Nullable HttpRequest request, String message, Throwable throwable) {
                callback.onFailed(new GameApiException(-1, message));
                callback.onFinish();
            }

            @Override
            public void onCancel(@Nullable HttpRequest request) {
                callback.onCancel();
                callback.onFinish();
            }
        });
    }
}
