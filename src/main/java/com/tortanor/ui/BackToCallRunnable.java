/*
 * Holds a visibility flag so that setBackToCallBtn can be applied later, when the runnable is
 * posted to the UI thread.
 */
package com.tortanor.ui;

final class BackToCallRunnable implements Runnable {
  final boolean visible;
  final TeltelinTitleActivity activity;

  BackToCallRunnable(TeltelinTitleActivity owner, boolean z) {
    activity = owner;
    visible = z;
  }

  @Override
  public final void run() {
    activity.setBackToCallBtn(visible);
  }
}
