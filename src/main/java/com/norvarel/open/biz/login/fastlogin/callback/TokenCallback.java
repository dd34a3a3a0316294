package com.norvarel.open.biz.login.fastlogin.callback;

/**
 * The carrier's one-tap token (empty on failure) with its result code and message.
 */
public interface TokenCallback {

    /**
     * LoginApi ignores resultCode when the token is non-empty, and fails the login otherwise.
     */
    void onResult(int resultCode, String token, String operatorType, String message);
}
