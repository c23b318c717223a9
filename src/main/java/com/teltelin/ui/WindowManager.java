/*
 * Holds one shared instance whose closeAll finishes and removes every task the system lists for
 * this application, reached through the application context.
 */
package com.teltelin.ui;

import android.app.ActivityManager;
import android.content.Context;

import com.teltelin.TeltelinApplication;

/**
 * The application's windows: closing them all ends every task of the application
 */
public final class WindowManager {

	private static final WindowManager INSTANCE = new WindowManager();

	private WindowManager() {
	}

	public static WindowManager getInstance() {
		return INSTANCE;
	}

	public void closeAll() {
		Context context = TeltelinApplication.getInstance().getAppContext();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.AppTask task : manager.getAppTasks()) {
			task.finishAndRemoveTask();
		}
	}
}
