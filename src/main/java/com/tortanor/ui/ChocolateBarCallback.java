package com.tortanor.ui;

import com.teltelin.ui.SettingsItem;

/**
 * Callback that receives a settings item once it is ready (an edited flag of the configuration list).
 */
public interface ChocolateBarCallback {
	
	/**
	 * Called with the item once it is ready for use.
	 */
	public void onChocolateBarReady(SettingsItem item);

}
