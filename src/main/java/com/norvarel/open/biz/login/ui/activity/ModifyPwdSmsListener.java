/*
 * Forwards each code reported by the SMS receiver to the modify-password activity's
 * fillSmsCaptcha. That method ignores empty codes, fills the field, shows a toast and unregisters
 * the receiver.
 */
package com.norvarel.open.biz.login.ui.activity;

import com.norvarel.open.biz.login.ui.receiver.LoginSmsReceiver;

final class ModifyPwdSmsListener implements LoginSmsReceiver.SmsCodeListener
{
    private final JFModifyPwdActivity activity;
    
    private ModifyPwdSmsListener(final JFModifyPwdActivity activity) {
        this.activity = activity;
    }
    
    public static LoginSmsReceiver.SmsCodeListener create(final JFModifyPwdActivity activity) {
        return new ModifyPwdSmsListener(activity);
    }
    
    @Override
    public void onCodeReceived(final String code) {
        this.activity.fillSmsCaptcha(code);
    }
}
