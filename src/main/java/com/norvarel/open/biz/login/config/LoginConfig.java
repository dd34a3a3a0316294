/*
 * Supplies login settings (agreement, service and privacy links, protocol name, brand, and an app
 * id and key for each of two carriers) by reading them lazily from the SdkLoginConfig service that
 * ServiceManager returns. Each string getter keeps the service's value in a field once it is
 * non-empty, so later calls skip the lookup. The debug flag is read from the service on every call
 * instead.
 */
package com.norvarel.open.biz.login.config;

import android.text.TextUtils;

import com.norvarel.framework.core.service.ServiceManager;

public class LoginConfig {

    private boolean logEnabled = false;

    private static LoginConfig instance;

    private String protocolUrl;
    private String serviceUrl;
    private String protocolName;
    private String privacyUrl;
    private String brand;

    private String cmccAppId;
    private String cmccAppKey;
    private String cuccAppId;
    private String cuccAppKey;

    /**
     * Lazily creates the one shared instance on first call and returns it afterwards, so the
     * cached fields are shared by every caller.
     */
    public static LoginConfig getInstance() {
        if (instance == null) {
            instance = new LoginConfig();
        }
        return instance;
    }

    /**
     * The service value is kept only when non-empty. If the service is absent or returns null or
     * an empty string, the field stays empty and the next call queries again. Every other string
     * getter below follows this pattern.
     */
    public String getProtocolUrl() {
        if (TextUtils.isEmpty(protocolUrl)) {
            SdkLoginConfig config = loadSdkConfig();
            if (config != null) {
                protocolUrl = config.getAgreementUrl();
            }
        }
        return protocolUrl;
    }

    public String getServiceUrl() {
        if (TextUtils.isEmpty(serviceUrl)) {
            SdkLoginConfig config = loadSdkConfig();
            if (config != null) {
                serviceUrl = config.getServiceUrl();
            }
        }
        return serviceUrl;
    }

    /**
     * Nothing is cached here: each call asks the service for isDebugMode, and the result is false
     * when the service cannot be obtained.
     */
    public boolean isLogEnabled() {
        SdkLoginConfig sdkLoginConfig = loadSdkConfig();
        return sdkLoginConfig != null ? sdkLoginConfig.isDebugMode() : false;
    }

    public String getPrivacyUrl() {
        if (TextUtils.isEmpty(privacyUrl)) {
            SdkLoginConfig config = loadSdkConfig();
            if (config != null) {
                privacyUrl = config.getPrivacyUrl();
            }
        }
        return privacyUrl;
    }

    public String getProtocolName() {
        if (TextUtils.isEmpty(protocolName)) {
            SdkLoginConfig config = loadSdkConfig();
            if (config != null) {
                protocolName = config.getProtocolName();
            }
        }
        return protocolName;
    }

    public String getBrand() {
        if (TextUtils.isEmpty(brand)) {
            SdkLoginConfig config = loadSdkConfig();
            if (config != null) {
                brand = config.getBrand();
            }
        }
        return brand;
    }

    public String getCmccAppId() {
        if (TextUtils.isEmpty(cmccAppId)) {
            SdkLoginConfig config = loadSdkConfig();
            if (config != null) {
                cmccAppId = config.getCmccAppId();
            }
        }
        return cmccAppId;
    }

    public String getCmccAppKey() {
        if (TextUtils.isEmpty(cmccAppKey)) {
            SdkLoginConfig config = loadSdkConfig();
            if (config != null) {
                cmccAppKey = config.getCmccAppKey();
            }
        }
        return cmccAppKey;
    }

    public String getCuccAppId() {
        if (TextUtils.isEmpty(cuccAppId)) {
            SdkLoginConfig config = loadSdkConfig();
            if (config != null) {
                cuccAppId = config.getCuccAppId();
            }
        }
        return cuccAppId;
    }

    /**
     * A lookup that throws is printed and turned into null. Every caller checks for null and then
     * keeps its current field value.
     */
    private SdkLoginConfig loadSdkConfig() {
        SdkLoginConfig config = null;
        try {
            config = ServiceManager.getService(SdkLoginConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public String getCuccAppKey() {
        if (TextUtils.isEmpty(cuccAppKey)) {
            SdkLoginConfig config = loadSdkConfig();
            if (config != null) {
                cuccAppKey = config.getCuccAppKey();
            }
        }
        return cuccAppKey;
    }
}
