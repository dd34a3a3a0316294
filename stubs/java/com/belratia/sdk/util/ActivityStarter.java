// Stand-in for the ad SDK's ActivityStarter; no registry serves the SDK.
package com.belratia.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityStarter {
    public static void startActivity(Context context, Intent intent, Bundle options) {
        context.startActivity(intent, options);
    }
}
