package com.teltelin;

/**
 * Told by TeltelinApplication of each change of the application state.
 */
public interface AppStateListener {
	void onApplicationStateChanged(AppState newState);
}
