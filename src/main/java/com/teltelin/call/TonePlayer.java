/*
 * Each play builds a new MediaPlayer from the raw resource, so plays can overlap; the completion
 * handler frees that player, then tells the caller's listener, if any.
 */
package com.teltelin.call;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;

import java.io.IOException;

/**
 * Plays a raw sound once on a given audio stream, then releases the player.
 */
public final class TonePlayer {
    private final MediaPlayer.OnCompletionListener listener;
    private final int streamType;
    private final int rawResId;

    public TonePlayer(MediaPlayer.OnCompletionListener listener, int streamType, int rawResId) {
        this.listener = listener;
        this.streamType = streamType;
        this.rawResId = rawResId;
    }

    /** A sound that can't be read or played is logged and skipped. */
    public final void play() {
        Context context = TeltelinApplication.getInstance().getAppContext();
        final MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor file = context.getResources().openRawResourceFd(rawResId);
            player.setAudioStreamType(streamType);
            player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            // The descriptor is needed only while setDataSource reads it, so it is closed before
            // playback.
            file.close();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // Released first, so the listener receives a player it must not call methods
                    // on.
                    mp.release();
                    if (listener != null) {
                        listener.onCompletion(mp);
                    }
                }
            });
            // prepare blocks until the resource is ready, so start can follow at once.
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Logger.warn("TonePlayer:play failed " + e);
            player.release();
        }
    }
}
