package com.norvarel.open.biz.login.model;

/**
 * An image code: the picture as base64 and its id, sent back with the typed code.
 */
public class ImageCaptchaModel {

    public String image;
    /**
     * Goes back to requestSmsCaptcha as imageId and is sent as "captchaId".
     */
    public int id;
}
