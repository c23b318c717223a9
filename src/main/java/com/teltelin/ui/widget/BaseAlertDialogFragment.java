/*
 * An alert dialog fragment whose title, message and buttons are set through setters before showing
 * and turned into an AlertDialog in onCreateDialog. Button presses and cancelling go to an
 * AlertDialogCallback handed over through a static slot: setCallback stores it, and the next
 * instance's onCreate takes it and empties the slot. So setCallback has to come right before
 * showing, and a callback set with no dialog following goes to whichever instance is created next.
 */
package com.teltelin.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A simple alert: title, message and up to three buttons. By default it has OK and Cancel;
 * setSingleButton or setShowCancelButton(false) leave OK alone, setShowButton(false) leaves none.
 * The callback given to setCallback before show goes to the dialog shown next.
 */
public class BaseAlertDialogFragment extends DialogFragment {

	/**
	 * Shared by all instances; holds at most one callback waiting for the next onCreate.
	 */
	private static AlertDialogCallback pendingCallback;

	/**
	 * Null when none was set; each handler checks it before calling.
	 */
	private AlertDialogCallback callback;

	/**
	 * -1 means no resource; a non-empty title text is used in its place.
	 */
	private int titleResId = -1;
	private CharSequence title;
	private int messageResId = -1;
	/**
	 * Wins over messageResId whenever it is non-null, even if empty.
	 */
	private CharSequence message;
	private int positiveTextResId = android.R.string.ok;
	/**
	 * -1 keeps the neutral button off.
	 */
	private int neutralTextResId = -1;
	private boolean showButtons = true;
	private boolean showCancel = true;
	private boolean dismissOnTouchOutside = true;

	/** -1 for no title */
	public static BaseAlertDialogFragment newInstance(int titleResId) {
		BaseAlertDialogFragment fragment = new BaseAlertDialogFragment();
		fragment.titleResId = titleResId;
		return fragment;
	}

	public static BaseAlertDialogFragment newInstance(String title) {
		BaseAlertDialogFragment fragment = new BaseAlertDialogFragment();
		fragment.title = title;
		return fragment;
	}

	public static void setCallback(AlertDialogCallback callback) {
		pendingCallback = callback;
	}

	public final void setTitle(CharSequence title) {
		this.title = title;
	}

	public final void setMessage(CharSequence message) {
		this.message = message;
	}

	public final void setMessage(int messageResId) {
		this.messageResId = messageResId;
	}

	public final void setMessageResId(int messageResId) {
		this.messageResId = messageResId;
	}

	public final void setPositiveButtonText(int textResId) {
		positiveTextResId = textResId;
	}

	public final void setNeutralButtonText(int textResId) {
		neutralTextResId = textResId;
	}

	/**
	 * Writes the same flag as setShowCancelButton, so the last of the two calls wins.
	 */
	public final void setSingleButton(boolean single) {
		showCancel = !single;
	}

	public final void setShowCancelButton(boolean show) {
		showCancel = show;
	}

	/**
	 * False drops all three buttons, whatever the other settings.
	 */
	public final void setShowButton(boolean show) {
		showButtons = show;
	}

	public final void setDismissOnTouchOutside(boolean dismiss) {
		dismissOnTouchOutside = dismiss;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Take and empty the slot, so one callback reaches only one dialog; an instance created
		// later takes whatever the slot holds then.
		callback = pendingCallback;
		pendingCallback = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		} else if (titleResId != -1) {
			builder.setTitle(titleResId);
		}
		if (message != null) {
			builder.setMessage(message);
		} else if (messageResId != -1) {
			builder.setMessage(messageResId);
		}
		// The cancel and neutral buttons are added only inside this branch, alongside OK.
		if (showButtons) {
			builder.setPositiveButton(positiveTextResId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (callback != null) {
						callback.onPositiveClick();
					}
				}
			});
			if (showCancel) {
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onNegativeClick();
						}
					}
				});
			}
			if (neutralTextResId != -1) {
				builder.setNeutralButton(neutralTextResId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onNeutralClick();
						}
					}
				});
			}
		}
		Dialog dialog = builder.create();
		// Both must allow it: with setCancelable(false) an outside touch does not close the dialog
		// even when dismissOnTouchOutside is true.
		dialog.setCanceledOnTouchOutside(dismissOnTouchOutside && isCancelable());
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling by back or by an outside touch arrives here; button presses go to their own
		// callbacks.
		super.onCancel(dialog);
		if (callback != null) {
			callback.onCancel();
		}
	}
}
