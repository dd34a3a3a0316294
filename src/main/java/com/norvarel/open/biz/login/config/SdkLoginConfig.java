package com.norvarel.open.biz.login.config;

import com.norvarel.open.biz.login.callback.ApiCallback;

import java.util.Map;

/**
 * What the app gives the login SDK (registered with ServiceManager): its pages, carrier and
 * WeChat ids, and the request to the sign-in back end, which answers the body text.
 */
public interface SdkLoginConfig {

    String getAgreementUrl();

    String getServiceUrl();

    String getPrivacyUrl();

    String getProtocolName();

    String getBrand();

    String getCmccAppId();

    String getCmccAppKey();

    String getCuccAppId();

    String getCuccAppKey();

    String getWxAppId();

    boolean isDebugMode();

    /**
     * Must answer onSuccess with the response body as a String for LoginApi to parse; token may be
     * null.
     */
    void requestLogin(String url, Map<String, String> params, String token, ApiCallback callback);
}
