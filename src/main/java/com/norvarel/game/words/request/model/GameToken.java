package com.norvarel.game.words.request.model;

/**
 * The game token the back end gives a signed-in user.
 */
public class GameToken {

    /**
     * Gson maps fields by name here, so the JSON key must be "gToken".
     */
    public String gToken;
}
