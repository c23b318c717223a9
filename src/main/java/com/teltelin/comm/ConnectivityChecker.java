/*
 * Tracks whether the device has a working network and reports it in two ways. start registers a
 * broadcast receiver for connectivity changes, which pushes the current connected flag to its
 * observers. The static queries read the active network whenever they are called. The constructor
 * stores its Context in a static field that the no-argument queries use, so some instance must be
 * constructed before those queries run, and the most recently constructed instance's Context is
 * the one used. start and stop add and remove the single receiver.
 */
package com.teltelin.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teltelin.ConnectionType2;

import java.util.Observable;

/**
 * Watches the device's network. Observers (the connection managers) are told true when a network
 * comes up and false when it goes away.
 */
public final class ConnectivityChecker extends Observable {
    /**
     * Static, so it is shared by every instance and by the static helpers; each constructor call
     * replaces it.
     */
    private static Context context;
    private BroadcastReceiver receiver;

    public ConnectivityChecker(Context context) {
        ConnectivityChecker.context = context;
    }

    public void start() {
        // The null check keeps a repeated start from registering a second receiver.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Observable passes nothing to observers unless setChanged was called first,
                    // so without this line notifyObservers would do nothing.
                    setChanged();
                    // The flag is read again from the active network instead of from the intent,
                    // so observers get the state at the time of delivery.
                    notifyObservers(isConnected());
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field lets a later start register a new receiver and makes a second
            // stop do nothing.
            receiver = null;
        }
    }

    private static NetworkInfo activeNetwork(Context c) {
        return ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isConnected(Context c) {
        NetworkInfo info = activeNetwork(c);
        // A network that is present but not connected, for example one still connecting, counts as
        // offline.
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isConnected(context);
    }

    public static boolean isNetworkAvailable(Context c) {
        return isConnected(c);
    }

    public static boolean isOnWifi() {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedToCellularNetwork() {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The active network's type name, "none" without one.
     */
    public static String getConnectionType() {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "none" : info.getTypeName();
    }

    /**
     * The active network as a ConnectionType2 wire code.
     */
    public static byte getConnectionTypeCode() {
        NetworkInfo info = activeNetwork(context);
        ConnectionType2 type;
        // The network type is checked only once the network is connected; a present but
        // unconnected network maps to no connection, the same as having no network.
        if (info == null || !info.isConnected()) {
            type = ConnectionType2.CONN_NO_CONNECTION;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = ConnectionType2.CONN_WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
            type = ConnectionType2.CONN_BT;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            type = ConnectionType2.CONN_3G;
        } else {
            // Any other connected type, such as Ethernet, falls to CONN_OTHER.
            type = ConnectionType2.CONN_OTHER;
        }
        // the wire codes are the declaration order, 0 to 9
        return (byte) type.ordinal();
    }
}
