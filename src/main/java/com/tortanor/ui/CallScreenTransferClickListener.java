/*
 * Forwards a click on the transfer view to the call screen activity's onTransferButtonClicked,
 * ignoring which view was clicked.
 */
package com.tortanor.ui;

import android.view.View;

final class CallScreenTransferClickListener implements View.OnClickListener {
	final CallScreenActivity activity;
	
	CallScreenTransferClickListener(CallScreenActivity activity) {
		this.activity = activity;
	}
	
  @Override
  public final void onClick(View view)
  {
		activity.onTransferButtonClicked();
  }
}
