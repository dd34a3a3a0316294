package com.norvarel.game.words.request.model;

/**
 * The game to open: its page's URL.
 */
public class GameInfo {

    /**
     * Stored exactly as it comes by TokenStore.saveGameEntity, null included.
     */
    public String url;
}
