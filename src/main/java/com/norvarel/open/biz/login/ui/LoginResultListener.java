package com.norvarel.open.biz.login.ui;

/**
 * Hears the end of a login or bind-phone flow started through LoginUiManager.
 */
public interface LoginResultListener {

    /**
     * JFLoginActivity hands LoginUiManager the signed-in UserModel for its request code.
     */
    void onResult(Object data);
}
