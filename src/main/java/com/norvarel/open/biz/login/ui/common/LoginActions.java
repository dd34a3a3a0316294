package com.norvarel.open.biz.login.ui.common;

/**
 * How a login came about, handed to the device fingerprint and to LoginService.onLoginSuccess.
 */
public class LoginActions {

    /**
     * The array is public and not copied, so every reader sees these same two entries.
     */
    public static final String[] actions = {"register", "login"};
}
