package com.teltelin.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.teltelin.TeltelinApplication;

/**
 * A hint laid over a screen the first time it opens. A tap hides it for good; each hint is
 * remembered by its key.
 */
public class HintLayout extends FrameLayout {

	static final String PREFIX = "hint_shown_";

	public HintLayout(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public HintLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void show(final String key) {
		final SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
		if (preferences.getBoolean(PREFIX + key, false)) {
			return;
		}
		setVisibility(VISIBLE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
				preferences.edit().putBoolean(PREFIX + key, true).apply();
			}
		});
	}

	public void showHint(String key) {
		show(key);
	}
}
