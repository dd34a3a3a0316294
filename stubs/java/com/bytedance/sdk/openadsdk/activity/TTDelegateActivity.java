// Stand-in for the ad SDK's TTDelegateActivity (asks for the permissions ads need, extra "type" 2);
// no registry serves the SDK.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;
import android.os.Bundle;

public class TTDelegateActivity extends Activity {

    /** Placeholder ads need no permission, so there is nothing to ask. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
