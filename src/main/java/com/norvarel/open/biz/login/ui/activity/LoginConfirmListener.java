/*
 * Carries one login error and its message into the result dialog's click callback. When a button
 * is pressed, the login activity's onConfirmResult receives that specific error together with the
 * button index.
 */
package com.norvarel.open.biz.login.ui.activity;

import com.norvarel.open.biz.login.repository.LoginApiException;

final class LoginConfirmListener implements ConfirmResultDialog.ResultClickListener
{
    /**
     * All three fields are fixed at creation, so every click reports the same activity, exception
     * and message.
     */
    private final JFLoginActivity activity;
    private final LoginApiException loginException;
    private final String message;
    
    private LoginConfirmListener(final JFLoginActivity activity, final LoginApiException loginException, final String message) {
        this.activity = activity;
        this.loginException = loginException;
        this.message = message;
    }
    
    public static ConfirmResultDialog.ResultClickListener create(final JFLoginActivity activity, final LoginApiException loginException, final String message) {
        return new LoginConfirmListener(activity, loginException, message);
    }
    
    @Override
    public void onButtonClick(final int index) {
        // The clicked button index is passed along unchanged with the held error and message.
        this.activity.onConfirmResult(this.loginException, this.message, index);
    }
}
