package com.teltelin.call;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The screen side of a call: whether the call shows video, and the screen attached over the call
 * (the blank proximity screen), which leaves when video shows.
 */
public final class CallScreenHandler {
    private final ActiveCall call;
    private WeakReference<Activity> attached = new WeakReference<Activity>(null);
    private boolean videoVisible;

    CallScreenHandler(ActiveCall call) {
        this.call = call;
    }

    /** True while the call is placed, ringing or in progress. */
    public final boolean isActive() {
        CallDirection2 state = call.getState();
        return state != CallDirection2.INACTIVE && state != CallDirection2.TERMINATED;
    }

    public final void attach(Activity activity) {
        attached = new WeakReference<Activity>(activity);
    }

    public final void onVideoVisible() {
        videoVisible = true;
        Activity activity = attached.get();
        if (activity != null) {
            activity.finish();
            attached.clear();
        }
    }

    public final void onVideoHidden() {
        videoVisible = false;
    }

    public final boolean isVideoVisible() {
        return videoVisible;
    }
}
