/*
 * Stores the chat wallpaper as one JPEG in the app's files directory. setWallpaper decodes the
 * chosen picture at a reduced size and writes it there. getWallpaper decodes that file on each
 * call, and clearWallpaper deletes it so the default resource is used.
 */
package com.teltelin.chat.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.teltelin.DrawableRes;
import com.teltelin.TeltelinApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The chat wallpaper the user chose: a copy of the picture, at most MAX_SIDE pixels a side, kept
 * in the application's files; without one the chats show the default background
 */
public final class WallpaperManager {

	static final int MAX_SIDE = 1280;

	private static final WallpaperManager INSTANCE = new WallpaperManager();

	private WallpaperManager() {
	}

	public static WallpaperManager getInstance() {
		return INSTANCE;
	}

	public static int getDefaultResId() {
		return DrawableRes.timeline_default_background;
	}

	private static File file() {
		return new File(TeltelinApplication.getInstance().getAppContext().getFilesDir(), "chat_wallpaper.jpg");
	}

	/** null when the user chose none */
	public Drawable getWallpaper() {
		File file = file();
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		return bitmap == null ? null : new BitmapDrawable(TeltelinApplication.getInstance().getAppContext().getResources(), bitmap);
	}

	public void setWallpaper(Uri picture) throws IOException {
		Context context = TeltelinApplication.getInstance().getAppContext();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the picture's size. The stream is opened again afterwards
		// because this pass consumes it.
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(picture);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = 1;
		// Doubles the sample size until the longer side divided by it fits MAX_SIDE: a 4000 by
		// 3000 picture goes 1, 2, 4 and decodes at about 1000 by 750. Unreadable bounds leave the
		// size at -1, so the loop ends at 1 and the decode below returns null.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		in = context.getContentResolver().openInputStream(picture);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (bitmap == null) {
			// Thrown before the file is opened, so a failed decode keeps the stored wallpaper.
			throw new IOException("not a picture: " + picture);
		}
		FileOutputStream out = new FileOutputStream(file());
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} finally {
			out.close();
		}
	}

	public void clearWallpaper() {
		file().delete();
	}
}
