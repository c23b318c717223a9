package com.teltelin.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image buttons of the call screens (Bluetooth, audio source)
 */
public class ImageButton extends android.widget.ImageButton {

	public ImageButton(Context context) {
		super(context);
	}

	public ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
