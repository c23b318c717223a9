/*
 * Connection types whose codes run 0–9 in declaration order. fromCode compares each code as a byte
 * and returns CONN_NONE, not null, for any byte outside that range, such as 12.
 */
package com.teltelin;

public enum ConnectionType2 {
    CONN_GPRS(0),
    CONN_EDGE(1),
    CONN_3G(2),
    CONN_BT(3),
    CONN_WIFI(4),
    CONN_PC(5),
    CONN_OTHER(6),
    CONN_NO_CONNECTION(7),
    CONN_WAP(8),
    CONN_NONE(9);

    int code;

    private ConnectionType2(int code) {
        this.code = code;
    }

    public static ConnectionType2 fromCode(byte code) {
        ConnectionType2[] connectionTypes = values();
        int count = connectionTypes.length;

        for(int i = 0; i < count; ++i) {
            ConnectionType2 connectionType = connectionTypes[i];
            if((byte)connectionType.code == code) {
                return connectionType;
            }
        }

        return CONN_NONE;
    }
}
