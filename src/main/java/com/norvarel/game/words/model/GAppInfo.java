package com.norvarel.game.words.model;

/**
 * The app's identity as the page asks for it.
 */
public class GAppInfo {
    /**
     * Plain public fields: unset ints stay 0 and unset strings stay null.
     */
    public int dtuType;
    public String appId;
    public String appName;
    public String userUrl;
    public String privateUrl;
    public String coinAppId;
    public String userAppName;
    public String appNameCn;
    public String appNameEn;
    public String appAccountId;
    public String antiSpyId;
    public int infoVersion;
}
