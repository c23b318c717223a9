package com.teltelin.ui.widget;

import android.content.Context;

/**
 * The registration screens' wait dialog: a spinner that the user cannot cancel
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
		setIndeterminate(true);
		setCancelable(false);
	}
}
