/*
 * Bridges the SMS receiver to the captcha fragment. Each code the receiver reports is passed
 * unchanged to autoFillCode on the fragment captured when create built the listener.
 */
package com.norvarel.open.biz.login.ui.activity;

import com.norvarel.open.biz.login.ui.receiver.LoginSmsReceiver;

final class CaptchaSmsListener implements LoginSmsReceiver.SmsCodeListener
{
    private final CaptchaFragment fragment;
    
    private CaptchaSmsListener(final CaptchaFragment fragment) {
        this.fragment = fragment;
    }
    
    public static LoginSmsReceiver.SmsCodeListener create(final CaptchaFragment fragment) {
        return new CaptchaSmsListener(fragment);
    }
    
    @Override
    public void onCodeReceived(final String code) {
        this.fragment.autoFillCode(code);
    }
}
