/*
 * Wraps an indeterminate ProgressDialog with no buttons in a DialogFragment, so the fragment
 * manager owns the dialog's lifecycle.
 */
package com.teltelin.ui.register;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.teltelin.Strings;

/**
 * Shown while the registration waits for the activation SMS
 */
public class RegisterWaitForSmsDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(Strings.waiting_for_sms));
		return dialog;
	}
}
