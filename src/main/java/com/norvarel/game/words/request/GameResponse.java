package com.norvarel.game.words.request;

/**
 * The game back end's answer: code 0 on success, the message and the data.
 */
public class GameResponse<T> {

    /**
     * Every code is delivered, so check for 0 before using data.
     */
    public int code;

    public String message;

    public T data;
}
