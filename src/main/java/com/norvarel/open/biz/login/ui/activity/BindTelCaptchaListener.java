/*
 * Adapts the captcha fragment's code-complete callback to the bind-phone activity. Each completed
 * code is handed straight to the activity's onCaptchaVerified method.
 */
package com.norvarel.open.biz.login.ui.activity;

final class BindTelCaptchaListener implements CaptchaFragment.CodeCompleteListener
{
    private final JFBindTelActivity activity;
    
    private BindTelCaptchaListener(final JFBindTelActivity activity) {
        this.activity = activity;
    }
    
    public static CaptchaFragment.CodeCompleteListener create(final JFBindTelActivity activity) {
        return new BindTelCaptchaListener(activity);
    }
    
    @Override
    public void onCodeCompleted(final String code) {
        this.activity.onCaptchaVerified(code);
    }
}
