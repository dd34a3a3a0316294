package com.norvarel.open.biz.login.ui.model;

/**
 * The answer to a code typed on the code page: 0 accepted, else the back end's error code.
 */
public class CaptchaInputEvent {
    /**
     * Any nonzero value counts as a failure, whatever its number.
     */
    public int code;
}
