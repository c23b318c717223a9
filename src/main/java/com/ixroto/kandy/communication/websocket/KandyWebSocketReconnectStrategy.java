/*
 * Decides when to retry a lost web-socket connection, with a delay that grows with the number of
 * attempts since the last reset, and runs each attempt on its own Timer thread. After 66 scheduled
 * attempts without a reset, it aborts instead.
 */
package com.ixroto.kandy.communication.websocket;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.Timer;
import java.util.TimerTask;

public class KandyWebSocketReconnectStrategy {
    private static final String TAG = KandyWebSocketReconnectStrategy.class.getSimpleName();

    private static final int NON_SLEEP_TIME = -1;

    /**
     * The delays actually chosen are 50 ms, 1 s and 2 min.
     */
    private static final int[] WAIT_TIME_BETWEEN_RECONECT_RETRYS_MS = new int[] {50, 1000, 120000, 120000, 120000, 120000, 120000};
    private Timer mTimer;
    private TimerTask mRetryTimerTask;
    private int mRetryCnt;

    {
        mTimer = new Timer();
    }

    public KandyWebSocketReconnectStrategy() {
    }

    /**
     * Calculate and return the sleep time for next reconnect.
     * @return sleep time. -1 means we reached to max retries.
     */
    private int getSleepTime() {
        int sleepTime;

        // Counts 0 and 1 wait 50 ms, counts 2 to 60 wait 1 s, counts 61 to 65 wait 2 min, and 66
        // or more abort. For example, the third attempt in a row (count 2) waits 1 s.
        if(mRetryCnt < 2) {
            sleepTime = WAIT_TIME_BETWEEN_RECONECT_RETRYS_MS[0];
        } else if(mRetryCnt <= 60) {
            sleepTime = WAIT_TIME_BETWEEN_RECONECT_RETRYS_MS[1];
        } else if(mRetryCnt == 61) {
            sleepTime = WAIT_TIME_BETWEEN_RECONECT_RETRYS_MS[2];
        } else if(mRetryCnt == 62) {
            sleepTime = WAIT_TIME_BETWEEN_RECONECT_RETRYS_MS[3];
        } else if(mRetryCnt == 63) {
            sleepTime = WAIT_TIME_BETWEEN_RECONECT_RETRYS_MS[4];
        } else if(mRetryCnt == 64) {
            sleepTime = WAIT_TIME_BETWEEN_RECONECT_RETRYS_MS[5];
        } else if(mRetryCnt == 65) {
            sleepTime = WAIT_TIME_BETWEEN_RECONECT_RETRYS_MS[5];
        } else {
            sleepTime = NON_SLEEP_TIME;
        }

        return sleepTime;
    }

    public void resetRetryCounter() {
        KandyLog.d(TAG, "onConnectedSuccessfully:  ");
        mRetryCnt = 0;
    }

    public void scheduleReconnectAttempt(final KandyWebSocketReconnectStrategyListener listener) {
        KandyLog.d(TAG, "scheduleReconnectAttempt:  ");

        if(listener == null) {
            return;
        }

        int sleepTime = getSleepTime();
        if(sleepTime < 0) {
            // Resetting on abort lets a later request start over at 50 ms.
            mRetryCnt = 0;
            listener.onReconnectAborted();
        } else {
            mRetryCnt++;

            // A newer request cancels the pending one, so one attempt waits at a time, though the
            // count advances for both requests.
            if(mRetryTimerTask != null) {
                mRetryTimerTask.cancel();
            }

            mRetryTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Cleared first, so a request made during onReconnectAttempt finds no pending
                    // task.
                    mRetryTimerTask = null;
                    listener.onReconnectAttempt();
                }
            };
            mTimer.schedule(mRetryTimerTask, sleepTime);
        }
    }
}
