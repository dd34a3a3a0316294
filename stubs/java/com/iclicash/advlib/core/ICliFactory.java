// Stands in for the CPC ad SDK's entry point (com.iclicash.advlib.core.ICliFactory), which no
// registry serves: making one starts the SDK with the application context; there is no ad server,
// so it loads no remote ad code (the web pages' reflective look-ups of it find nothing).
package com.iclicash.advlib.core;

import android.content.Context;

public class ICliFactory {

    private static Context appContext;

    public ICliFactory(Context context) {
        appContext = context.getApplicationContext();
    }
}
