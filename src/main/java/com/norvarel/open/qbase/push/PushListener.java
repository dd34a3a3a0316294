/*
 * Callbacks the push layer raises for a new client id, a notification click and received data.
 */
package com.norvarel.open.qbase.push;

import android.content.Context;

public interface PushListener {
    void onReceiveClientId(Context context, String clientId);

    void onClickNotification(Context context, boolean isOL, String msg);

    void onReceiveData(Context context, String msg);

}
