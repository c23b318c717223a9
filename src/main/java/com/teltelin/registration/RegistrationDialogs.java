/*
 * Builds the dialog for an id, as an activity's onCreateDialog would. Only id 3003, the
 * indeterminate "please wait" progress dialog shown while registration runs, is known; any other
 * id yields null.
 */
package com.teltelin.registration;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.teltelin.Strings;
import com.teltelin.logging.Logger;

public final class RegistrationDialogs {

	public static Dialog createDialog(int id, Context context) {
		Dialog dialog = null;
		Logger.instance.debug("ConfirmRegistrationActivity onCreateDialog id=" + id);
		switch (id) {
		// registration progress dialog
		case 3003:
			dialog = ProgressDialog.show(context, "", context.getResources().getString(Strings.please_wait), true);
			break;
		}
		return dialog;
	}
}
