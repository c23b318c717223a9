package com.teltelin;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.teltelin.logging.Logger;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Plays a notification sound and optional vibration. At most one MediaPlayer is held at a time,
 * and currentResource is 0 when none is loaded.
 */
public final class SoundPlayer {
    private MediaPlayer player;
    private int currentResource;
    private Context context;
    private AudioManager audioManager;
    private Vibrator vibrator;
    /**
     * mode is 0 while choosing a stream, 2 after the notification stream started, and 3 after the
     * media-stream fallback.
     */
    private int mode;

    public SoundPlayer(Context context) {
        this.player = null;
        this.currentResource = 0;
        this.mode = 0;
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Asking for a different non-zero resource first stops the one loaded. A res of 0 plays
     * nothing but may still vibrate.
     */
    public final synchronized void playSound(int res, boolean vibrate) {
        Logger.instance.debug("SoundsPlayer:playSound res=" + res + " Vibrate=" + vibrate);
        if (res != 0 && this.currentResource != 0 && this.currentResource != res) {
            this.stopSound();
        }

        boolean hasResource = res != 0;
        CallManager callManager = TeltelinApplication.getInstance()
                .getCallLogManager();
        // no sound while a call is in progress
        boolean canPlay = callManager != null
                ? (!callManager.isInCall() && !callManager.isInGsmCall()) & hasResource
                : hasResource;
        // ringer mode 0 is silent
        boolean playSound = this.audioManager.getRingerMode() != 0 & canPlay;

        Logger.instance.debug("SoundsPlayer:playSound playSound=" + playSound);
        if (playSound) {
            // The same resource replays the existing player instead of loading it again.
            if (res == this.currentResource) {
                try {
                    Logger.instance.debug("SoundsPlayer: Player.Start");
                    this.player.start();
                    Logger.instance.debug("SoundsPlayer: After Player.Start");
                } catch (IllegalStateException e) {
                    Logger.instance.error("SoundsPlayer:playCurrentResource Error playing sounds: " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                this.currentResource = res;
                this.mode = 0;
                TeltelinApplication.getInstance().getAppContext();
                // Tries the notification stream first. The MediaPlayer.create fallback below runs
                // only if that fails.
                if (this.playUsingNotificationStream()) {
                    this.mode = 2;
                }

                if (this.mode == 0) {
                    Logger.instance.debug("SoundsPlayer:playUsingMediaStream");

                    try {
                        this.player = MediaPlayer.create(TeltelinApplication.getInstance().getAppContext(), this.currentResource);
                    } catch (Resources.NotFoundException e) {
                        Logger.instance.warn("SoundsPlayer:playUsingMediaStream failed to get resouce " + this.currentResource);
                    }

                    // MediaPlayer.create can return null, so start only runs on a real player.
                    if (this.player != null) {
                        this.player.start();
                    } else {
                        Logger.instance.warn("SoundsPlayer:playUsingMediaStream Error while creating MediaPlayer for ringtone!");
                    }

                    this.mode = 3;
                }
            }
        }

        // Vibration ignores the call check, so it can happen during a call unless the ringer is
        // silent.
        boolean shouldVibrate = vibrate & this.audioManager.getRingerMode() != 0;

        Logger.instance.info("SoundsPlayer:playSound vibrate=" + shouldVibrate);
        if (shouldVibrate) {
            // With no repeat (-1), this waits 100 ms, vibrates 250 ms, pauses 100 ms and vibrates
            // 500 ms, about 950 ms in total.
            vibrator.vibrate(new long[]{100L, 250L, 100L, 500L}, -1);
        }

    }

    /**
     * Returns true only if playback started on STREAM_NOTIFICATION. On failure the half-built
     * player is released.
     */
    private boolean playUsingNotificationStream() {
        Logger.instance.debug("SoundsPlayer:playUsingNotificationStream");
        boolean started;

        try {
            this.player = new MediaPlayer();
            AssetFileDescriptor descriptor = TeltelinApplication
                    .getInstance().getAppContext()
                    .getResources().openRawResourceFd(this.currentResource);
            FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
            this.player.setDataSource(fileDescriptor, descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor can be closed once setDataSource has taken it.
            descriptor.close();
            this.player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            this.player.prepare();
            this.player.start();
            started = true;
        } catch (IllegalArgumentException e) {
            Logger.instance.error("SoundsPlayer:playUsingNotificationStream error playing ringtone " + e.toString());
            e.printStackTrace();
            started = false;
        } catch (IllegalStateException e) {
            Logger.instance.error("SoundsPlayer:playUsingNotificationStream error playing ringtone " + e.toString());
            e.printStackTrace();
            started = false;
        } catch (Resources.NotFoundException e) {
            Logger.instance.error("SoundsPlayer:playUsingNotificationStream error playing ringtone " + e.toString());
            e.printStackTrace();
            started = false;
        } catch (IOException e) {
            Logger.instance.error("TeltelinRingtone:playUsingRingtoneStream error playing ringtone " + e.toString());
            e.printStackTrace();
            started = false;
        }

        if (!started && this.player != null) {
            this.stopSound();
        }

        return started;
    }

    /**
     * stop is only called while playing. The player is always released and currentResource reset,
     * so the next play loads afresh.
     */
    public final synchronized void stopSound() {
        if (this.player != null) {
            if (this.player.isPlaying()) {
                this.player.stop();
            }

            this.player.release();
            this.player = null;
        }

        this.currentResource = 0;
    }
}
