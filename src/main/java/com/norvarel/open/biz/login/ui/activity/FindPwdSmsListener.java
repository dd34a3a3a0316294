/*
 * Bridges the SMS receiver to the find-password activity. Each code the receiver reports is passed
 * unchanged to the activity's fillCaptcha method, held since create built the listener.
 */
package com.norvarel.open.biz.login.ui.activity;

import com.norvarel.open.biz.login.ui.receiver.LoginSmsReceiver;

final class FindPwdSmsListener implements LoginSmsReceiver.SmsCodeListener
{
    private final JFFindPwdActivity activity;
    
    private FindPwdSmsListener(final JFFindPwdActivity activity) {
        this.activity = activity;
    }
    
    public static LoginSmsReceiver.SmsCodeListener create(final JFFindPwdActivity activity) {
        return new FindPwdSmsListener(activity);
    }
    
    @Override
    public void onCodeReceived(final String code) {
        this.activity.fillCaptcha(code);
    }
}
