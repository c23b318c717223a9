package com.tortanor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.teltelin.ui.SettingsItem;
import com.teltelin.ui.UiLog;

/**
 * Positive button of the configuration dialog.
 */
final class ConfigurationSettingsActivity$2 implements DialogInterface.OnClickListener {
	final ConfigurationSettingsActivity activity;
	final EditText text;
	final SettingsItem item;
	
	ConfigurationSettingsActivity$2(ConfigurationSettingsActivity activity, final EditText text, final SettingsItem item) {
		this.activity = activity;
		this.text = text;
		this.item = item;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		String value = text.getText().toString();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the length check, so it closes even when nothing is saved.
		UiLog.hideKeyboard(imm, new View[] { text });
		// Empty input is ignored and the stored value stays as it was. The new item keeps type,
		// settings id and key, and only the value changes.
		if (value.length() > 0) {
			SettingsItem newItem = new SettingsItem(item.getType(), item.getSettingsId(), 
					item.getKey(), value);
			activity.mConfigurationListener.onChocolateBarReady(newItem);
		}
	}
}
