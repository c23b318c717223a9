/*
 * Shows an alert with one negative button labelled Strings.errorDialogButton; a null listener lets
 * the button simply dismiss it. The message is kept in the arguments bundle and read back in
 * onCreateDialog. This lets it survive when the framework recreates the fragment through the
 * no-argument constructor. After such a recreation, activity is null and the message field is
 * unset.
 */
package com.tortanor.ui.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.teltelin.Strings;

public final class ErrorDialogFragment extends DialogFragment {
	final LoginActivity activity;

    private String message;

    public ErrorDialogFragment() {
    	activity = null;
    }

    public ErrorDialogFragment(LoginActivity loginActivity, String errorMessage) {
    	activity = loginActivity;
        message = errorMessage;
        Bundle args = new Bundle();
        args.putString("message", errorMessage);
        setArguments(args);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Reads from arguments rather than the message field, so the text is the same after
        // recreation.
        builder.setMessage(getArguments().getString("message"));
		builder.setNegativeButton(Strings.errorDialogButton, null);
        return builder.create();
    }
}
