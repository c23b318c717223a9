/*
 * Reports the device's network status from ConnectivityManager's active network and passes
 * connectivity broadcasts on to listeners. It is a synchronized, lazily created singleton. Each
 * query method reads the active NetworkInfo afresh through getActiveNtworkInfo, and when no
 * network is active it answers with false, NONE or the string "NONE" instead of failing. All
 * listeners share one NetworkStateReceiver: the first listener creates it and registers it with
 * the application context for CONNECTIVITY_ACTION, later listeners join its set, and removing the
 * last listener tears it down.
 */
package com.ixroto.kandy.port.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.utils.KandyLog;

/**
 * Class provided for checking the network connection state.
 */
public class KandyReachability implements IKandyReachability {
    private static final String TAG = KandyReachability.class.getSimpleName();
    private static KandyReachability sInstance = null;
    /**
     * Non-null while its listener set is non-empty. It is the only receiver this class registers
     * with the application context.
     */
    private NetworkStateReceiver mNetworkStateReceiver;

    private KandyReachability() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static KandyReachability getInstance() {
        if (sInstance == null) {
            sInstance = new KandyReachability();
        }
        return sInstance;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.port.network.IKandyReachability#getState()
     */
    @Override
    public ConnectionState getState() {
        return null;
    }

    /**
     * Takes a Context so NetworkStateReceiver can pass the one it receives, while the other
     * methods here pass the Kandy application context. getActiveNetworkInfo returns null when no
     * network is active.
     */
    public NetworkInfo getActiveNtworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.port.network.IKandyReachability#isAvailable()
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.port.network.IKandyReachability#isConnected()
     */
    @Override
    public boolean isConnected() {
        NetworkInfo networkInfo = getActiveNtworkInfo(Kandy.getApplicationContext());
        // A missing active network counts as not connected.
        return (networkInfo != null) ? networkInfo.isConnected() : false;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.port.network.IKandyReachability#isPolicyWifiOnly()
     */
    @Override
    public boolean isPolicyWifiOnly() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.port.network.IKandyReachability#isConnectionValid(com.ixroto.kandy.api.services.common.ConnectionType)
     */
    @Override
    public boolean isConnectionValid(ConnectionType type) {
       return false;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.port.network.IKandyReachability#isAirplaneModeOn()
     */
    @Override
    public boolean isAirplaneModeOn() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.port.network.IKandyReachability#getTypeName()
     */
    @Override
    public String getTypeName() {
        String typeName;
        NetworkInfo networkInfo = getActiveNtworkInfo(Kandy.getApplicationContext());
        // An active network yields its platform type name, and no active network yields "NONE".
        typeName = networkInfo == null ? "NONE" : networkInfo.getTypeName();
        return typeName;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.port.network.IKandyReachability#getType()
     */
    @Override
    public ConnectionType getType() {
        ConnectionType ret = null;
        NetworkInfo networkInfo = getActiveNtworkInfo(Kandy.getApplicationContext());
        // A network that is neither connected nor connecting is treated like no network. Any type
        // other than Wi-Fi or mobile, for example Ethernet, also maps to NONE, so only WIFI and
        // MOBILE describe a usable link.
        if (networkInfo == null) {
            ret = ConnectionType.NONE;
        } else if (!networkInfo.isConnectedOrConnecting()) {
            ret = ConnectionType.NONE;
        } else {
            int networkType = networkInfo.getType();
            switch (networkType) {
                case ConnectivityManager.TYPE_WIFI:
                    ret = ConnectionType.WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    ret = ConnectionType.MOBILE;
                    break;
                default:
                    ret = ConnectionType.NONE;
                    break;
            }
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.port.network.IKandyReachability#getSubTypeName()
     */
    @Override
    public String getSubTypeName() {
        String subTypeName;
        NetworkInfo networkInfo = getActiveNtworkInfo(Kandy.getApplicationContext());
        // The subtype name comes from the active network, such as a mobile technology name. With
        // no active network, the string "NONE" is returned.
        subTypeName = networkInfo == null ? "NONE" : networkInfo.getSubtypeName();
        return subTypeName;
    }


    /* (non-Javadoc)
     * @see com.ixroto.kandy.port.network.IKandyReachability#registerNetwortConnectivityChangesListener(com.ixroto.kandy.port.network.KandyNetwortConnectivityChangeListener)
     */
    @Override
    public void registerNetwortConnectivityChangesListener(KandyNetwortConnectivityChangeListener listener) {

        KandyLog.d(TAG, "registerNetwortConnectivityChangesListener:  ");
        // The first registration builds the receiver and adds the listener before calling
        // registerReceiver, so the set already holds it when any broadcast arrives. Later
        // registrations only join the existing set.
        if (mNetworkStateReceiver == null) {
            mNetworkStateReceiver = new NetworkStateReceiver();
            mNetworkStateReceiver.registerNetwortConnectivityChangesListener(listener);
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            Kandy.getApplicationContext().registerReceiver(mNetworkStateReceiver, filter);
        } else {
            mNetworkStateReceiver.registerNetwortConnectivityChangesListener(listener);
        }
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.port.network.IKandyReachability#unregisterNetwortConnectivityChangesListener(com.ixroto.kandy.port.network.KandyNetwortConnectivityChangeListener)
     */
    @Override
    public void unregisterNetwortConnectivityChangesListener(KandyNetwortConnectivityChangeListener listener) {

        KandyLog.d(TAG, "unregisterNetwortConnectivityChangesListener:  ");
        // Removes the listener; the shared receiver is unregistered and discarded with the last
        // one, so the next registration starts with a fresh receiver.
        if (mNetworkStateReceiver != null) {
            mNetworkStateReceiver.unregisterNetwortConnectivityChangesListener(listener);
            if (!mNetworkStateReceiver.hasListeners()) {
                Kandy.getApplicationContext().unregisterReceiver(mNetworkStateReceiver);
                mNetworkStateReceiver = null;
            }
        }
    }
}
