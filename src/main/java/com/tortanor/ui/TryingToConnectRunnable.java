/*
 * Switches the connectivity panel to its connecting look on the UI thread. It shows the progress
 * bar and sets the trying-to-connect text and background colour. Unlike ConnectedRunnable, it
 * always asks for the panel to be shown.
 */
package com.tortanor.ui;

import android.view.View;

import com.teltelin.Drawables;
import com.teltelin.TeltelinApplication;
import com.teltelin.Strings;
import com.teltelin.logging.Logger;

final class TryingToConnectRunnable implements Runnable {
  final boolean showPanel;
  final TeltelinTitleActivity activity;

  TryingToConnectRunnable(TeltelinTitleActivity owner, boolean z) {
    activity = owner;
    showPanel = z;
  }

  @Override
  public final void run() {
    Logger.debug("TeltelinTitleActivity:  onTryingToConnect");
    activity.mConnectivityIndicatorProgressBar.setVisibility(View.VISIBLE);
    activity.mConncetivityIndicatorText.setText(TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.connectivity_trying_to_connect));
    activity.mConnectivityPanel.setBackgroundColor(TeltelinApplication.getInstance().getAppContext().getResources().getColor(Drawables.connectivity_connecting_bg));
    // showPanel becomes restoredState: true passes 0 as the animation value, false passes 200, and
    // the call does nothing if the panel is already shown.
    activity.showConnectivityPanel(showPanel);
  }
}
