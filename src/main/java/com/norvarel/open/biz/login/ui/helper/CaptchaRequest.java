package com.norvarel.open.biz.login.ui.helper;

/**
 * A running image-code request; a callback removed from it hears nothing more.
 */
public class CaptchaRequest {

    private CaptchaCallback callback;

    public void removeCallback(CaptchaCallback callback) {
        // Only the callback now held is cleared; removing any other does nothing.
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    public interface CaptchaCallback {
    }
}
