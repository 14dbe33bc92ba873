package com.kt.maps.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Passes the active network's type and state to the engine on each connectivity change.
 */
public class ConnectivityChangeReciever extends BroadcastReceiver {

    /** ConnectivityManager's type when no network is active. */
    private static final int TYPE_NONE = -1;

    private final NativeManager nativeManager;

    public ConnectivityChangeReciever(NativeManager nativeManager) {
        this.nativeManager = nativeManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Run on every connectivity broadcast, so the engine is told even when the state has not
        // changed.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network at all: the engine gets TYPE_NONE and not connected.
        if (info == null) {
            nativeManager.setConnectivity(TYPE_NONE, false);
        } else {
            // An active network may still be only connecting, so isConnected is passed rather than
            // assuming true.
            nativeManager.setConnectivity(info.getType(), info.isConnected());
        }
    }
}
