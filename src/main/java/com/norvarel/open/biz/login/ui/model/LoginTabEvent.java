package com.norvarel.open.biz.login.ui.model;

/**
 * Asks the login screen for another way to sign in: 1 password, 2 WeChat.
 */
public class LoginTabEvent {
    /**
     * Its own numbering, not that of onSwitchLoginType (0 code, 1 password).
     */
    public int tab;
}
