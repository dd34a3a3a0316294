package com.norvarel.game.words.service;

import com.norvarel.open.qbase.identity.IdentityProvider;

/**
 * The app's ids on the share platforms, as the share setup reads them: app key for QQ, channel
 * for Sina Weibo, app id for WeChat (the one the login SDK uses too).
 */
public class IdentityProviderImpl implements IdentityProvider {

    @Override
    public String getAppId() {
        // Must equal LoginConfigImpl.getWxAppId; change both together.
        return "YOUR_WX_APP_ID";
    }

    @Override
    public String getAppKey() {
        return "YOUR_QQ_APP_ID";
    }

    @Override
    public String getChannel() {
        return "YOUR_WEIBO_APP_KEY";
    }
}
