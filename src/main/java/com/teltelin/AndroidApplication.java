package com.teltelin;

import android.app.Application;

/**
 * The base of the Android application class: its store page is where the user rates it.
 */
public abstract class AndroidApplication extends Application implements ApplicationProvider {

	@Override
	public String getRateUrl() {
		return getMarketUrl();
	}
}
