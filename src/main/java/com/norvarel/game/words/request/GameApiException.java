package com.norvarel.game.words.request;

/**
 * A game back-end call that failed: the answer's code and message, or -1 when no answer came.
 */
public class GameApiException extends Exception {

    /**
     * -1 marks a call that ended with no parsed answer.
     */
    public int code;

    public GameApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
