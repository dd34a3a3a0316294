/*
 * Relays the captcha id reported by the graphic verification dialog to the send-code callback.
 * That callback's applyCaptchaId stores the id on the modify-password activity and starts the
 * resend countdown.
 */
package com.norvarel.open.biz.login.ui.activity;

final class GraphVerifyListener implements GraphVerifyDialog.OnSmsCodeQueriedListener
{
    private final ModifyPwdSendCodeCallback callback;
    
    private GraphVerifyListener(final ModifyPwdSendCodeCallback callback) {
        this.callback = callback;
    }
    
    public static GraphVerifyDialog.OnSmsCodeQueriedListener create(final ModifyPwdSendCodeCallback callback) {
        return new GraphVerifyListener(callback);
    }
    
    @Override
    public void onQueriedSmsCode(final int captchaId) {
        ModifyPwdSendCodeCallback.applyCaptchaId(this.callback, captchaId);
    }
}
