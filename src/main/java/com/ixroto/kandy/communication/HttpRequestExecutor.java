/*
 * Singleton that holds a cached thread pool, exposed through getExecutor for plain requests, and a
 * concurrent map from each transfer's UUID to its FutureTask. cancelableExecute puts the task in
 * the map before submitting it. The task's done() hook then removes its own entry once it
 * finishes, fails or is cancelled, so isMessageTransfering is true only while the task is queued
 * or running.
 */
package com.ixroto.kandy.communication;

import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Runs the SDK's REST requests on a thread pool. Transfers started with cancelableExecute are
 * kept under their UUID until they end, so they can be canceled (the running thread is
 * interrupted) and a second transfer of the same content can be refused.
 */
public class HttpRequestExecutor {

    private static final String TAG = HttpRequestExecutor.class.getSimpleName();

    private static HttpRequestExecutor sInstance = null;

    /**
     * A cached pool creates threads as needed and reuses idle ones, so nothing here caps the
     * number of requests running at once.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private final Map<UUID, Future<?>> mTransfers = new ConcurrentHashMap<UUID, Future<?>>();

    public static synchronized HttpRequestExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new HttpRequestExecutor();
        }
        return sInstance;
    }

    private HttpRequestExecutor() {
    }

    public Executor getExecutor() {
        return mExecutor;
    }

    public void cancelableExecute(final UUID uuid, final Runnable runnable) {
        final FutureTask<Void> task = new FutureTask<Void>(runnable, null) {
            @Override
            protected void done() {
                // The two-argument remove deletes the entry only if it still maps to this task.
                // When an older transfer finishes, a newer transfer put under the same UUID
                // therefore stays in the map.
                mTransfers.remove(uuid, this);
            }
        };
        // The entry is put before execute so it already exists when done() runs. In the reverse
        // order, a fast task could finish first and leave a stale entry behind. An existing entry
        // under the same UUID is replaced here, not refused.
        mTransfers.put(uuid, task);
        mExecutor.execute(task);
    }

    public boolean isMessageTransfering(UUID uuid) {
        return uuid != null && mTransfers.containsKey(uuid);
    }

    public void cancel(UUID uuid, KandyResponseCancelListener listener) {
        Future<?> future = uuid == null ? null : mTransfers.remove(uuid);
        KandyLog.d(TAG, "cancel: uuid: " + uuid + " running: " + (future != null));
        // cancel(true) interrupts the running thread and returns false when the task has already
        // completed. That case, like an unknown or null UUID, reports
        // ERROR_FAILED_TO_CANCEL_DOWNLOAD_TASK.
        if (future != null && future.cancel(true)) {
            if (listener != null) {
                listener.onCancelSucceded();
            }
        } else if (listener != null) {
            listener.onRequestFailed(KandyErrorCodes.ERROR_FAILED_TO_CANCEL_DOWNLOAD_TASK, "No transfer to cancel for " + uuid);
        }
    }
}
