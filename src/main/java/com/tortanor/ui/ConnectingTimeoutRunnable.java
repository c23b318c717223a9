/*
 * Runs on the UI thread when connecting takes too long. It hides the connectivity panel, then
 * shows the no-connection dialog, which is skipped if the activity is finishing.
 */
package com.tortanor.ui;

import com.teltelin.logging.Logger;

final class ConnectingTimeoutRunnable implements Runnable {
  final TeltelinTitleActivity activity;

  ConnectingTimeoutRunnable(TeltelinTitleActivity owner) {
    activity = owner;
  }

  @Override
  public final void run() {
    Logger.debug("TeltelinTitleActivity:  onShowConnectingTimeoutReached");
    activity.hideConnectivityPanel();
    activity.showNoConnectionTimeoutReachedDialog();
  }
}
