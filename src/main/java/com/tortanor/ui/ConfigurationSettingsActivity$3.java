package com.tortanor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.teltelin.ui.UiLog;

/**
 * Cancel button. It hides the keyboard opened for the text field and saves nothing; the dialog
 * dismisses itself.
 */
final class ConfigurationSettingsActivity$3 implements DialogInterface.OnClickListener {
	final ConfigurationSettingsActivity activity;
	final EditText text;
	
	ConfigurationSettingsActivity$3(ConfigurationSettingsActivity activity, final EditText text) {
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		UiLog.hideKeyboard(imm, new View[] { text });
	}
}
