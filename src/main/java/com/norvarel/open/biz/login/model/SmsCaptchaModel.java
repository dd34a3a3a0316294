package com.norvarel.open.biz.login.model;

/**
 * The sent SMS code's id, handed back with resetPassword.
 */
public class SmsCaptchaModel {

    /**
     * Passed back as captchaId to resetPassword or bindTelephone.
     */
    public int captchaId;
}
