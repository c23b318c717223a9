/*
 * Maps each connection type to a fixed integer code and back.
 */
package com.ixroto.kandy.api.services.common;

/**
 * Enum to represent the supported connection types
 */
public enum ConnectionType {
    NONE(-1),MOBILE(0), WIFI(1), ALL(15);

    private int value;

    private ConnectionType(int value) {
        this.value = value;
    }

    public static ConnectionType fromValue(int value) {
        // Checks MOBILE, WIFI, then ALL in turn; any other code, such as 7 or -1, falls through to
        // NONE, so this never returns null.
        return value == ConnectionType.MOBILE.getValue() ? ConnectionType.MOBILE :
                value == ConnectionType.WIFI.getValue() ? ConnectionType.WIFI :
                        value == ConnectionType.ALL.getValue() ? ConnectionType.ALL :
                                ConnectionType.NONE;
    }

    public int getValue() {
        return this.value;
    }
}
