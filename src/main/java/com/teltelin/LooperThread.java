package com.teltelin;

import android.os.HandlerThread;

/**
 * A thread with a looper, on which a call's media work runs.
 */
public class LooperThread extends HandlerThread {

    public LooperThread(String name) {
        super(name);
    }
}
