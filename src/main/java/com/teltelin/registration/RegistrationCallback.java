/*
 * Turns the registration response into steps for the screen that started it. Success reports to
 * the base callback, closes progress dialog 3003 and may run a CPU benchmark. Failure reports to
 * the base callback, closes the same dialog and shows a one-button error dialog whose button calls
 * sendFinishRegistration on the context.
 */
package com.teltelin.registration;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.teltelin.Strings;
import com.teltelin.contacts.registration.BaseRegistrationCallback;
import com.teltelin.contacts.registration.RegistrationListener;
import com.teltelin.ui.widget.AlertDialogCallback;
import com.teltelin.ui.widget.BaseAlertDialogFragment;
import com.tortanor.ui.BaseTeltelinActivity;
import com.tortanor.ui.register.RegistrationFinishListener;

public final class RegistrationCallback extends BaseRegistrationCallback {
	/**
	 * Its runtime type decides each step: Activity for closing dialog 3003, BaseTeltelinActivity
	 * for the benchmark, RegistrationFinishListener for the error button, and FragmentActivity,
	 * which the error path requires, for showing the dialog.
	 */
	Context context;
	
	public RegistrationCallback(Context context, RegistrationListener listener) {
		super(listener);
		this.context = context;
	}
	
	/**
	 * Reports success to the base callback before it closes the progress dialog. The CPU benchmark
	 * runs only when the context is a BaseTeltelinActivity.
	 */
	public final void finishRegistration() {
		super.onSuccess(null);
		if(context instanceof Activity) {
			((Activity) context).dismissDialog(3003);
		}
		if(context instanceof BaseTeltelinActivity){
			((BaseTeltelinActivity) context).performCPUBenchmark();
		}
	}
	
	@Override
	public final void onError(final int a_error, String a_errorDescription) {
		// The base callback is told first; then the progress dialog opened by RegistrationSender
		// is closed before the error dialog appears.
		super.onError(a_error, a_errorDescription);
		if(context instanceof Activity){
			((Activity)context).dismissDialog(3003);
		}
		
		AlertDialogCallback alertDialogCallback = new AlertDialogCallback() {
			@Override
			public final void onPositiveClick() {
				if(context instanceof RegistrationFinishListener) {
					((RegistrationFinishListener) context).sendFinishRegistration();
				}
			}

			@Override
			public final void onNegativeClick() { }

			@Override
			public final void onCancel() { }			
		};
		
		BaseAlertDialogFragment fragment = BaseAlertDialogFragment.newInstance(Strings.registration_error_title);
		fragment.setMessage(Strings.registration_error_message);
		fragment.setPositiveButtonText(Strings.registration_error_button);
		// The dialog has a single button and is not cancelable, so the positive button is the only
		// way out and only onPositiveClick has work to do.
		fragment.setSingleButton(true);
		fragment.setCancelable(false);
		BaseAlertDialogFragment.setCallback(alertDialogCallback);
		// The dialog is shown through the activity's support fragment manager under the tag
		// "dialog".
		fragment.show(((FragmentActivity)context).getSupportFragmentManager(), "dialog");
	}
}
