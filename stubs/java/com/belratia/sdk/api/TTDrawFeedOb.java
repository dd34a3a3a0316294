// Stand-in for the ad SDK's TTDrawFeedOb (draw feed ad API); no registry serves the SDK.
package com.belratia.sdk.api;

public interface TTDrawFeedOb extends TTFeedOb {
}
