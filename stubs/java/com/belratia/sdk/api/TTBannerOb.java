// Stand-in for the ad SDK's banner ad API (what BannerObAdapter implements); no registry serves
// the SDK.
package com.belratia.sdk.api;

import android.view.View;

public interface TTBannerOb {
    View getBannerView();
}
