package com.norvarel.open.biz.login.fastlogin.callback;

/**
 * The carrier's masked number for this SIM (code 0), or the carrier's error code and message.
 */
public interface MobileCallback {

    /**
     * operatorType comes before code here, unlike TokenCallback's order.
     */
    void onResult(String operatorType, int code, String message, String mobile);
}
