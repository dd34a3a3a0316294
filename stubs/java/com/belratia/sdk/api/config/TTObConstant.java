// Stand-in for the ad SDK's TTObConstant; no registry serves the SDK.
package com.belratia.sdk.api.config;

public class TTObConstant {
    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
