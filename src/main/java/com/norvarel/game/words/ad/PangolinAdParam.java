package com.norvarel.game.words.ad;

/**
 * What the page asks for: the ad type ("banner" or "reward", as the ad events report it) and the
 * ad slot's code id.
 */
public class PangolinAdParam {
    /**
     * Read it with PangolinAdType.getPangolinAdType, which returns null for an unknown type.
     */
    private String adType;
    private String codeId;

    public String getAdType() {
        return adType;
    }

    public String getCodeId() {
        return codeId;
    }
}
