/*
 * Lets the user pick the chat text size on a seek bar, previews it on a sample and stores it under
 * KEY when a drag ends.
 */
package com.teltelin.ui.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.config.FeatureFlags;

/**
 * Chooses the text size of chat messages (message_setting_font_size, MIN..MAX sp) on a sample
 */
public class EditFontSizeFragment extends Fragment {

	static final int MIN = 10;
	static final int MAX = 30;
	static final String KEY = "message_setting_font_size";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.font_size_page, container, false);
		final TextView sample = (TextView) root.findViewById(ViewIds.font_size_sample);
		SeekBar bar = (SeekBar) root.findViewById(ViewIds.font_size_bar);
		// The bar runs from 0 to 20, and progress p means MIN + p sp.
		bar.setMax(MAX - MIN);
		// A stored size outside 10..30 is clamped first; a stored 40 shows as 30 sp with progress
		// 20.
		int size = Math.max(MIN, Math.min(MAX, FeatureFlags.getInt(KEY)));
		bar.setProgress(size - MIN);
		sample.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				sample.setTextSize(TypedValue.COMPLEX_UNIT_SP, MIN + progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saved only when a touch drag ends, as a decimal string; changes during the drag
				// update just the sample.
				FeatureFlags.set(KEY, String.valueOf(MIN + seekBar.getProgress()));
			}
		});
		return root;
	}
}
