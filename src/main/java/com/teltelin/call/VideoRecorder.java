package com.teltelin.call;

import android.view.SurfaceHolder;

import com.teltelin.action.ActionDoneListener;

/**
 * The camera side of video calls. Stand-in for the native camera capture, which can't be had: it
 * keeps the chosen camera and preview surface, and captures nothing.
 */
public final class VideoRecorder {
    private SurfaceHolder previewDisplay;
    private int cameraIndex;

    /** Null detaches the preview. */
    public final void setPreviewDisplay(SurfaceHolder holder) {
        previewDisplay = holder;
    }

    public final SurfaceHolder getPreviewDisplay() {
        return previewDisplay;
    }

    public final int getCameraIndex() {
        return cameraIndex;
    }

    /** Takes the camera with that index and tells the listener when done. */
    public final void switchCamera(int index, ActionDoneListener<Void> done) {
        cameraIndex = index;
        if (done != null) {
            done.onActionDone();
        }
    }

    public final void release() {
        previewDisplay = null;
    }
}
