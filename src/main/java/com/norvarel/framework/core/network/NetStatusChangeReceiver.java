/*
 * Keeps one static listener list and one lazily created receiver for connectivity broadcasts, and
 * turns each broadcast into a NetworkType that it hands to every listener.
 */
package com.norvarel.framework.core.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.NetworkUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners of connectivity changes. The receiver registers itself with the
 * application when the first listener comes.
 */
public class NetStatusChangeReceiver extends BroadcastReceiver {

    /**
     * Copy-on-write, so onReceive can iterate while register adds listeners on another thread.
     */
    private static final CopyOnWriteArrayList<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    private static NetStatusChangeReceiver receiver;

    public static synchronized void register(NetworkChangeListener listener) {
        // addIfAbsent stops a listener that registers twice from being called twice.
        listeners.addIfAbsent(listener);
        if (receiver == null) {
            receiver = new NetStatusChangeReceiver();
            App.get().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The code from NetworkUtil indexes the enum directly, so the enum order must match the
        // codes; 1 gives WIFI.
        NetworkType type = NetworkType.values()[NetworkUtil.getNetworkType(context)];
        for (NetworkChangeListener listener : listeners) {
            // onNetworkConnected fires before onNetworkChanged, and only while some network is up.
            if (type != NetworkType.NONE) {
                listener.onNetworkConnected();
            }
            listener.onNetworkChanged(type);
        }
    }
}
