/*
 * Filters Wi-Fi network state broadcasts and calls the one listener given at construction whenever
 * the reported state is CONNECTED. Connecting, disconnecting and other states are ignored, and
 * each repeated CONNECTED broadcast calls connect again.
 */
package com.dalrevex.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Receives WifiManager.NETWORK_STATE_CHANGED_ACTION and tells the listener each time the Wi-Fi
 * connection reaches the connected state.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private NetWorkConnectChangeListener listener;

    public NetworkConnectChangedReceiver(NetWorkConnectChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so registering with a wider intent filter triggers nothing
        // extra.
        if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // The extra may be missing and the listener may be null; either case is skipped silently.
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED && listener != null) {
            listener.connect();
        }
    }

    public interface NetWorkConnectChangeListener {
        void connect();
    }
}
