/*
 * Receives last-seen text changes from LastSeenHandler and forwards each one to the activity's UI
 * thread inside a LastSeenTextRunnable.
 */
package com.tortanor.ui;

final class LastSeenListener extends com.teltelin.ui.topbar.LastSeenHandler {
  final TeltelinTitleActivity activity;

  LastSeenListener(TeltelinTitleActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onLastSeenChanged(String text) {
    activity.runOnUiThread(new LastSeenTextRunnable(this, text));
  }
}
