package com.norvarel.open.biz.login.ui;

import android.content.Context;

import com.norvarel.open.biz.account.UserModel;

/**
 * What the login screens need from the app, found through ServiceManager: the signed-in user, the
 * pages the login links open, and the steps after a login or logout.
 */
public interface LoginService {

    /**
     * Opens a terms page: 1 user agreement, 2/3/4 the CMCC/CUCC/CTCC terms, 5 privacy policy.
     */
    void openProtocolPage(Context context, int type, String url);

    void openCustomerService(Context context);

    /**
     * JFLoginActivity calls this before onLoginSuccess, so the user is already stored when that
     * runs.
     */
    void saveUser(Context context, UserModel model);

    /**
     * JFBindWechatActivity changes the returned model in place and saves it back, so the result
     * must not be null.
     */
    UserModel getUserModel();

    /**
     * A login finished (the user is saved); action names how it came about.
     */
    void onLoginSuccess(Context context, String action);

    void enterGame(Context context);

    /**
     * The session is over (the back end answered -126, or the user logged out).
     */
    void onLogout(Context context);

    /**
     * Closes the loading the app shows while a login request runs.
     */
    void dismissLoading(Context context);
}
