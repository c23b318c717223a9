/*
 * Timer callback that runs only while the app has no created session. It then shows the continue
 * button and clears the progress dialog on the main thread, sends the user home, and purges the
 * timer. The home step and the UI updates are skipped when the activity was launched from a
 * widget.
 */
package com.tortanor.ui;

import android.os.Handler;
import android.os.Looper;

import com.teltelin.AppState;
import com.teltelin.TeltelinApplication;

import java.util.TimerTask;

final class ReconnectTimerTask extends TimerTask
{
  final SplashActivity activity;

  ReconnectTimerTask(SplashActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    // Cleared first so the activity sees no pending reconnect task.
    this.activity.mReconnectTask = null;
    if (TeltelinApplication.getInstance().getAppState() != AppState.SESSION_CREATED)
    {
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        public final void run()
        {
          if (!activity.mLaunchedFromWidget)
          {
            activity.showContinueButtonIfNeed();
            activity.clearProgressDialog();
          }
        }
      });
      // Unlike the posted UI updates, this call runs on the timer thread.
      if (!this.activity.mLaunchedFromWidget)
        this.activity.goToHomeActivity();
      this.activity.mTimer.purge();
    }
  }
}
