/*
 * Shows a spinning progress dialog with a fixed message that the user cannot cancel.
 */
package com.tortanor.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.teltelin.Strings;

public final class ProgressDialogFragment extends DialogFragment {
	
	final AdditionalDetailsActivity activity;

	public ProgressDialogFragment() {
		this.activity = null;
	}

	ProgressDialogFragment(final AdditionalDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(Strings.progressMessage));
		dialog.setCancelable(false);
		// Both the dialog and the fragment are made non-cancelable, so back and outside taps do
		// not close it; it closes only when dismissed in code.
		setCancelable(false);
		return dialog;
	}
}
