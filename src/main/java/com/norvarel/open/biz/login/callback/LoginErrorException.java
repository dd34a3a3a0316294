package com.norvarel.open.biz.login.callback;

/**
 * A sign-in step on the device failed (the carrier one-tap SDK); errorCode is the one it gave.
 */
public class LoginErrorException extends Exception {

    /**
     * Also carries wxLogin's 1002, 1004 and 1005, not only carrier codes.
     */
    public int errorCode;

    public LoginErrorException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
