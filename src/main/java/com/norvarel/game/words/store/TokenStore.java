package com.norvarel.game.words.store;

import android.content.Context;

import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.game.words.request.model.GameInfo;
import com.norvarel.game.words.request.model.GameToken;

/**
 * The signed-in user's game token and game page, which the launcher and the login get from the
 * back end: kept in the preferences, loaded into memory at start.
 */
public class TokenStore {

    private static final String KEY_TOKEN = "game_token";
    private static final String KEY_GAME_URL = "game_url";

    private static String token;
    private static String gameUrl;

    public static void load(Context context) {
        // Absent keys load as null.
        token = SpUtils.getString(context, KEY_TOKEN, null);
        gameUrl = SpUtils.getString(context, KEY_GAME_URL, null);
    }

    public static void saveToken(Context context, GameToken gameToken) {
        // Memory and preferences are updated together, so they hold the same value.
        token = gameToken.gToken;
        SpUtils.putValue(context, KEY_TOKEN, token);
    }

    public static void saveGameEntity(Context context, GameInfo gameInfo) {
        gameUrl = gameInfo.url;
        SpUtils.putValue(context, KEY_GAME_URL, gameUrl);
    }

    /**
     * Clears memory first, then both stored keys.
     */
    public static void clear(Context context) {
        token = null;
        gameUrl = null;
        SpUtils.putValue(context, KEY_TOKEN, null);
        SpUtils.putValue(context, KEY_GAME_URL, null);
    }
}
