// Stand-in for the ad SDK's splash ad API (what SplashObAdapter implements); no registry serves
// the SDK.
package com.belratia.sdk.api;

import android.view.View;

public interface TTSplashOb {
    View getSplashView();
}
