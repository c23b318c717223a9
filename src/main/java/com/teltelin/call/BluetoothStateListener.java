package com.teltelin.call;

/**
 * Told of each change of the Bluetooth headset audio link.
 */
public interface BluetoothStateListener {
    void onStateChanged(BluetoothState state);
}
