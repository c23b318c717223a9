/*
 * Handles a click on the back-to-call button. The owning activity gets the first chance through
 * handleBackToCall. Only when that returns false does the listener open the screen activity of the
 * active call.
 */
package com.tortanor.ui;

import android.content.Intent;
import android.view.View;

import com.teltelin.TeltelinApplication;

final class BackToCallClickListener implements View.OnClickListener {
  final TeltelinTitleActivity activity;

  BackToCallClickListener(TeltelinTitleActivity owner) {
    activity = owner;
  }

  @Override
  public final void onClick(View view) {
    if (!activity.handleBackToCall()) {
      Intent intent = new Intent(activity, TeltelinApplication.getInstance().getCallLogManager().getActiveCall().getCallScreenActivity());
      // CLEAR_TOP reuses an instance of the call screen that is already in the task, finishing the
      // activities above it, instead of stacking a new copy.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(intent);
    }
  }
}
