/*
 * Runs when the time for showing the connected state is up and slides the connectivity panel away;
 * this does nothing if the panel is not shown.
 */
package com.tortanor.ui;

import com.teltelin.logging.Logger;

final class ConnectedTimeoutRunnable implements Runnable {
  final TeltelinTitleActivity activity;

  ConnectedTimeoutRunnable(TeltelinTitleActivity owner) {
    activity = owner;
  }

  @Override
  public final void run() {
    Logger.debug("TeltelinTitleActivity:  onShowConnectedTimeoutReached");
    activity.hideConnectivityPanel();
  }
}
