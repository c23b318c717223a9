/*
 * A progress bar made indeterminate in both constructors, so it spins whether built in code or
 * inflated from a layout.
 */
package com.teltelin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning wheel of loading rows
 */
public class ProgressWheel extends ProgressBar {

	public ProgressWheel(Context context) {
		super(context);
		setIndeterminate(true);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
