/*
 * Switches the connectivity panel to its connected look on the UI thread. It hides the progress
 * bar and sets the connected text and background colour. It slides the panel in only when
 * showPanel is true.
 */
package com.tortanor.ui;

import android.view.View;

import com.teltelin.Drawables;
import com.teltelin.TeltelinApplication;
import com.teltelin.Strings;
import com.teltelin.logging.Logger;

final class ConnectedRunnable implements Runnable {
  final TeltelinTitleActivity activity;
  final boolean showPanel;

  ConnectedRunnable(TeltelinTitleActivity owner, boolean z) {
    activity = owner;
    showPanel = z;
  }

  @Override
  public final void run() {
    Logger.debug("TeltelinTitleActivity:  onConnected");
    activity.mConnectivityIndicatorProgressBar.setVisibility(View.GONE);
    activity.mConncetivityIndicatorText.setText(TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.connectivity_connected));
    activity.mConnectivityPanel.setBackgroundColor(TeltelinApplication.getInstance().getAppContext().getResources().getColor(Drawables.connectivity_connected_bg));
    // Because showPanel is always true inside this branch, showConnectivityPanel receives
    // restoredState true and takes its zero-duration animation branch.
    if (showPanel) {
      activity.showConnectivityPanel(showPanel);
    }
  }
}
