/*
 * Lists every feature flag as a settings item and lets its value be edited. initSettingsList
 * builds one item per flag, displayItem shows its name and value, and selecting a non-expandable
 * row opens a dialog whose text input type follows the flag's value type. OK with non-empty text
 * builds a new item and hands it to mConfigurationListener, a FlagValueSaver created in onCreate,
 * which stores the parsed value in the application's shared preferences, commits and refreshes the
 * list. Checkbox clicks instead flip the stored boolean directly.
 */
package com.tortanor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.teltelin.LayoutIds;
import com.teltelin.TeltelinApplication;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.config.FeatureFlag;
import com.teltelin.config.FeatureFlags;
import com.teltelin.config.ValueType;
import com.teltelin.logging.Logger;
import com.teltelin.ui.SettingsItem;
import com.teltelin.ui.SettingsItemType;
import com.teltelin.ui.UiLog;
import com.teltelin.ui.topbar.TopBarSection;

import java.util.ArrayList;
import java.util.Map.Entry;
import java.util.Set;

public class ConfigurationSettingsActivity extends BaseSettingsActivity {
	/**
	 * Settings id set on every item this screen creates and copied onto edited items in
	 * DialogOkListener.
	 */
	public static final int SETTINGS_CONFIG = 201;
	
	/**
	 * Null until onCreate runs initConfigurationListener, so the OK button's handler relies on
	 * onCreate having run.
	 */
	ChocolateBarCallback mConfigurationListener = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConfigurationListener();
	}
	
	@Override
	protected void initSettingsList(ArrayList<SettingsItem> list_accum) {
		Set<Entry<String, FeatureFlag>> featureFlagsSet = FeatureFlags.getAll();
		for (Entry<String, FeatureFlag> entry : featureFlagsSet) {
			FeatureFlag flag = entry.getValue();
			String flagName = entry.getKey();
			String flagValue = "";
			boolean enabled = false;
			// STRING_ARRAY flags keep an empty value, so setDescriptionText hides their
			// description line.
			if (flag.getValueType() != ValueType.STRING_ARRAY) {
				flagValue = FeatureFlags.getValue(flagName);

			}
			// True only for BOOLEAN flags whose value parses as "true", ignoring case; any other
			// text, such as "yes", gives false.
			if (flag.getValueType() == ValueType.BOOLEAN) {
				enabled = Boolean.parseBoolean(FeatureFlags.getValue(flagName));
			}
			Logger.instance.debug(flagName + " : " + flagValue);
			list_accum.add(new SettingsItem(flag.getItemType(), SETTINGS_CONFIG, flagName, flagValue, enabled));

		}
	}
	
	public void initConfigurationListener() {
		mConfigurationListener = new FlagValueSaver(this);
	}

	@Override
	protected void handleOnItemSelected(View view, int position) {
		// The tag is the SettingsItem that displayItem attached; rows without one are ignored.
		SettingsItem listItem = (SettingsItem) view.getTag();
		if (listItem != null) {
			if (listItem.getType() != SettingsItemType.EXPANDABLE_ITEM) {
				createConfigurationDialog(listItem).show();
			}
		}
	}
	
	@Override
	protected View displayItem(LayoutInflater mInflater, SettingsItem listItem) {
		View view = mInflater.inflate(LayoutIds.configurationSettingsItem, null);
		TextView title = (TextView) view.findViewById(ViewIds.settingsItemTitle);
		title.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.settingsItemFont));
		title.setText(listItem.getKey());
		setDescriptionText(view, listItem.getValue());
		view.setTag(listItem);
		return view;
	}

	@Override
	protected TopBarSection getSectionName() {
		return null;
	}
	
	@Override
	protected void setTopMenu() {
		super.setTopMenu();
		mTitleFragment.setTitle(getString(Strings.configurationSettingsTitle));
	}
	
	@Override
	protected void onCheckBoxClicked(CompoundButton compoundCheckBox) {
		SharedPreferences prefs = TeltelinApplication.getInstance().getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		SettingsItem item = (SettingsItem) compoundCheckBox.getTag();
		String propertyName = item.getKey();
		// Flips the saved value rather than reading the checkbox, so a key never written reads as
		// false and becomes true; toggleChecked flips the item separately, so the two agree only
		// if they agreed before.
		boolean value = prefs.getBoolean(propertyName, false);
		editor.putBoolean(propertyName, !value);
		editor.commit();
		item.toggleChecked();
		settingsListAdapter.notifyDataSetChanged();
	}
	private void setDescriptionText(View rootView, String description) {
		TextView descriptionText = (TextView) rootView.findViewById(ViewIds.settingsItemDescription);
		if (descriptionText != null) {
			descriptionText.setText(description);
			// description must not be null; an empty string uses GONE so the view takes no space.
			descriptionText.setVisibility(description.length() > 0 ? View.VISIBLE :View.GONE);
		} else {
			Logger.instance.debug("description = null");
		}
	}
	
	private void changeCheckboxState(CompoundButton compoundCheckBox, boolean isEnabled) {
		compoundCheckBox.setChecked(isEnabled);
	}
	
	
	public AlertDialog createConfigurationDialog(SettingsItem item) {
		LayoutInflater factory = getLayoutInflater();
		final View textEntryView = factory.inflate(LayoutIds.configurationDialog, null);
		
		TextView title = (TextView) textEntryView.findViewById(ViewIds.configTitle);
		TextView description = (TextView) textEntryView.findViewById(ViewIds.configDescription);
		final EditText editText = (EditText) textEntryView.findViewById(ViewIds.configValue);
		
		// Looked up by the item key, which initSettingsList set to the flag name; the dialog shows
		// the flag's description and prefills the current value.
		FeatureFlag featureFlag = FeatureFlags.get(item.getKey());
		
		title.setText(item.getKey());
		description.setText(featureFlag.getDescription());
		editText.setText(item.getValue());
		
		// FLOAT gets a decimal numeric keyboard and INT an integer one, while STRING, BOOLEAN and
		// every other type fall through to plain text.
		int inputType = InputType.TYPE_CLASS_TEXT;
		switch (featureFlag.getValueType()) {
			case FLOAT: inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL; break;
			case STRING : ; break;
			case INT : inputType = InputType.TYPE_CLASS_NUMBER; break;
			default : ; break;
		}
		editText.setInputType(inputType);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(textEntryView);
		// Both buttons hide the soft keyboard for the edit field; only OK passes the text on.
		builder.setPositiveButton(Strings.ok, new DialogOkListener(this, editText, item));
		builder.setNegativeButton(Strings.cancel, new DialogCancelListener(this, editText));
		AlertDialog alertDialog = builder.create();
		return alertDialog;
	}

	/**
	 * Stores an edited item's value in shared preferences under the flag name, converted according
	 * to the flag's value type, then asks the activity to refresh its list.
	 */
	private static final class FlagValueSaver implements ChocolateBarCallback {
		final ConfigurationSettingsActivity activity;
		
		FlagValueSaver(ConfigurationSettingsActivity activity) {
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

	private static final class DialogOkListener implements DialogInterface.OnClickListener {
		final ConfigurationSettingsActivity activity;
		final EditText text;
		final SettingsItem item;
		
		DialogOkListener(ConfigurationSettingsActivity activity, final EditText text, final SettingsItem item) {
			this.activity = activity;
			this.text = text;
			this.item = item;
		}
		
		@Override
		public final void onClick(DialogInterface dialog, int which)
		{
			String value = text.getText().toString();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the length check, so it closes even when empty text is
			// dropped.
			UiLog.hideKeyboard(imm, new View[] { text });
			// Empty text saves nothing; non-empty text goes into a new item with the original
			// type, settings id and key.
			if (value.length() > 0) {
				SettingsItem newItem = new SettingsItem(item.getType(), item.getSettingsId(), 
						item.getKey(), value);
				activity.mConfigurationListener.onChocolateBarReady(newItem);
			}
		}
	}

	/**
	 * Cancel only hides the keyboard and leaves the item and the stored value untouched.
	 */
	private static final class DialogCancelListener implements DialogInterface.OnClickListener {
		final ConfigurationSettingsActivity activity;
		final EditText text;
		
		DialogCancelListener(ConfigurationSettingsActivity activity, final EditText text) {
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
}
