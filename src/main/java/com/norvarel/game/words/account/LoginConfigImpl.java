package com.norvarel.game.words.account;

import com.norvarel.open.qbase.account.BaseLoginService;

/**
 * The app's ids for the login SDK: the carrier one-tap apps and WeChat. Pages it leaves to the
 * SDK's defaults stay null.
 */
public class LoginConfigImpl extends BaseLoginService {

    @Override
    public String getServiceUrl() {
        // null here and in the three getters below leaves that page or name to the SDK's defaults.
        return null;
    }

    @Override
    public String getPrivacyUrl() {
        return null;
    }

    @Override
    public String getProtocolName() {
        return null;
    }

    @Override
    public String getBrand() {
        return null;
    }

    /**
     * The Cmcc and Cucc ids and keys serve the carrier one-tap sign-in, and each id goes with the
     * key below it.
     */
    @Override
    public String getCmccAppId() {
        return "YOUR_CMCC_APP_ID";
    }

    @Override
    public String getCmccAppKey() {
        return "YOUR_CMCC_APP_KEY";
    }

    @Override
    public String getCuccAppId() {
        return "YOUR_CUCC_APP_ID";
    }

    @Override
    public String getCuccAppKey() {
        return "YOUR_CUCC_APP_KEY";
    }

    @Override
    public String getWxAppId() {
        // Same value as IdentityProviderImpl.getAppId, so change the two together.
        return "YOUR_WX_APP_ID";
    }
}
