package com.teltelin.call;

/**
 * State of the Bluetooth headset audio link.
 */
public enum BluetoothState {
    CONNECTED,
    DISCONNECTED
}
