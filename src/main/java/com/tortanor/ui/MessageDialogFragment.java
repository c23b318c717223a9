/*
 * Shows an alert with a message passed in at construction and a single dismiss button.
 */
package com.tortanor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.teltelin.Strings;

public final class MessageDialogFragment extends DialogFragment {
	
	final AdditionalDetailsActivity activity;
	
	private String message;
	
	/**
	 * Leaves activity null and sets no arguments.
	 */
	public MessageDialogFragment() {
		this.activity = null;
	}

	public MessageDialogFragment(final AdditionalDetailsActivity activity,
			final String msg) {
		
		this.activity = activity;
		this.message = msg;
		Bundle args = new Bundle();
		// The text goes into the arguments bundle, which onCreateDialog reads, rather than into
		// the message field alone.
		args.putString("message", msg);
		setArguments(args);
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getArguments().getString("message"));
		// With a null listener the button only closes the dialog.
		builder.setNegativeButton(Strings.dismissButton, null);
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
