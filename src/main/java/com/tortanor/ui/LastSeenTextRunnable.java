/*
 * Writes the last-seen text into the title fragment and the action bar subtitle on the UI thread.
 * An IllegalStateException thrown while doing so is logged and dropped.
 */
package com.tortanor.ui;

import com.teltelin.logging.Logger;

final class LastSeenTextRunnable implements Runnable {
  final LastSeenListener owner;
  final String text;

  LastSeenTextRunnable (LastSeenListener listener, String lastSeenText) {
    owner = listener;
    text = lastSeenText;
  }

  @Override
  public final void run() {
    try {
      owner.activity.setFilterMenuTextLowerLine(text);
    } catch (IllegalStateException e) {
      Logger.debug("MenuTopFragment:setShowLastSeenOn" + e);
    }
  }
}
