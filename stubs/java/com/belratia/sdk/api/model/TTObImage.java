// Stand-in for the ad SDK's TTObImage (an ad image); no registry serves the SDK.
package com.belratia.sdk.api.model;

public class TTObImage {
    private final String imageUrl;
    private final int width;
    private final int height;

    public TTObImage(String imageUrl, int width, int height) {
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
    }
}
