/*
 * Builds a spinner progress dialog showing the login progress message that the user cannot
 * dismiss. Both the dialog and the fragment are marked non-cancelable, so back presses and outside
 * touches are ignored and code must remove it. The constructors only store the LoginActivity
 * reference; onCreateDialog does not use it.
 */
package com.tortanor.ui.register;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.teltelin.Strings;

public final class ProgressDialogFragment extends DialogFragment {
	final LoginActivity activity;

	public ProgressDialogFragment() {
		this(null);
	}

	ProgressDialogFragment(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	ProgressDialogFragment(LoginActivity loginActivity, byte unused) {
		this(loginActivity);
	}

	@Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(Strings.loginProgressMessage));
        progressDialog.setCancelable(false);
        // Setting it on the fragment too is what blocks dismissal, since DialogFragment manages
        // the dialog's cancel behaviour itself.
        setCancelable(false);
        return progressDialog;
    }
}
