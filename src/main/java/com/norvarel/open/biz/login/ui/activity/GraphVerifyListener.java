package com.norvarel.open.biz.login.ui.activity;

/**
 * Brings the captcha id from the graph verify dialog back to the send-code callback, which stores
 * it and starts the countdown.
 */
final class GraphVerifyListener implements GraphVerifyDialog.OnSmsCodeQueriedListener
{
    private final JFModifyPwdActivity$6 callback;
    
    private GraphVerifyListener(final JFModifyPwdActivity$6 callback) {
        this.callback = callback;
    }
    
    public static GraphVerifyDialog.OnSmsCodeQueriedListener create(final JFModifyPwdActivity$6 jfModifyPwdActivity$6) {
        return new GraphVerifyListener(jfModifyPwdActivity$6);
    }
    
    @Override
    public void onQueriedSmsCode(final int n) {
        JFModifyPwdActivity$6.access$2200(this.callback, n);
    }
}
