package com.teltelin;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The pictures loaded for the user's own profile during a session; released (recycled) with the session.
 */
public final class ProfileResources {
	private final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public synchronized void add(Bitmap bitmap) {
		bitmaps.add(bitmap);
	}

	public synchronized void release() {
		for (Bitmap bitmap : bitmaps) {
			bitmap.recycle();
		}
		bitmaps.clear();
	}
}
