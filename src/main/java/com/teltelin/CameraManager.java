package com.teltelin;

import com.teltelin.call.VideoRecorder;

/**
 * The camera of video calls: one video recorder at a time, made when first asked for.
 */
public final class CameraManager {
    private static final CameraManager instance = new CameraManager();

    private VideoRecorder videoRecorder;

    private CameraManager() {
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public final synchronized VideoRecorder getVideoRecorder() {
        if (videoRecorder == null) {
            videoRecorder = new VideoRecorder();
        }
        return videoRecorder;
    }

    /** Releases the recorder; the next getVideoRecorder makes a new one. */
    public final synchronized void releaseVideoRecorder() {
        if (videoRecorder != null) {
            videoRecorder.release();
            videoRecorder = null;
        }
    }

    /** Lets go of the camera: the recorder's preview is detached. */
    public final synchronized void release() {
        if (videoRecorder != null) {
            videoRecorder.release();
        }
    }
}
