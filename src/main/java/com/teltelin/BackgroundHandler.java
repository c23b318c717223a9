package com.teltelin;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of the application's background thread ("AppBackgroundThread").
 */
public final class BackgroundHandler extends Handler {
	public BackgroundHandler(Looper looper) {
		super(looper);
	}
}
