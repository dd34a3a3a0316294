// Stand-in for the ad SDK's TTFeedOb (feed ad API); no registry serves the SDK.
package com.belratia.sdk.api;

public interface TTFeedOb extends TTNativeOb {
}
