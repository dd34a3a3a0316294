// Stand-in for the ad SDK's full-screen video API (what FullScreenVideoObAdapter implements); no
// registry serves the SDK.
package com.belratia.sdk.api;

import android.app.Activity;

public interface TTFullScreenVideoOb {
    void showFullScreenVideoOb(Activity activity);
}
