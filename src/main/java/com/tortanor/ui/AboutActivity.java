/*
 * Shows the installed package's version name on the About screen, with a fallback when the lookup
 * fails.
 */
package com.tortanor.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.logging.Logger;
import com.teltelin.ui.menu.MenuActivity;

/**
 * The About screen of the settings: the application's name and version.
 */
public class AboutActivity extends MenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The readiness check comes before setContentView, so a screen that is not ready never
		// inflates its layout.
		if (!isApplicationReady) {
			onApplicationNotReady();
			return;
		}
		setContentView(LayoutIds.about);
		// Starts empty so that a failed package lookup still fills the text, with a blank version.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.warn("AboutActivity: no package info " + e);
		}
		((TextView) findViewById(ViewIds.about_version)).setText(getString(Strings.about_version, version));
	}

	@Override
	protected void setActionBar() {
		super.setActionBar();
		getSupportActionBar().setTitle(Strings.about_title);
	}
}
