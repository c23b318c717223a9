package com.ixroto.kandy.port.network;

import com.ixroto.kandy.api.services.common.ConnectionType;

/**
 * `KandyReachability` interface.
 */
public interface IKandyReachability {
    
    /**
     * `Connection States` enumeration.
     */
    public enum ConnectionState {
        
        /** Unknown connection state. Initial value */
        UNKNOWN,
        
        /** Connecting */
        CONNECTING,
        
        /** Connected */
        CONNECTED,
        
        /** Suspended */
        SUSPENDED,
        
        /** Disconnecting */
        DISCONNECTING,
        
        /** Disconnected */
        DISCONNECTED
    }
    
    /**
     * Check a current connection state. Returns one of the values of {@link ConnectionState}.
     * 
     * @return A current connection state.
     */
    ConnectionState getState();

    /**
     * Check if a connection is available and it is possible to establish 
     * a session.
     * 
     * @return TRUE This indicates that the device has an Internet connection 
     *         that can be used.
     *         FALSE This indicates that the device do NOT have an Internet connection 
     *         and NO attempt is made to connect.
     */
    boolean isAvailable();
    
    /**
     * Check if a connection is established.
     * 
     * @return TRUE If a session is established. FALSE otherwise.
     */
    boolean isConnected();
    
    /**
     * Check if policy states that device will only use wifi access.
     * 
     * @return TRUE Only Wifi connection will be used.
     *         FALSE Wifi and mobile connection will be allowed to use.
     */
    boolean isPolicyWifiOnly();

    /**
     * Checks if a particular connection type is OK to use at this time.
     * 
     * @param type The connection type to check.
     * @return TRUE, indicates that the network connection is OK.
     *         FALSE, indicates that the network connection is not OK and it is better to exit the current connection.
     */
    boolean isConnectionValid(ConnectionType type);

    /**
     * Check if airplane mode is on.
     * 
     * @return TRUE if airplane mode is on, FALSE otherwise.
     */
    boolean isAirplaneModeOn();
    
    /**
     * Get the type of the network as a String.
     * 
     * @return A type of the network.
     */
    String getTypeName();

    /**
     * Get the type of network as {@link ConnectionType} enumeration.
     * 
     * @return an instance of {@link ConnectionType} constant.
     */
    ConnectionType getType();
    
    /**
     * Get the subtype of the network.
     * 
     * @return A subtype of the network.
     */
    String getSubTypeName();

    /**
     * Register network connectivity changes listener.
     * Implementation of the {@link KandyNetwortConnectivityChangeListener} interface should be used for subscription.
     * 
     * @param listener Implementation of {@link KandyNetwortConnectivityChangeListener} interface.
     */
    void registerNetwortConnectivityChangesListener(KandyNetwortConnectivityChangeListener listener);

    /**
     * Unregister network connectivity changes listener.
     * Implementation of the {@link KandyNetwortConnectivityChangeListener} interface should be used for subscription.
     * 
     * @param listener Implementation of {@link KandyNetwortConnectivityChangeListener} interface.
     */
    void unregisterNetwortConnectivityChangesListener(KandyNetwortConnectivityChangeListener listener);
}
