package com.teltelin;

import android.app.Activity;
import android.widget.Toast;

/**
 * Something to tell the user: a toast (createToast) or, when getDialogInfo is not null, a dialog.
 */
public interface UserNotice {
	/** The toast to show, null when the notice is a dialog only. */
	Toast createToast(Activity activity);

	/** The dialog to show, null when the notice is a toast only. */
	CustomDialogInfo getDialogInfo();
}
