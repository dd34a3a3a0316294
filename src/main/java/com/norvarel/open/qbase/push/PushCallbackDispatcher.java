/*
 * Wraps another PushListener and forwards each of the three callbacks to it unchanged;
 * PushRegistry stores every listener inside this wrapper.
 */
package com.norvarel.open.qbase.push;

import android.content.Context;

public class PushCallbackDispatcher implements PushListener {

    /**
     * Not null-checked, so a null listener makes each forwarded call throw NullPointerException.
     */
    private PushListener callback;

    public PushCallbackDispatcher(PushListener callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        callback.onReceiveClientId(context, clientId);
    }

    @Override
    public void onClickNotification(Context context, boolean isOL, String msg) {
        callback.onClickNotification(context, isOL, msg);
    }

    @Override
    public void onReceiveData(Context context, String msg) {
        callback.onReceiveData(context, msg);
    }
}
