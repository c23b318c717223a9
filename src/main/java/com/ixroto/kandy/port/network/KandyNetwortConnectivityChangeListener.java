package com.ixroto.kandy.port.network;

import android.net.NetworkInfo;

/**
 * Interface used for listening to changes in network connection state.
 */
public interface KandyNetwortConnectivityChangeListener {
    /**
     * <p>Indicates that network connection has changed.</p>
     * <p>Contains additional information in {@code networkInfo} object such as:</p>
     * <p><strong>Type</strong></p>
     * <p>There are a variety of different connection types: {@code MOBILE}, {@code WIFI},
     * {@code WIMAX}.</p>
     * <p>The getType() method is used to get the type of connection.</p>
     * <p>The getTypeName() method is used to get the name corresponding to the
     * connection type.</p>
     * <p><strong>SubType</strong></p>
     * <p>SubType is used to retrieve mobile network types (e.g. 3G or GPRS)
     * and can be {@code null} if mobile connection is not supported</p>
     * <p>Available methods: {@code getSubtype()} and {@code getSubtypeName()}.</p>
     * 
     * An instance of the {@link NetworkInfo} object contains the status of the connectivity 
     * provided by the application.
     * 
     * @param networkInfo An instance of the NetworkInfo object.
     */
    void onConnectivityChange(NetworkInfo networkInfo);
}
