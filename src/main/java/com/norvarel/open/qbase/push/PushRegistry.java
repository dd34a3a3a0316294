/*
 * Holds the app's push listener statically, so components started by the system, such as
 * JfPushClickActivity, can reach it without a reference. Before setCallback is called, getCallback
 * returns a fresh listener that only logs a debug message, so callers never receive null.
 */
package com.norvarel.open.qbase.push;

import android.content.Context;

import com.norvarel.framework.core.log.Logger;

public class PushRegistry {
    private static PushListener callback;

    public static void setCallback(PushListener callback) {
        // The listener is always wrapped in PushCallbackDispatcher, so passing null still stores a
        // non-null wrapper, which throws once it is used.
        PushRegistry.callback = new PushCallbackDispatcher(callback);
    }

    public static PushListener getCallback() {
        if (callback == null) {
            return new PushListener() {
                @Override
                public void onReceiveClientId(Context context, String clientId) {
                    Logger.debug("onReceiveClientId: PushReceiver not initialized.");
                }

                @Override
                public void onClickNotification(Context context, boolean isOL, String msg) {
                    Logger.debug("onClickNotification: PushReceiver not initialized.");
                }

                @Override
                public void onReceiveData(Context context, String msg) {
                    Logger.debug("onReceiveData: PushReceiver not initialized.");
                }
            };
        } else {
            return callback;
        }
    }
}
