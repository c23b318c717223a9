package com.teltelin;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs call work on the call thread's looper.
 */
public final class CallHandler extends Handler {

    public CallHandler(Looper looper) {
        super(looper);
    }

    /**
     * Runs the work on the call thread and returns once it has run. On the call thread itself it
     * runs inline; if the looper has quit it does not run.
     */
    public final void postAndWait(final Runnable runnable) {
        if (Looper.myLooper() == getLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        boolean posted = post(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        if (!posted) {
            return;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
