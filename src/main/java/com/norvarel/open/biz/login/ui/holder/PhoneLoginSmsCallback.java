/*
 * Adapts a PhoneLoginViewHolder to the SMS receiver's listener interface, passing each captcha
 * code the receiver extracts straight to the holder's fillCaptcha.
 */
package com.norvarel.open.biz.login.ui.holder;

import com.norvarel.open.biz.login.ui.receiver.LoginSmsReceiver;

final class PhoneLoginSmsCallback implements LoginSmsReceiver.SmsCodeListener {

    private final PhoneLoginViewHolder holder;

    private PhoneLoginSmsCallback(PhoneLoginViewHolder holder) {
        this.holder = holder;
    }

    /**
     * The only way to create one, since the constructor is private.
     */
    public static LoginSmsReceiver.SmsCodeListener of(PhoneLoginViewHolder holder) {
        return new PhoneLoginSmsCallback(holder);
    }

    @Override
    public void onCodeReceived(String code) {
        holder.fillCaptcha(code);
    }
}
