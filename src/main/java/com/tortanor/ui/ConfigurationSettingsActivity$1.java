package com.tortanor.ui;

import android.content.SharedPreferences;

import com.teltelin.TeltelinApplication;
import com.teltelin.config.FeatureFlag;
import com.teltelin.config.FeatureFlags;
import com.teltelin.ui.SettingsItem;

/**
 * Stores an edited flag value in shared preferences under the flag's name, using the flag's value
 * type, then reloads the list.
 */
final class ConfigurationSettingsActivity$1 implements ChocolateBarCallback {
	final ConfigurationSettingsActivity activity;
	
	ConfigurationSettingsActivity$1(ConfigurationSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onChocolateBarReady(SettingsItem item)
	{
		TeltelinApplication application = TeltelinApplication.getInstance();
		SharedPreferences prefs = application.getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		String propertyName = item.getKey();
		FeatureFlag featureFlag = FeatureFlags.get(propertyName);
		String value = item.getValue();
		switch (featureFlag.getValueType()) {
			// Non-numeric text for INT or FLOAT stores nothing and leaves the list as it was. BOOLEAN
			// stores false for anything but "true". Other types write nothing, but the commit
			// still runs.
			case INT:
				try { editor.putInt(propertyName, Integer.parseInt(value)); } catch (NumberFormatException e) { return; }
				break;
			case FLOAT:
				try { editor.putFloat(propertyName, Float.parseFloat(value)); } catch (NumberFormatException e) { return; }
				break;
			case BOOLEAN: editor.putBoolean(propertyName, Boolean.parseBoolean(value)); break;
			case STRING: editor.putString(propertyName, value); break;
			default: break; 
		}
		editor.commit();
		activity.refreshList();
	}
}
