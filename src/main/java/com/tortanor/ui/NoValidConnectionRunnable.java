/*
 * Runs on the UI thread when no usable connection exists and only slides the connectivity panel
 * away, without showing any dialog.
 */
package com.tortanor.ui;

import com.teltelin.logging.Logger;

final class NoValidConnectionRunnable implements Runnable{
  final TeltelinTitleActivity activity;

  NoValidConnectionRunnable(TeltelinTitleActivity owner) {
    activity = owner;
  }

  @Override
  public final void run() {
    Logger.debug("TeltelinTitleActivity:  onNoValidConnection");
    activity.hideConnectivityPanel();
  }
}
