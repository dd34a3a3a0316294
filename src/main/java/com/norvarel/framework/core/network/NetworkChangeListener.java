/*
 * Callbacks that NetStatusChangeReceiver invokes for each connectivity broadcast.
 */
package com.norvarel.framework.core.network;

public interface NetworkChangeListener {

    void onNetworkConnected();

    void onNetworkChanged(NetworkType networkType);
}
