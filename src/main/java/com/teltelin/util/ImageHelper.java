package com.teltelin.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Image helpers of the chat screen.
 */
public final class ImageHelper {

	private ImageHelper() {
	}

	/** Shows a picture (the chat wallpaper) as the view's background, in place of its resource. */
	public static void applyDrawable(ImageView view, Drawable drawable) {
		view.setImageDrawable(null);
		ViewUtils.setBackground(view, drawable);
	}
}
