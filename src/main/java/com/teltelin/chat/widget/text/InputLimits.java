/*
 * Applies a length limit to an EditText and keeps a counter of the characters left up to date
 * through one TextWatcher. The watcher is stored in the field's tag so a later call replaces it.
 */
package com.teltelin.chat.widget.text;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.teltelin.Strings;
import com.tortanor.ui.register.AfterTextChangedListener;

/**
 * Limits a field's length and keeps a counter of the characters left; a screen that listens for
 * changes (AfterTextChangedListener) hears of each one
 */
public final class InputLimits {

	private InputLimits() {
	}

	public static void setMaxLength(final EditText field, final TextView counter, final int maxLength, final Context context) {
		field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		// The length filter only checks new input, so longer text already in the field is cut
		// here.
		if (field.length() > maxLength) {
			field.setText(field.getText().subSequence(0, maxLength));
		}
		// Removing the watcher kept in the tag keeps repeated calls from stacking counters; any
		// other tag value on the field is overwritten.
		Object old = field.getTag();
		if (old instanceof TextWatcher) {
			field.removeTextChangedListener((TextWatcher) old);
		}
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// For example, a limit of 160 with 150 characters typed shows 10 left.
				showLeft(counter, maxLength - s.length(), context);
				if (context instanceof AfterTextChangedListener) {
					((AfterTextChangedListener) context).onAfterTextChanged();
				}
			}
		};
		field.setTag(watcher);
		field.addTextChangedListener(watcher);
		showLeft(counter, maxLength - field.length(), context);
	}

	static void showLeft(TextView counter, int left, Context context) {
		if (counter != null) {
			counter.setText(context.getString(Strings.characters_left, left));
		}
	}
}
