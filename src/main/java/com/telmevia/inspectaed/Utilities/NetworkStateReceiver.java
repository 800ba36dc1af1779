/*
 * Keeps one connected-or-not flag, read from ConnectivityManager when the receiver is built and
 * again on each broadcast, and calls the listeners only when that flag flips. A broadcast that
 * leaves the state unchanged reaches no one.
 */
package com.telmevia.inspectaed.Utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the connectivity broadcasts and tells every listener when the network comes or goes.
 * A new listener hears the current state at once.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }

    private final List<NetworkStateReceiverListener> _listeners = new ArrayList<>();
    /**
     * Last state seen, first set by the constructor's check, so a first broadcast that matches it
     * notifies nobody.
     */
    private boolean _connected;

    public NetworkStateReceiver(Context context) {
        _connected = isConnected(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = isConnected(context);
        if (connected != _connected) {
            _connected = connected;
            for (NetworkStateReceiverListener listener : _listeners) {
                notifyState(listener);
            }
        }
    }

    public void addListener(NetworkStateReceiverListener listener) {
        _listeners.add(listener);
        // Uses the stored flag rather than a fresh check, so a listener added before any broadcast
        // hears the constructor's reading.
        notifyState(listener);
    }

    private void notifyState(NetworkStateReceiverListener listener) {
        if (_connected) {
            listener.onNetworkAvailable();
        } else {
            listener.onNetworkUnavailable();
        }
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo, meaning no active network, counts as disconnected, as does a network
        // that exists but is not yet connected.
        return info != null && info.isConnected();
    }
}
