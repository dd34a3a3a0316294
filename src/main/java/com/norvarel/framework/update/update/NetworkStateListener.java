/*
 * A network-change listener that holds the update manager it was created for. Both callbacks have
 * empty bodies, so network changes cause no action.
 */
package com.norvarel.framework.update.update;

import com.norvarel.framework.core.network.NetworkChangeListener;
import com.norvarel.framework.core.network.NetworkType;

public class NetworkStateListener implements NetworkChangeListener {

    private UpdateManager manager;

    public NetworkStateListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNetworkConnected() {

    }

    @Override
    public void onNetworkChanged(NetworkType networkType) {

    }
}
