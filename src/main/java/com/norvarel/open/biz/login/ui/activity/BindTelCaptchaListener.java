package com.norvarel.open.biz.login.ui.activity;

/**
 * Passes a completed code from CaptchaFragment to JFBindTelActivity.onCaptchaVerified.
 */
final class BindTelCaptchaListener implements CaptchaFragment.CodeCompleteListener
{
    private final JFBindTelActivity activity;
    
    private BindTelCaptchaListener(final JFBindTelActivity activity) {
        this.activity = activity;
    }
    
    public static CaptchaFragment.CodeCompleteListener create(final JFBindTelActivity jfBindTelActivity) {
        return new BindTelCaptchaListener(jfBindTelActivity);
    }
    
    @Override
    public void onCodeCompleted(final String s) {
        this.activity.onCaptchaVerified(s);
    }
}
