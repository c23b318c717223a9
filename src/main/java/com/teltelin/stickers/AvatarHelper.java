package com.teltelin.stickers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.teltelin.TeltelinApplication;

import java.io.File;

/**
 * Images of stickers and package icons
 */
public final class AvatarHelper {

	private AvatarHelper() {
	}

	/**
	 * The decoded image, or null when the file is no image
	 */
	public static Drawable createDrawable(File file) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(TeltelinApplication.getInstance().getAppContext().getResources(), bitmap);
	}

	/**
	 * Clears a reused image view and fits the coming icon inside it
	 */
	public static void prepareAvatar(ImageView view) {
		view.setImageDrawable(null);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
}
