package com.norvarel.open.biz.login.ui.holder;

/**
 * What the login pages ask of the login screen.
 */
public interface LoginActionListener {

    /**
     * Log in with WeChat.
     */
    void onWechatLogin();

    /**
     * Log in with the phone number and password typed on the password page.
     */
    void onAccountLogin(String phone, String pwd);

    /**
     * Show another page: 0 phone and code, 1 phone and password.
     */
    void onSwitchLoginType(int type);

    /**
     * One-tap login with this SIM's number.
     */
    void onCmccLogin();
}
