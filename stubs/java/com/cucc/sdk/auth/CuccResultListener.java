// Stand-in for the China Unicom auth SDK's listener: it gets the SDK's answer as JSON text.
package com.cucc.sdk.auth;

public interface CuccResultListener {

    void onResult(String result);
}
