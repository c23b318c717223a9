/*
 * Receives connectivity broadcasts and forwards the active NetworkInfo to a set of listeners,
 * dropping an event that reports the same network as the previous one. The last seen NetworkInfo
 * is kept in mCurrentNetworkInfo and replaced on every broadcast, whether or not listeners were
 * notified. KandyReachability creates, registers and discards this receiver.
 */
package com.ixroto.kandy.port.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashSet;
import java.util.Set;

/**
 *  Class used to receive detailed information regarding the network connection state.
 */
public class NetworkStateReceiver extends BroadcastReceiver {


    private static final String TAG = NetworkStateReceiver.class.getSimpleName();
    private Set<KandyNetwortConnectivityChangeListener> mListeners;
    /**
     * Starts null, so the first broadcast after construction always counts as a change.
     */
    NetworkInfo mCurrentNetworkInfo;

    public static boolean isConnected(NetworkInfo activeNetwork) {

        KandyLog.d(TAG, "isConnected: activeNetwork: " + activeNetwork);
        return (activeNetwork != null) ? activeNetwork.isConnectedOrConnecting() : false;
    }

    private boolean isSameNetwork(NetworkInfo newNetworkInfo, NetworkInfo currentNetworkInfo) {
        KandyLog.d(TAG, "isSameNetwork: newNetworkInfo: " + newNetworkInfo + " currentNetworkInfo: " + currentNetworkInfo);
        // The ternary binds last: the new info, the current info and the new extra info must all
        // be non-null before the extra info strings are compared ignoring case. For example, two
        // events with the same extra info compare as the same network, while a null active network
        // never does, so losing the network is passed on to any listeners.
        return newNetworkInfo != null && currentNetworkInfo != null && newNetworkInfo.getExtraInfo() !=null ? newNetworkInfo.getExtraInfo().equalsIgnoreCase(currentNetworkInfo.getExtraInfo()) : false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        NetworkInfo networkInfo = KandyReachability.getInstance().getActiveNtworkInfo(context);
        KandyLog.d(TAG, "onReceive: networkInfo: " + networkInfo);
        if(isSameNetwork(networkInfo,mCurrentNetworkInfo))
        {
            KandyLog.w(TAG, "onReceive:  ignore network change event cause we are in the same network");
        }
        else if (mListeners != null) {
            KandyLog.d(TAG, "onReceive:  network change event received, notify listeners");
            for (KandyNetwortConnectivityChangeListener listener : mListeners) {
                // Listeners may receive null when no network is active.
                listener.onConnectivityChange(networkInfo);
            }
        }
        mCurrentNetworkInfo = networkInfo;
    }

    public void registerNetwortConnectivityChangesListener(KandyNetwortConnectivityChangeListener listener) {

        KandyLog.d(TAG, "registerNetwortConnectivityChangesListener:  ");
        if (mListeners == null) {
            // A HashSet, so registering the same listener twice stores it once, and a single
            // unregister removes it.
            mListeners = new HashSet<KandyNetwortConnectivityChangeListener>();
        }
        mListeners.add(listener);
    }

    public void unregisterNetwortConnectivityChangesListener(KandyNetwortConnectivityChangeListener listener) {

        KandyLog.d(TAG, "unregisterNetwortConnectivityChangesListener:  ");
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    public boolean hasListeners() {
        return mListeners != null && !mListeners.isEmpty();
    }
}
