package com.teltelin;

/**
 * Implemented by observers that NotificationSettings notifies after a stored setting changes.
 */
public interface SettingsListener
{
	/**
	 * Notify the listener that the settings has been changes
	 */
	public void onSettingsChanged();
}
