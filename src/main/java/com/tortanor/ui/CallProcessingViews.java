/*
 * Holds the progress bar, text views and action button of a call processing screen, together with
 * its activity.
 */
package com.tortanor.ui;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

final class CallProcessingViews {
	
	final CallProcessingActivity activity;
	
	ProgressBar progressBar;
	TextView titleView;
	TextView statusView;
	TextView infoView;
	Button actionButton;

	CallProcessingViews(final CallProcessingActivity activity) {
		this.activity = activity;
	}
}
