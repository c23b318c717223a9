/*
 * Tracks whether SCO audio is up for a call and reports each change to one listener. connectAudio
 * registers a receiver for SCO state broadcasts before asking the platform for SCO, so the reply
 * is caught; each broadcast sets audioConnected and forwards CONNECTED or DISCONNECTED.
 * disconnectAudio turns SCO off, clears the flag and unregisters, so a later connectAudio
 * registers again. isAvailable checks the adapter and the headset profile, apart from the audio
 * link.
 */
package com.teltelin.call;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.teltelin.TeltelinApplication;

/**
 * The Bluetooth headset audio link of a call, over the platform's SCO audio. A headset is available
 * when the adapter is on and a headset is connected.
 */
public final class BluetoothManager {
    private final Context context;
    private final AudioManager audioManager;
    private BluetoothStateListener listener;
    private boolean audioConnected;
    /**
     * Lets connectAudio register only once however often it is called, and lets disconnectAudio
     * skip unregistering a receiver that was never registered, which the platform rejects with an
     * IllegalArgumentException.
     */
    private boolean receiverRegistered;

    private final BroadcastReceiver scoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as the error state; every state but CONNECTED,
            // such as connecting or error, is reported as DISCONNECTED.
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
            audioConnected = state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
            if (listener != null) {
                listener.onStateChanged(audioConnected ? BluetoothState.CONNECTED : BluetoothState.DISCONNECTED);
            }
        }
    };

    public BluetoothManager() {
        context = TeltelinApplication.getInstance().getAppContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public final void setStateListener(BluetoothStateListener listener) {
        this.listener = listener;
    }

    public final boolean isAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            return adapter != null && adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }

    public final boolean isAudioConnected() {
        return audioConnected;
    }

    /** Listens for the link's state, then asks for SCO audio. */
    public final void connectAudio() {
        if (!receiverRegistered) {
            context.registerReceiver(scoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            receiverRegistered = true;
        }
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }

    public final void disconnectAudio() {
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
        // Cleared here because the receiver is removed next, so no later broadcast updates it and
        // the listener is not told.
        audioConnected = false;
        if (receiverRegistered) {
            context.unregisterReceiver(scoReceiver);
            receiverRegistered = false;
        }
    }
}
