package com.norvarel.open.biz.login.repository;

/**
 * The back end answered with a non-zero code (e.g. -126 bad token, 40171 image check needed).
 */
public class LoginApiException extends Exception {

    /**
     * -1 means the body parsed to null, and the message is then the raw body.
     */
    public int code;

    public LoginApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
